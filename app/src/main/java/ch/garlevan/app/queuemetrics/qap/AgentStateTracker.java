package ch.garlevan.app.queuemetrics.qap;

import ch.garlevan.app.queuemetrics.gwt.server.svc.SvcAgentState;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentState;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.qap.amo.AmoSpotter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarCase;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarClient;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.app.queuemetrics.liveData.agentLive;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of the agent for the QAP page: read from the queue log (agentLive) into the session,
 * built as the agent page builds it (SvcAgentState), compared with the last state sent
 * (QAP_agentState in the session), and decorated with the AMO numbers its calls are for
 * (AmoSpotter, kept in the session as QAP_amoSpotter) and the names of the client and case their
 * variables (QM_CLIENTID, QM_CASEID) point at (VariableDecoder).
 */
public class AgentStateTracker {

    static final String CTX_STATE = "QAP_agentState";
    static final String CTX_SPOTTER = "QAP_amoSpotter";

    private final LContext ctx;
    private final LProperties props;
    private final LUser user;

    private AgentStateTracker(LContext ctx, LProperties props, LUser user) {
        this.ctx = ctx;
        this.props = props;
        this.user = user;
    }

    public static AgentStateTracker build(LContext ctx, LProperties props, LUser user, LDecoder dec) {
        return new AgentStateTracker(ctx, props, user);
    }

    /**
     * Reads the agent's live data into the session.
     *
     * @param agent       the agent, or "?" for the user's own
     * @param reuseLoaded true to keep what an earlier load left in the session, if any
     */
    public void loadAgentData(Connection conn, String agent, boolean reuseLoaded) throws TechException, UserException {
        if (reuseLoaded && ctx.defined("DATI_agente")) {
            return;
        }
        agentLive.loadAgentData(ctx, conn, props, "?".equals(agent) ? user.getLogin() : agent);
    }

    /** The whole state, from the data loaded. */
    public AgentState createFullResponseForAgentState() throws TechException {
        SvcAgentState s = new SvcAgentState();
        s.oC = ctx;
        return (AgentState) s.perform();
    }

    /** True when the state differs from the last one saved, times of the answer aside. */
    public boolean agentStateUpdated(AgentState as) {
        Object last = ctx.get(CTX_STATE);
        return !(last instanceof AgentState) || !signature((AgentState) last).equals(signature(as));
    }

    private static String signature(AgentState as) {
        AgentState c = as.cloneSafely();
        c.currentServerTst = 0;
        c.max_tst = 0;
        return c.toString();
    }

    public void saveAgentStateInContext(AgentState as) {
        ctx.put(CTX_STATE, as.cloneSafely());
    }

    /**
     * A copy of the state whose calls carry the AMO numbers they are for and the names of their
     * client and case (the xref itself when the database has no such client or case); the calls
     * spotted as placed get their AMO variables written in the queue log through the console.
     */
    public AgentState decorateAgentState(AgentState as, Connection conn, PBXConsole console) throws TechException {
        AgentState out = as.cloneSafely();
        List<AgentCall> calls = new ArrayList<>();
        for (AgentCall c : as.agentsCalls) {
            try {
                calls.add((AgentCall) c.clone());
            } catch (CloneNotSupportedException e) {
                throw new TechException("Cannot copy call " + c.uniqueId, e);
            }
        }
        out.agentsCalls = calls;
        Object sp = ctx.get(CTX_SPOTTER);
        AmoSpotter spotter = sp instanceof AmoSpotter ? (AmoSpotter) sp : new AmoSpotter();
        ctx.put(CTX_SPOTTER, spotter);
        spotter.solve(conn, user, props, console, calls);
        VariableDecoder vars = VariableDecoder.build().addAgentCalls(calls).solve(conn);
        for (AgentCall c : calls) {
            VarClient client = vars.getClient(c);
            VarCase cas = vars.getCase(c);
            c.clientName = client == null ? "" : client.getName();
            c.caseName = cas == null ? "" : cas.getName();
        }
        return out;
    }
}
