package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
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
 * Type: transaction
 * <p/>
 * Checks that the user is (at least) logged in
 * <p/>
 * If the user is not logged in, a redirection to the requested URL is set up and the destination is set to NOAUTH.
 */
public class directInnerLink implements TpfProcessorInterface {
    private static final Logger logger = LoggerFactory.getLogger(directInnerLink.class);

    /***
     * Checks that the user is (at least) logged in, or performs a redirection
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn) throws UserException, OptiLockException, TechException {

        // --- 1: Setup the processor
        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        // The user counts as logged in only when U.cint of its id is non-zero.
        LUser us = (LUser) sess.getAttribute("TPF_USER");

        // --- 2: Reconstruct next URL
        String nextUrl = Web.getWebappURI(request) + (request.getQueryString() == null ? "" : "?" + request.getQueryString());

        // --- 3: Check session
        if (U.cint(us.getUserId()) == 0) {
            logger.warn("User not logged on - let's force a login");
            // The full requested URL, query string included, is stored in the context before the
            // destination is set to NOAUTH. SYS_DESTINAZIONE is what tells the two outcomes apart.
            UrlSignature.setupRedirectionInContext(cx, nextUrl);
            cx.putS("SYS_DESTINAZIONE", "NOAUTH");
        } else {
            // Logged-in users get no redirection set up and continue with destination AUTH.
            UrlSignature.noRedirectionInContext(cx);
            cx.putS("SYS_DESTINAZIONE", "AUTH");
        }
    }

}
