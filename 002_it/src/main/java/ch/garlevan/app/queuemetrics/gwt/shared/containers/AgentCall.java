/*
 * Holds one agent call as a mutable value: timing stamps, queue and caller details, an application
 * tag, collected feature codes and call variables. The three int stamps are seconds in which 0
 * marks a moment not yet reached; getWaitTime and getTalkTime derive durations from them through
 * timeDiff, and canSetOutcomes compares the termination stamp with the current server time and a
 * configured timeout. equals and hashCode cover every field, so two calls match only when all
 * their state, including the feature list and variable map, is equal. clone gives a shallow copy
 * and exists only outside GWT.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import ch.garlevan.app.queuemetrics.gwt.client.EnvSetup;
import ch.garlevan.app.queuemetrics.gwt.client.TimeConverter;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A call received or made by an agent.
 */

public class AgentCall implements Serializable, Cloneable {

    // call state and timing
    private boolean ongoing;
    /**
     * Joined with timeEntered by getCallIdentifier to form the call's identifier string.
     */
    public String  uniqueId;
    /**
     * The three stamps are seconds compared against server time in canSetOutcomes; 0 means not yet
     * happened, and both timeDiff and canSetOutcomes treat it that way.
     */
    private int    timeEntered;
    private int    timeStarted;
    private int    timeTerminated;
    /**
     * The constructor sets this to true, so a call counts as inbound unless setInbound(false) is
     * called.
     */
    private boolean inbound;

    // setup basic info
    public String queueId;
    public String queueName;
    public String rawQueueName;
    public String callerId;
    public String urlToPop;
    public String server;
    public String transferTo;
    public String outcomeId;
    public String outcome;
    public String dnis;
    public String ivrPath;
    public String clientName;
    public String caseName;
    public String amoNumberId;
    /**
     * Both counters start at 0 and are not derived anywhere here.
     */
    public int position;
    public int attempts;

    // Application tag
    private String tag;

    // Feature codes collected
    private List<AgentFeatureCode> features;

    // Call vars
    private Map<String, String> variables;

    /**
     * For example timeEntered 1500 and uniqueId "u1" give "1500/u1"; a call with no entry stamp
     * yields "0/" followed by its unique id.
     */
    public String getCallIdentifier() {
        return Integer.toString(getTimeEntered()) + "/" + uniqueId;
    }

    /**
     * Every String starts empty rather than null and every number at 0, so the null branches in
     * equals and hashCode are reached only when a public field is later set to null.
     */
    public AgentCall() {
        ongoing       = false;
        uniqueId      = "";
        timeEntered   = 0;
        timeStarted   = 0;
        timeTerminated= 0;
        inbound       = true;
        queueId       = "";
        queueName     = "";
        rawQueueName  = "";
        callerId      = "";
        urlToPop      = "";
        server        = "";
        transferTo    = "";
        outcomeId     = "";
        outcome       = "";
        dnis          = "";
        ivrPath       = "";
        clientName    = "";
        caseName      = "";
        amoNumberId   = "";
        position      = 0;
        attempts      = 0;
        tag           = "";
        features      = new ArrayList<AgentFeatureCode>();
        variables     = new HashMap<String, String>();
    }

    private String interpolate(String var, int val, String str) {
        if (str.contains(var)) {
            return str.replace(var, Integer.toString(val));
        } else {
            return str;
        }
    }

    private String interpolate(String var, String val, String str) {
        if (str.contains(var)) {
            return str.replace(var, val);
        } else {
            return str;
        }
    }

    public String getCallerId() {
        return callerId;
    }


    public String getQueueName() {
        return queueName;
    }

