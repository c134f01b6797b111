package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;
import ch.garlevan.app.queuemetrics.reports.QlogResult;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.AliasCache;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Checks made before an agent logs on from the agent page, on who is logged on now (today's
 * queue log): whether another agent is logged on at the extension (extensionInUse), and whether
 * the agent is not logged on yet, so that this log-on is the one that may pause it. Agents are
 * matched by their number (agent/101 and 101 are the same agent).
 */
public class AgentLiveChecks {

    /** Another agent is logged on at the extension. */
    public boolean extensionInUse = false;
    /** The agent has no session open: this log-on starts one. */
    private boolean firstLogon = false;

    private Connection conn = null;
    private ServletContext context = null;
    private String agent = "";
    private String extension = "";
    private List<AgentSession> open = null;

    public void setup(Connection conn, HttpServletRequest request, ServletContext context) {
        this.conn = conn;
        this.context = context;
    }

    /**
     * The agent and the extension to check, and the sessions open now.
     *
     * @throws UserException when no agent is given
     */
    public void setupAgent(String agentCode, String extension) throws UserException, TechException {
        if (Str.s(agentCode).trim().isEmpty()) {
            throw new UserException("No agent code given for the log-on");
        }
        this.agent = agentCode.trim();
        this.extension = Str.s(extension).trim();
        QlogResult res = agentLive.analyzeToday(conn, FA.props(context), AliasCache.getInstance().loadIfNeeded(conn));
        open = res.cb;
    }

    /** Works out the checks for a log-on to the queues. */
    public void runCalc(List<AgentQueue> queuesToAdd) {
        firstLogon = true;
        extensionInUse = false;
        for (AgentSession as : open) {
            boolean same = new PAgentCode(as.getAgent()).asCode().equalsIgnoreCase(new PAgentCode(agent).asCode());
            firstLogon &= !same;
            if (!same && !extension.isEmpty() && extension.equalsIgnoreCase(Str.s(as.getExtension()))) {
                extensionInUse = true;
            }
        }
    }

    /** The log-on starts the agent's session, so an automatic pause on log-on applies. */
    public boolean willPauseThisLogin() {
        return firstLogon;
    }
}
