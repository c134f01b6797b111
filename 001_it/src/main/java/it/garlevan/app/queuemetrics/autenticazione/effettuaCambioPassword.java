/*
 * Changes the logged-in user's password after checking the old one. doRun takes the old password
 * and two copies of the new one from the context, rejects empty or mismatched values,
 * re-authenticates with the old password through LogOn, then calls performPasswordChangeFor, which
 * writes the new password to arch_users and logs the change. Success is reported by throwing a
 * UserException carrying the success message, so doRun never returns normally.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class effettuaCambioPassword implements TpfProcessorInterface {
    /**
    * Sets a new password, WRT the existing user
    *
    */
    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn) throws UserException, OptiLockException, TechException {

        // --- 1: Setup the processor
        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LUser us = (LUser) sess.getAttribute("TPF_USER");

        // --- 2: Init sysLog
        SysLog log = new SysLog();
        log.init(us, request, ac);

        // ---- 3: Password compare
        String pass1 = cx.getS("USRPASS_newp1");
        String pass2 = cx.getS("USRPASS_newp2");
        String oldp = cx.getS("USRPASS_oldp");
        cx.eliminaPrefisso("USRPASS_");
        // Every field must be non-empty and both new copies identical; any failure raises the same
        // message, so the user is not told which check failed.
        if (pass1.length() == 0 || pass2.length() == 0 || oldp.length() == 0 || !pass1.equals(pass2)) {
            throw new UserException(dec.k("userpage_err_password"));
        }

        // --- 4: Check the old password
        LogOn lo = FA.buildLogOn(conn, FA.props(ac));
        // Only a LogonException marks the old password as wrong; any other exception from
        // autenticaUser propagates unchanged.
        boolean autgood = true;
        try {
            lo.autenticaUser(us.getLogin(), oldp);
        } catch (LogonException tpfe) {
            autgood = false;
        }
        if (!autgood) {
            throw new UserException(dec.k("userpage_err_password"));
        }

        // --- 5: Update the password
        performPasswordChangeFor(log, lo, conn, U.cint(us.getUserId()), pass1);

        // --- 6: Report success to the user as a message
        throw new UserException(dec.k("userpage_msg_password"));
    }

    /**
     * This is where the "update password" work is really performed.
     * @param log
     * @param lo
     * @param conn
     * @param userId
     * @param newPassword
     * @throws TechException
     */
    public static void performPasswordChangeFor(SysLog log, LogOn lo, Connection conn, int userId, String newPassword) throws TechException {
        // The SET part comes from LogOn.updateClause, so how the new password is stored is decided
        // there; the user id is compared as a quoted value.
        LogOn.UpdateInsertPasswordSql sql = lo.updateClause(newPassword);
        String query = Str.str("UPDATE arch_users SET ", sql.updateValsSql(), " WHERE user_id = '", userId, "' ");
        SQL.execSql(conn, query);
        // Logged only after execSql returns; if the update throws, no change is logged.
        log.logPasswordChange(conn);
    }

}