    /**
     * Returns true while the call is open, and after it ends only for a window of delay seconds.
     * With delay 1800 and timeTerminated 1000, a server time of 1600 gives diff 600 and true; 3000
     * gives diff 2000 and false; 1000 or earlier gives diff 0 or less and false.
     */
    public boolean canSetOutcomes() {
        // A configured value of 0 selects the fallback below.
        int delay = EnvSetup.getI("default_callStatusTimeout");

        if (delay == 0) {
            // 30 * 60 = 1800 seconds.
            delay = 30 * 60;
        }

        // Converts the wall clock to whole seconds and passes it through
        // TimeConverter.asServerTst, so it is on the same scale as the stored stamps.
        long diff = System.currentTimeMillis() / 1000;
        diff = TimeConverter.asServerTst((int) diff);

        // Computed before the ongoing check, but used only when a termination stamp exists.
        diff = diff - getTimeTerminated();

        //
        // If the call is still ongoing, we can always set the outcome.
        if (getTimeTerminated() == 0) {
            // timeTerminated of 0 returns true here before diff is consulted, so an open call
            // never times out.
            return true;
        }

        //
        // If the call did not terminate in the past, we cannot
        // set the outcome.
        if (diff <= 0) {
            return false;
        }

        //
        // If the timeout has expired, we cannot set the
        // outcome.
        if (diff >= delay) {
            return false;
        }

        return true;
    }

    /**
     * Returns 0 when the end stamp is still 0 or lies before the start, so neither getter ever
     * reports a negative duration.
     */
    private int timeDiff(int start, int end) {
        if (end == 0) {
            return 0;
        }

        // The cast applies only to end and changes nothing for an int; the subtraction is done in
        // int arithmetic.
        int diff = (int) end - start;
        if (diff < 0) {
            diff = 0;
        }

        return diff;
    }

    /**
     * Entered at 100 and started at 130 gives 30; while timeStarted is still 0 the result is 0.
     */
    public int getWaitTime() {
        return (timeDiff(timeEntered, timeStarted));
    }

    /**
     * Started at 130 and terminated at 190 gives 60; a call that has not terminated reports 0.
     */
    public int getTalkTime() {
        return (timeDiff(timeStarted, timeTerminated));
    }

    public int getTimeEntered() {
        return timeEntered;
    }

    public void setTimeEntered(int timeEntered) {
        this.timeEntered = timeEntered;
    }

    public int getTimeStarted() {
        return timeStarted;
    }

    public void setTimeStarted(int timeStarted) {
        this.timeStarted = timeStarted;
    }

    public int getTimeTerminated() {
        return timeTerminated;
    }

    public void setTimeTerminated(int timeTerminated) {
        this.timeTerminated = timeTerminated;
    }

    public boolean isInbound() {
        return inbound;
    }

