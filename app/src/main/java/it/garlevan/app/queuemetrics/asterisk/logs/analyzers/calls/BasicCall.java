package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A call that went through a queue: when it entered, who handled it, how long it waited and
 * talked. TakenCall and LostCall add what is proper to answered and unanswered calls; a
 * BasicCall as such is a call still in progress.
 */
public class BasicCall extends InfoRecord implements Serializable {

    private String agent = "";
    private String url = "";
    /** When the call entered the queue (or was placed, if outbound). */
    private int tstEnter = 0;
    /** When the call ended; 0 while in progress. */
    private int tstEnd = 0;
    private int waitLen = 0;
    private int callLen = 0;
    /** The outcome (status code) given to the call. */
    private String complCode = "";
    /** Position in queue when the call entered. */
    private int oPos = 0;
    private int attempts = 0;
    private boolean outbound = false;
    /** Unique id of the channel the call was bridged to. */
    private String bridged = "";
    private Stints stints = null;

    /**
     * Only real agents get an implicit session: not an empty agent, nor the "none" marker.
     */
    public static boolean agentNeedsImplicitLogin(String agent) {
        if (agent == null) return false;
        return !(agent.isEmpty() || agent.equals("none"));
    }

    public boolean needsImplicitLogin() {
        return agentNeedsImplicitLogin(getAgent());
    }

    /**
     * The most recent attempt event of the call, or null if it has none.
     */
    public AttemptEvent getLastAttemptEvent() {
        List<CallEvent> evs = getCallEvents();
        for (int i = evs.size() - 1; i >= 0; i--) {
            if (evs.get(i) instanceof AttemptEvent) {
                return (AttemptEvent) evs.get(i);
            }
        }
        return null;
    }

    /**
     * Attempts that failed because of an agent (not answered, dumped or rung and then passed
     * over), in call order. A ringing still pending is not lost yet, and a ring canceled because
     * the caller went away is not the agent's.
     */
    public List<AttemptEvent> getListOfLostAttempts() {
        List<AttemptEvent> out = new ArrayList<>();
        for (CallEvent ce : getCallEvents()) {
            if (ce instanceof AttemptEvent) {
                AttemptEvent ae = (AttemptEvent) ce;
                if (ae.getType() != null && ae.getType().concernsAgent && ae.getType() != AttemptEvent.Type.RINGING) {
                    out.add(ae);
                }
            }
        }
        return out;
    }

    /**
     * The agent code is compared as given (agent codes are lowercase).
     */
    public boolean hasLostAttemptFor(String agentCode) {
        for (AttemptEvent ae : getListOfLostAttempts()) {
            if (ae.getAgent() != null && ae.getAgent().equals(agentCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Seconds between the start of the call and its entering the queue, i.e. the time spent in
     * the IVR before queueing. 0 when the start is unknown or not earlier.
     */
    @Override
    public int getIvrTime() {
        if (getTstStart() > 0 && getTstEnter() > getTstStart()) {
            return getTstEnter() - getTstStart();
        }
        return 0;
    }

    /**
     * When the call was answered: entry time plus wait, once an agent took it; 0 before.
     */
    public int getTstAnswered() {
        if (getAgent() == null || getAgent().isEmpty()) return 0;
        return getTstEnter() + getWaitLen();
    }

    public int getMohEvents() {
        int n = 0;
        for (CallEvent ce : getCallEvents()) {
            if (ce instanceof MohEvent) n++;
        }
        return n;
    }

    /**
     * Seconds on hold, counting only holds that ended.
     */
    public int getMohDuration() {
        int d = 0;
        for (CallEvent ce : getCallEvents()) {
            if (ce instanceof MohEvent) d += ((MohEvent) ce).getDuration();
        }
        return d;
    }

    /**
     * When the hold in progress started, or 0 when the caller is not on hold.
     */
    public int getMohSince() {
        int since = 0;
        for (CallEvent ce : getCallEvents()) {
            if (ce instanceof MohEvent && ((MohEvent) ce).isOpen()) since = ce.getTimestamp();
        }
        return since;
    }

    /**
     * A call never merged from several stints counts as one stint.
     */
    public int getNStints() {
        if (stints == null || stints.getNStints() == 0) return 1;
        return stints.getNStints();
    }

    @Override
    public void forceIntern() {
        super.forceIntern();
        setAgent(xIntern(getAgent()));
        setComplCode(xIntern(getComplCode()));
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTstEnter() {
        return tstEnter;
    }

    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;
    }

    public int getTstEnd() {
        return tstEnd;
    }

    public void setTstEnd(int tstEnd) {
        this.tstEnd = tstEnd;
    }

    public int getWaitLen() {
        return waitLen;
    }

    public void setWaitLen(int waitLen) {
        this.waitLen = waitLen;
    }

    public int getCallLen() {
        return callLen;
    }

    public void setCallLen(int callLen) {
        this.callLen = callLen;
    }

    public String getComplCode() {
        return complCode;
    }

    public void setComplCode(String complCode) {
        this.complCode = complCode;
    }

    public int getoPos() {
        return oPos;
    }

    public void setoPos(int oPos) {
        this.oPos = oPos;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean isOutbound() {
        return outbound;
    }

    public void setOutbound(boolean outbound) {
        this.outbound = outbound;
    }

    public String getBridged() {
        return bridged;
    }

    public void setBridged(String bridged) {
        this.bridged = bridged;
    }

    public Stints getStints() {
        return stints;
    }

    public void setStints(Stints stints) {
        this.stints = stints;
    }

    @Override
    public String toString() {
        return "BasicCall{" +
                "agent='" + agent + '\'' +
                ", tstEnter=" + tstEnter +
                ", tstEnd=" + tstEnd +
                ", waitLen=" + waitLen +
                ", callLen=" + callLen +
                ", complCode='" + complCode + '\'' +
                ", attempts=" + attempts +
                ", outbound=" + outbound +
                "} " + super.toString();
    }
}
