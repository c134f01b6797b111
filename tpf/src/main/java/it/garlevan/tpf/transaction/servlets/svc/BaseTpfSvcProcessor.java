package it.garlevan.tpf.transaction.servlets.svc;

import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that writes its own reply (e.g. streams a file) instead of a view: for the user
 * logged on in the session, it reads the request (setRequest), does its work (processRequest)
 * and writes the reply straight to the servlet's response (generateResponse).
 *
 * The servlet hands over its response as the request attribute {@link #RESPONSE_ATTRIBUTE}.
 */
public abstract class BaseTpfSvcProcessor<I> implements TpfProcessorInterface {

    /** The request attribute holding the servlet's HttpServletResponse. */
    public static final String RESPONSE_ATTRIBUTE = "TPF_RESPONSE";

    private ServletContext servletContext;
    private Connection connection;
    private LUser user;

    /**
     * Reads what the service needs from the request.
     */
    public abstract void setRequest(HttpServletRequest request) throws TpfException;

    /**
     * Does the work; the result is not used by this base.
     */
    public abstract Object processRequest() throws TechException;

    /**
     * Writes the whole reply.
     */
    public abstract void generateResponse(HttpServletResponse resp) throws TpfException;

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        this.servletContext = context;
        this.connection = conn;
        this.user = (LUser) request.getSession().getAttribute("TPF_USER");
        try {
            if (user == null || !user.userLoggedOn()) {
                throw new LogonException("Not logged on");
            }
            HttpServletResponse resp = (HttpServletResponse) request.getAttribute(RESPONSE_ATTRIBUTE);
            if (resp == null) {
                throw new TechException(getClass().getName() + " needs the servlet's response (request attribute "
                        + RESPONSE_ATTRIBUTE + ")");
            }
            setRequest(request);
            processRequest();
            generateResponse(resp);
        } catch (UserException | OptiLockException | TechException e) {
            throw e;
        } catch (TpfException e) {
            throw new TechException(e.getMessage(), e);
        } finally {
            dispose();
        }
    }

    /**
     * Drops what the service holds of the request; called when the run ends.
     */
    public void dispose() {
        servletContext = null;
        connection = null;
        user = null;
    }

    public LUser getUser() {
        return user;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public Connection getConnection() {
        return connection;
    }
}
