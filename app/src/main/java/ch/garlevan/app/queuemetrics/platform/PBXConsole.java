package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * A driver that sends the agents' and supervisors' actions to a PBX. Get one from
 * PlatformFactory.getPbxConsole, which sets it up; ask isEnabled before offering an action, as a
 * console may ignore or refuse an action it does not offer.
 */
public interface PBXConsole {

    /**
     * How a supervisor joins a live call: listen only, talk to the agent only, or talk to both.
     */
    public enum SpyMode {
        SPY,
        WHISPER,
        BARGE;

        /**
         * The mode named by the text, ignoring case and blanks; SPY for an empty or unknown name.
         */
        public static SpyMode getSpyModeFromString(String s) {
            String m = Str.s(s).trim();
            for (SpyMode sm : values()) {
                if (sm.name().equalsIgnoreCase(m)) {
                    return sm;
                }
            }
            return SPY;
        }
    }

    /**
     * Called once, before any other method, with the user acting, the properties and the
     * database connection (which may be null when no action is sent, e.g. to read the features).
     */
    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException;

    /** Whether this console offers the action with the current settings. */
    public boolean isEnabled(Platform.PbxFeature feature);

    /** Logs the agent on (AGENTLOGIN). */
    public void login(PExtension extension, PServer server, PAgentCode code) throws UserException, TechException;

    /** Logs the agent off (AGENTLOGOUT). */
    public void logout(PServer server, PAgentCode code) throws UserException, TechException;

    /** Adds the agent, answering at the extension, to each queue (ADDMEMBER). */
    public void addMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException;

    /** Removes the agent from each queue (REMOVEMEMBER). */
    public void removeMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException;

    /** Pauses the agent with a pause code (PAUSE). */
    public void pause(PExtension extension, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException;

    /** Ends the agent's pause (UNPAUSE). */
    public void unpause(PExtension extension, PServer server, PAgentCode agent) throws UserException, TechException;

    /** Sets the outcome of a call (CALLOUTCOME). */
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException;

    /** Adds a feature code to a call (ADDFEATURECODE). */
    public void addFeatureCode(PServer server, PUnqId uniqueid, PCallFtr ftrCode) throws UserException, TechException;

    /** Removes a feature code from a call (REMOVEFEATURECODE). */
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftrCode) throws UserException, TechException;

    /** Writes a variable of a call into the queue log (WRITE_INFO_VAR). */
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException;

    /** Transfers the agent's call to the destination (TRANSFER). */
    public void transfer(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException;

    /** Hangs up the agent's call (SOFTHANGUP). */
    public void softHangup(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code) throws UserException, TechException;

    /**
     * Connects the extension "from" (the supervisor's phone) to a live inbound call of the agent
     * (SPY_INBOUND): channel is the extension the agent is logged on, "to" the agent's own
     * extension, interceptUnqId the call to join; uniqueId, queue and password describe the call
     * as the realtime page shows it (caller, queue, queue URL).
     */
    public void inboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException;

    /** As inboundMonitor, for an outbound call (SPY_OUTBOUND). */
    public void outboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException;

    /** Has the agent at the channel dial the number "to" for the queue (CUSTOMDIAL). */
    public void customDial(PExtension channel, PServer server, PQueue queue, PExtension to) throws UserException, TechException;
}
