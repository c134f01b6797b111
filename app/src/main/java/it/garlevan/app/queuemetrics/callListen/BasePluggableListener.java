package it.garlevan.app.queuemetrics.callListen;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import org.slf4j.LoggerFactory;

/**
 * What the recording listeners (listeners.PluggableListener) and the realtime listeners
 * (RTlisteners.PluggableRTListener) share: the app's settings, the user who asks, and a log.
 */
public class BasePluggableListener {

    /** The app's settings (FA.props). */
    public LProperties props = new LProperties();

    /** The user who asks, with his numeric id and login. */
    public LUser obU = new LUser();
    public int inUserId = 0;
    public String stUser = "";

    public void setUser(LUser u) {
        obU = u;
        inUserId = u.getNumericUserId();
        stUser = u.getLogin();
    }

    public void log(String s) {
        LoggerFactory.getLogger(getClass()).debug(s);
    }
}
