package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Runs processors from inside another one, as the servlet would run them for a verb: on the same
 * request (so the same session objects) and the same connection. Only the processors run: their
 * SYS_DIRECT_PRINT, SYS_DESTINAZIONE and views are left in the context for the caller.
 */
public class ClassRunnerLite {

    private HttpServletRequest request;
    private ServletContext context;
    private Connection conn;

    public void init(HttpServletRequest request, ServletContext context, Connection conn) {
        this.request = request;
        this.context = context;
        this.conn = conn;
    }

    /**
     * Runs one processor; its exceptions reach the caller.
     */
    public void runClass(Class<?> processor) throws UserException, OptiLockException, TechException {
        Object o;
        try {
            o = processor.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new TechException("Cannot create processor " + processor.getName() + ": " + e, e);
        }
        if (!(o instanceof TpfProcessorInterface)) {
            throw new TechException(processor.getName() + " is not a processor");
        }
        ((TpfProcessorInterface) o).doRun(request, context, conn);
    }

    /**
     * Runs the processors in order; the first exception stops the run.
     */
    @SuppressWarnings("rawtypes")
    public void runClasses(List<Class> processors) throws UserException, OptiLockException, TechException {
        for (Class c : processors) {
            runClass(c);
        }
    }
}
