package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * Logs the user on with the login and password of the context (AUTH_logon, AUTH_password; both
 * are taken out of the context once used) and keeps the user in the session as TPF_USER.
 * <p/>
 * On success the destination is USER, unless a signed deep link is pending (see UrlSignature):
 * then the lookup tables are loaded (caricaDatiIniziali) and the browser goes there. A refused
 * logon leaves nobody logged on and is shown to the user. Both are written to the audit log.
 * With no login given, a user already logged on goes on as they are.
 */
public class effettuaLogOn implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LUser us = (LUser) sess.getAttribute("TPF_USER");

        String login = cx.getS("AUTH_logon").trim();
        String password = cx.getS("AUTH_password");
        cx.remove("AUTH_logon");
        cx.remove("AUTH_password");

        if (login.isEmpty()) {
            if (us != null && us.userLoggedOn()) {
                cx.putS("SYS_DESTINAZIONE", "USER");
                return;
            }
            throw new UserException("It is mandatory to enter a login");
        }

        LUser user;
        try {
            user = FA.logOn(conn, FA.props(ac), login, password);
        } catch (LogonException e) {
            sess.setAttribute("TPF_USER", new LUser());
            SysLog.build(null, request, ac).logLogonFailed(conn, login, e.getMessage());
            throw e;
        }

        request.changeSessionId();
        sess.setAttribute("TPF_USER", user);
        SysLog.build(user, request, ac).logLogon(conn);

        String next = UrlSignature.verifiedRedirection(cx);
        UrlSignature.noRedirectionInContext(cx);
        if (!next.isEmpty()) {
            // the page asked for is reached without the steps that follow the logon: load the
            // session's lookup tables here
            new caricaDatiIniziali().doRun(request, ac, conn);
            throw new RedirectingException(next);
        }
        cx.putS("SYS_DESTINAZIONE", "USER");
    }
}
