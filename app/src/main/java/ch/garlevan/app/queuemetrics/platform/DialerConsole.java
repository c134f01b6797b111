package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCampaign;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PTimestamp;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * The console of an outbound dialer, got from PlatformFactory.getDialerConsole. This one is the
 * console when no dialer driver is set up: it offers no feature and refuses every call; a dialer
 * driver extends it.
 */
public class DialerConsole {

    protected LUser oU = null;
    protected LProperties props = new LProperties();
    protected Connection conn = null;

    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
        this.oU = oU;
        this.props = props;
        this.conn = conn;
    }

    /** Whether the dialer offers the feature with the current settings. */
    public boolean isEnabled(Platform.DialerFeature feature) {
        return false;
    }

    /**
     * Schedules a call of the campaign: the dialer calls "via" (the agent's phone) at the time
     * and then "to", with the variables attached to the call.
     */
    public void addCall(PAgentCode agent, PServer server, PExtension via, PExtension to, PCampaign campaign,
            PTimestamp when, List<PChanVar> vars) throws UserException, TechException {
        throw new UserException("No outbound dialer is set up");
    }
}
