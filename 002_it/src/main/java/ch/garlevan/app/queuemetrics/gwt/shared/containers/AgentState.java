/*
 * Snapshot of an agent cell's statistics and dynamic state: login state, session and pause start
 * values, extension, logged-on queues, pause code, calls and channel names, plus the current
 * partition, preset and server. It is Serializable, and outside GWT it can be copied with clone or
 * cloneSafely.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import com.google.gwt.core.shared.GwtIncompatible;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This structure contains the visible statistics on the agent
 * cell. It provides also the dynamic state of the cell
 */
public class AgentState implements Serializable, Cloneable {
    
    public boolean stateUpdated = true;
    public int currentServerTst = 0;
    public int max_tst = 0;
    public int loggedOn = 0;
    public int sessionStarted = 0; 
    public int pauseStarted = 0; 
    public String localExtension = "";
    /**
     * Starts as an empty set rather than null, as do agentsCalls and possibleChanNames; pauseCode
     * alone starts null.
     */
    public Set<String> queuesLoggedOn = new HashSet<>();
    public AgentPauseCode pauseCode = null;
    public List<AgentCall> agentsCalls = new ArrayList<>();
    public Set<String> possibleChanNames = new HashSet<>();
    public String currPartition = "";
    public String currPreset = "";
    public String currentServerId = "";

    /**
     * Integer login states; loggedOn starts at 0, which equals LOGGED_UNDEF.
     */
    public static final int LOGGED_UNDEF = 0;
    public static final int LOGGED_OFF = 1;
    public static final int LOGGED_ON = 2;
    public static final int LOGGED_PAUSED = 3;
    
    @Override
    public String toString() {
        return "AgentState{" + "stateUpdated=" + stateUpdated + ", currentServerTst=" + currentServerTst + ", max_tst=" + max_tst + ", loggedOn=" + loggedOn + ", sessionStarted=" + sessionStarted + ", pauseStarted=" + pauseStarted + ", localExtension='" + localExtension + '\'' + ", queuesLoggedOn=" + queuesLoggedOn + ", pauseCode=" + pauseCode + ", agentsCalls=" + agentsCalls + ", possibleChanNames=" + possibleChanNames + ", currPartition='" + currPartition + '\'' + ", currPreset='" + currPreset + '\'' + ", currentServerId='" + currentServerId + '\'' + '}';
    }

    /**
     * This clone method is not available in GWT code
     * @return Object
     * @throws CloneNotSupportedException 
     */
    @GwtIncompatible("GWT does not implement Object.clone()")
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares queuesLoggedOn, agentsCalls, possibleChanNames
        // and pauseCode with the original, so a change to one collection shows in both.
        return super.clone();
    }

    /**
     * Clones, wrapping any failure in an IllegalArgumentException
     */
    @GwtIncompatible("GWT does not implement Object.clone()")
    public AgentState cloneSafely() {
        try {        
            // Any failure, including the checked CloneNotSupportedException, becomes an unchecked
            // IllegalArgumentException whose message holds the cause and this state's toString.
            return (AgentState) clone();
        } catch (Throwable t) {
            throw new IllegalArgumentException("Cannot clone: " + t.getMessage() +
                    " in " + this.toString() );
        }
    }

    
}
