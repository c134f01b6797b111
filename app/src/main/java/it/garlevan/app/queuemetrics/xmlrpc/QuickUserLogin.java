package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * The logon of an API call that keeps no session: the login and password must be right and the
 * user must hold every key.
 */
public class QuickUserLogin {

    /**
     * The user, logged on.
     *
     * @throws TechException wrong login or password, disabled user, or a key missing
     */
    public LUser assertLogin(Connection conn, LProperties props, String login, String password, String[] keys)
            throws TechException {
        LUser u;
        try {
            u = FA.logOn(conn, props, login, password);
        } catch (LogonException e) {
            throw new TechException(e.getMessage());
        }
        for (String k : keys) {
            if (!u.hasKey(k)) {
                throw new TechException("Missing key " + k + " for " + login);
            }
        }
        return u;
    }
}
