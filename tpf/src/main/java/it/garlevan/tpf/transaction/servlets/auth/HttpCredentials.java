package it.garlevan.tpf.transaction.servlets.auth;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * The login and password a client sends with a request: HTTP Basic authentication
 * ("Authorization: Basic base64(login:password)"), or else the fields of the logon form,
 * AUTH_logon and AUTH_password.
 */
public class HttpCredentials {

    public static final String PARM_LOGIN = "AUTH_logon";
    public static final String PARM_PASSWORD = "AUTH_password";

    public final String login;
    public final String password;

    public HttpCredentials(String login, String password) {
        this.login = login == null ? "" : login;
        this.password = password == null ? "" : password;
    }

    /**
     * The credentials of the request; empty login and password when it carries none.
     * A Basic header that can't be decoded counts as none.
     */
    public static HttpCredentials fromRequest(HttpServletRequest req) {
        HttpCredentials basic = fromBasicHeader(req.getHeader("Authorization"));
        if (basic != null) {
            return basic;
        }
        return new HttpCredentials(req.getParameter(PARM_LOGIN), req.getParameter(PARM_PASSWORD));
    }

    /**
     * The credentials of an "Authorization: Basic ..." header; null when the header is missing,
     * of another scheme or not valid Base64. The login ends at the first ':', so the password
     * may hold colons.
     */
    static HttpCredentials fromBasicHeader(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return new HttpCredentials(decoded, "");
        }
        return new HttpCredentials(decoded.substring(0, colon), decoded.substring(colon + 1));
    }
}
