/*
 * Clears real-time queue state from the user's session. doRun takes the request's HTTP session,
 * reads the framework context stored in it, and calls eliminaPrefisso on that context with the
 * CODA_queuesIn prefix.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The framework calls doRun with the request, the servlet context and a database connection, and
 * this class works only through the request's session.
 */
public class CleanupRealtimeContext implements TpfProcessorInterface {
    private final static Logger logger = LoggerFactory.getLogger(CleanupRealtimeContext.class);

    /**
     * Actual running code.
     *
     * @param req
     * @param sc
     * @param db
     * @throws UserException
     */
    public void doRun(HttpServletRequest req, ServletContext sc, Connection db)
            throws UserException, OptiLockException, TechException {

        // Get contexts and user from session
        HttpSession ses = req.getSession();
        // The context must already be in the session under this key; if it is absent, the cast
        // yields null and the eliminaPrefisso call throws NullPointerException.
        LContext ctx = (LContext)ses.getAttribute( "TPF_CONTESTO" );
        LDecoder dec = (LDecoder)ses.getAttribute( "TPF_DECODER" );
        LUser utente = (LUser)ses.getAttribute( "TPF_USER" );

        //
        // Remove the real-time queue entries from the context
        //
        ctx.eliminaPrefisso( "CODA_queuesIn" );

    }
}
