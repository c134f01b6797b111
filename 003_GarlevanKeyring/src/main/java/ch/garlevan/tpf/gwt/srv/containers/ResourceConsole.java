package ch.garlevan.tpf.gwt.srv.containers;

import it.garlevan.tpf.common.containers.LUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * What a processor may use of the request: the user kept in its HTTP session (none when the
 * processor does not require the session).
 */
public class ResourceConsole {

    /** The session attribute holding the LUser, as in the framework's servlet. */
    public static final String SESSION_USER = "TPF_USER";

    private final HttpServletRequest request;

    public ResourceConsole(HttpServletRequest request) {
        this.request = request;
    }

    /** null when nobody is logged on. */
    public LUser getLUser() {
        HttpSession s = request == null ? null : request.getSession(false);
        Object u = s == null ? null : s.getAttribute(SESSION_USER);
        return (u instanceof LUser && ((LUser) u).userLoggedOn()) ? (LUser) u : null;
    }

    /** Keeps the user logged on in a new session id. */
    public void setLUser(LUser u) {
        if (request.getSession(false) != null) {
            request.changeSessionId();
        }
        request.getSession(true).setAttribute(SESSION_USER, u);
    }
}
