package ch.garlevan.tpf.gwt.shared.messages;

import ch.garlevan.tpf.gwt.shared.containers.GwtLUser;

/**
 * A logon: the server checks login and password, keeps the user in the session and answers with
 * the user (or with status LOGIN_ERROR).
 */
public class UserLoggedOnMsg extends TpfMsg {

    public String stLogin = "";
    public String stPassword = "";
    /** The user logged on, in the answer. */
    public GwtLUser user = null;

    @Override
    public String getProcessor() {
        return "ch.garlevan.tpf.gwt.srvHib.processors.UserLoggedOn_Processor";
    }

    public static UserLoggedOnMsg doLogon(String toPanel, String login, String password) {
        UserLoggedOnMsg m = new UserLoggedOnMsg();
        m.toPanel = toPanel;
        m.stLogin = login;
        m.stPassword = password;
        m.lockUntilComplete = true;
        return m;
    }
}
