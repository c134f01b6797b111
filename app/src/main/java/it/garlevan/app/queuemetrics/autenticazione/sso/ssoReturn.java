package it.garlevan.app.queuemetrics.autenticazione.sso;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction (qm_sso_return)
 * <p/>
 * The provider's answer to a single sign-on that ssoStart began: it must carry no error and the
 * nonce kept at the start (each nonce serves once). The driver then checks the token with the
 * provider, and the user named in its result is logged on as at the logon page (the steps that
 * follow in the transaction map), without a password: the user must be enabled and allow the
 * provider's account in its token field ("google:*" or "google:&lt;account id&gt;", see
 * SsoDriver.AuthResult.isEnabledFor). Anything else is refused and written to the audit log.
 */
public class ssoReturn implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LProperties props = FA.props(context);
        String name = cx.getS("SSO_driverName");
        String nonce = cx.getS("SSO_nonce");
        cx.remove("SSO_driverName");
        cx.remove("SSO_nonce");
        SysLog log = SysLog.build(null, request, context);
        if (name.isEmpty() || nonce.isEmpty()) {
            throw refused(conn, log, dec, "sso", "no sign-on was started");
        }

        SsoDriver driver = SsoFactory.build(name, props, request);
        SsoDriver.SsoReturnVals vals = driver.getReturnVariables(request);
        if (vals.inError() || !nonce.equals(vals.knownSecret)) {
            throw refused(conn, log, dec, name, vals.inError() ? vals.error : "wrong nonce");
        }
        SsoDriver.AuthResult who;
        try {
            who = driver.validateToken(vals.accessToken, log);
        } catch (TechException e) {
            throw refused(conn, log, dec, name, e.getMessage());
        }

        LUser user;
        try {
            user = FA.buildLogOn(conn, props).autenticaUser(who.qmUser, null, false, false);
        } catch (LogonException e) {
            throw refused(conn, log, dec, who.qmUser, e.getMessage());
        }
        if (!who.isEnabledFor(userTokens(conn, user.getNumericUserId()))) {
            throw refused(conn, log, dec, who.qmUser, "not enabled for " + who.asDriversToken());
        }
        request.changeSessionId();
        sess.setAttribute("TPF_USER", user);
        SysLog.build(user, request, context).logLogon(conn);
    }

    /** The refusal, once written to the audit log. */
    private static UserException refused(Connection conn, SysLog log, LDecoder dec, String login, String reason)
            throws TechException {
        log.logLogonFailed(conn, login, reason);
        return new UserException(dec.k("sso_refused") + " " + reason);
    }

    private static String userTokens(Connection conn, int userId) throws TechException {
        String sql = "SELECT token FROM arch_users WHERE user_id = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, userId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }
}
