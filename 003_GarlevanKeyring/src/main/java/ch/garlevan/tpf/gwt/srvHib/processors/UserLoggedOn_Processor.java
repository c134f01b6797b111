/*
 * Handles a logon message: process() takes the session's JDBC connection, lets LogOn check the
 * login and password, stores the resulting LUser in resourceConsole, and fills a GwtLUser into the
 * same message, which is then returned as the answer. A LogonException becomes status LOGIN_ERROR
 * with the framework's text, and a TechException becomes ERROR.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;
import ch.garlevan.tpf.gwt.srvHib.containers.LHClass;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.util.List;

/**
 * A logon: the framework's LogOn checks login and password on arch_users; the user is kept in
 * the HTTP session and sent back. A refusal answers with status LOGIN_ERROR.
 */
public class UserLoggedOn_Processor extends Hibernate_BaseProcessor {

    private UserLoggedOnMsg request = null;

    /**
     * Other message types leave request null, and process() then raises GenericError.
     */
    public void setMessage(TpfMsg msg) {
        if (msg instanceof UserLoggedOnMsg) {
            request = (UserLoggedOnMsg) msg;
        }
    }

    public ProcessorNeeds getNeeds() {
        return ProcessorNeeds.build(true, true, false, false);
    }

    public List<TpfMsg> getResponseMessages() {
        return msgAsList(request);
    }

    public void process() throws TpfGwtException {
        if (request == null) {
            throw new GenericError();
        }
        LUser u;
        try {
            // doReturningWork hands back the session's own JDBC connection, which LogOn then
            // queries.
            Connection conn = hibSess.doReturningWork(c -> c);
            u = new LogOn(conn, null).autenticaUser(request.stLogin, request.stPassword);
        } catch (LogonException e) {
            // The framework's message is used both as the shown text and as the detail.
            throw TpfGwtException.raise(SvcStatus.LOGIN_ERROR, e.getMessage(), e.getMessage());
        } catch (TechException e) {
            throw TpfGwtException.raise(SvcStatus.ERROR, "Logon failed", e.getMessage());
        }
        // Later processors read this user through resourceConsole.getLUser(), as the key check of
        // the syslog editor and the self-delete check of the user editor do.
        resourceConsole.setLUser(u);

        GwtLUser g = new GwtLUser();
        g.inUserId = u.getNumericUserId();
        g.stLogin = u.getLogin();
        g.stRealName = u.getRealName();
        // The class name is looked up from the LUser's class id; when no class has that id the
        // name is empty.
        LHClass c = hibSess.get(LHClass.class, U.cint(u.getIdClasse()));
        g.stDesClasse = c == null ? "" : c.getNomeClasse();
        g.stPassword = request.stPassword;
        g.stKeys = u.getSetOfActiveKeys();
        // Only the string "1" counts as master key.
        g.boMasterKey = "1".equals(u.getMasterkey());
        request.user = g;
        // Cleared once g is filled, because the request message itself is sent back as the answer.
        request.stPassword = "";
    }
}