    public void setInbound(boolean inbound) {
        this.inbound = inbound;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this call and its equals
     * and hashCode results.
     */
    public List<AgentFeatureCode> getFeatures() {
        return features;
    }

    /**
     * Keeps the given reference; a null list is stored as is and handled by the null checks in
     * equals and hashCode.
     */
    public void setFeatures(List<AgentFeatureCode> features) {
        this.features = features;
    }

    /**
     * Returns the live map, not a copy, exactly as getFeatures does.
     */
    public Map<String, String> getCallVariables() {
        return variables;
    }

    public void setCallVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentCall{");
        sb.append("ongoing=").append(ongoing);
        sb.append(", uniqueId='").append(uniqueId).append('\'');
        sb.append(", timeEntered=").append(timeEntered);
        sb.append(", timeStarted=").append(timeStarted);
        sb.append(", timeTerminated=").append(timeTerminated);
        sb.append(", inbound=").append(inbound);
        sb.append(", queueId='").append(queueId).append('\'');
        sb.append(", queueName='").append(queueName).append('\'');
        sb.append(", rawQueueName='").append(rawQueueName).append('\'');
        sb.append(", callerId='").append(callerId).append('\'');
        sb.append(", urlToPop='").append(urlToPop).append('\'');
        sb.append(", server='").append(server).append('\'');
        sb.append(", transferTo='").append(transferTo).append('\'');
        sb.append(", outcomeId='").append(outcomeId).append('\'');
        sb.append(", outcome='").append(outcome).append('\'');
        sb.append(", dnis='").append(dnis).append('\'');
        sb.append(", ivrPath='").append(ivrPath).append('\'');
        sb.append(", clientName='").append(clientName).append('\'');
        sb.append(", caseName='").append(caseName).append('\'');
        sb.append(", amoNumberId='").append(amoNumberId).append('\'');
        sb.append(", position=").append(position);
        sb.append(", attempts=").append(attempts);
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", features=").append(features);
        sb.append(", variables=").append(variables);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares every field, primitives first and then each reference with null-safe equals; a
     * subclass instance never equals an AgentCall because getClass must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentCall agentCall = (AgentCall) o;

        if (ongoing != agentCall.ongoing) return false;
        if (timeEntered != agentCall.timeEntered) return false;
        if (timeStarted != agentCall.timeStarted) return false;
        if (timeTerminated != agentCall.timeTerminated) return false;
        if (inbound != agentCall.inbound) return false;
        if (position != agentCall.position) return false;
        if (attempts != agentCall.attempts) return false;
        if (uniqueId != null ? !uniqueId.equals(agentCall.uniqueId) : agentCall.uniqueId != null) return false;
        if (queueId != null ? !queueId.equals(agentCall.queueId) : agentCall.queueId != null) return false;
        if (queueName != null ? !queueName.equals(agentCall.queueName) : agentCall.queueName != null) return false;
        if (rawQueueName != null ? !rawQueueName.equals(agentCall.rawQueueName) : agentCall.rawQueueName != null)
            return false;
        if (callerId != null ? !callerId.equals(agentCall.callerId) : agentCall.callerId != null) return false;
        if (urlToPop != null ? !urlToPop.equals(agentCall.urlToPop) : agentCall.urlToPop != null) return false;
        if (server != null ? !server.equals(agentCall.server) : agentCall.server != null) return false;
        if (transferTo != null ? !transferTo.equals(agentCall.transferTo) : agentCall.transferTo != null) return false;
        if (outcomeId != null ? !outcomeId.equals(agentCall.outcomeId) : agentCall.outcomeId != null) return false;
        if (outcome != null ? !outcome.equals(agentCall.outcome) : agentCall.outcome != null) return false;
        if (dnis != null ? !dnis.equals(agentCall.dnis) : agentCall.dnis != null) return false;
        if (ivrPath != null ? !ivrPath.equals(agentCall.ivrPath) : agentCall.ivrPath != null) return false;
        if (clientName != null ? !clientName.equals(agentCall.clientName) : agentCall.clientName != null) return false;
        if (caseName != null ? !caseName.equals(agentCall.caseName) : agentCall.caseName != null) return false;
        if (amoNumberId != null ? !amoNumberId.equals(agentCall.amoNumberId) : agentCall.amoNumberId != null)
            return false;
        if (tag != null ? !tag.equals(agentCall.tag) : agentCall.tag != null) return false;
        // List equality depends on element order and on AgentFeatureCode.equals.
        if (features != null ? !features.equals(agentCall.features) : agentCall.features != null) return false;
        return variables != null ? variables.equals(agentCall.variables) : agentCall.variables == null;
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, keeping the two consistent.
     * Because every field is mutable, a call changed after insertion into a hash-based collection
     * will no longer be found there.
     */
    @Override
    public int hashCode() {
        int result = (ongoing ? 1 : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        result = 31 * result + timeEntered;
        result = 31 * result + timeStarted;
        result = 31 * result + timeTerminated;
        result = 31 * result + (inbound ? 1 : 0);
        result = 31 * result + (queueId != null ? queueId.hashCode() : 0);
        result = 31 * result + (queueName != null ? queueName.hashCode() : 0);
        result = 31 * result + (rawQueueName != null ? rawQueueName.hashCode() : 0);
        result = 31 * result + (callerId != null ? callerId.hashCode() : 0);
        result = 31 * result + (urlToPop != null ? urlToPop.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (transferTo != null ? transferTo.hashCode() : 0);
        result = 31 * result + (outcomeId != null ? outcomeId.hashCode() : 0);
        result = 31 * result + (outcome != null ? outcome.hashCode() : 0);
        result = 31 * result + (dnis != null ? dnis.hashCode() : 0);
        result = 31 * result + (ivrPath != null ? ivrPath.hashCode() : 0);
        result = 31 * result + (clientName != null ? clientName.hashCode() : 0);
        result = 31 * result + (caseName != null ? caseName.hashCode() : 0);
        result = 31 * result + (amoNumberId != null ? amoNumberId.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + attempts;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        result = 31 * result + (features != null ? features.hashCode() : 0);
        result = 31 * result + (variables != null ? variables.hashCode() : 0);
        return result;
    }

    // GWT does not support clone
    @Override
    @GwtIncompatible("GWT does not implement Object.clone()")
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field by field, so the copy shares the same features list and
        // variables map with the original.
        return super.clone();
    }
}
