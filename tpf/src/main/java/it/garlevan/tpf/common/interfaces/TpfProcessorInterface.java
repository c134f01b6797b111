package it.garlevan.tpf.common.interfaces;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import java.sql.Connection;

/**
 * A step of a verb: the servlet runs the processors that the transaction map names for the verb,
 * in order, on the same request, session objects and connection.
 */
public interface TpfProcessorInterface {

    void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException;
}
