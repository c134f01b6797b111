/*
 * Holds one queue as shown on an agent panel, plus a small per-cell state machine for log-on and
 * log-off requests. build and fake create instances and pass ids through gwtLcId, so ids that
 * differ only in case end up equal. A cell starts confirmed. A markCellInPending call makes it
 * pending and loads a countdown, and timerTick counts that down on each call. The matching confirm
 * call, or resetCellPendingStatus, returns the cell to confirmed. Every state-machine method
 * synchronizes on the instance, so a tick cannot interleave with a mark or a confirm.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Container class to handle queues on the Panel.  
 */
public class AgentQueue {
    
    public String id = "";
    public String nome = "";
    public boolean inbound = true;
    public boolean isUnDefined = false;
    public boolean agentCanJoin = true;
    public boolean knownMember = false;
    /**
     * UNKNOWN is the default, and it is the one value agentIsAssignedOn treats as not assigned.
     */
    public QueuePenalty level = QueuePenalty.UNKNOWN;
    public String wbCampaings = "";                             // List of glob-patterns to use webphone campaigns. 
    public int wbRecallMaxDays = 0;                             // Max days the agent can observe to handle recalls
    /**
     * Starts confirmed, so a new queue is neither pending log-on nor pending log-off.
     */
    private int cellStatus = STATUS_CONFIRMED;
    private int cellStatusTimer;
    private boolean timeoutElapsed;
    public boolean showPriority = true;
    public boolean isAMO = false;                               // whether the selection if an AMO
    
    private static final int STATUS_PENDING_LOGOFF = 0;
    private static final int STATUS_PENDING_LOGON = 1;
    private static final int STATUS_CONFIRMED = 2;
    /**
     * Number of timerTick calls that only count down: with 6, a freshly marked cell returns true
     * on the seventh tick.
     */
    private static final int TIMEOUT_VALUE = 6;
    
    public static enum QueuePenalty {
        UNKNOWN("U", -1),
        MAIN("M", 0),
        WRAP("W", 1),
        SPILL("S", 2);
        
        public final String code;
        public final int value;
        QueuePenalty(String code, int value) {
            this.code = code;
            this.value = value;
        }
    }
    
    public static AgentQueue build( final String id, final String nome, final boolean inbound, final boolean isUnDefined, final boolean agentCanJoin, final QueuePenalty level, final boolean showPriority, final String wbCampaings, final int wbRecallMaxDays, final boolean isAMO ) {
        AgentQueue q = new AgentQueue();
        // The id and the campaign patterns are lower-cased with Locale.ROOT, and null becomes an
        // empty string; nome and all other values are stored as given.
        q.id = gwtLcId( id );
        q.nome = nome;
        q.inbound = inbound;
        q.isUnDefined = isUnDefined;
        q.agentCanJoin = agentCanJoin;
        q.level = level;
        q.wbCampaings = gwtLcId(wbCampaings);
        q.wbRecallMaxDays = wbRecallMaxDays;
        q.showPriority = showPriority;
        q.isAMO = isAMO;
        return q;
    }

    public static final String PLACEHOLDER_ALL_QUEUES = "*ALL*";

    /**
     * Returns a string lowercased. Null-safe, and guaranteed
     * to work on GWT in languages such as Turkish that change
     * the case of their unicode chars when they fold I->i
     * or similar.
     */
    public static String gwtLcId( final String x ) {
        if ( x == null ) {
            return "";
        } else {
            return x.toLowerCase( Locale.ROOT );
        }
    }

    /**
     * Null elements become empty strings and entries that differ only in case collapse, so {"Q1",
     * "q1", null} yields {"q1", ""}; a null set throws NullPointerException when iterated.
     */
    public static Set<String> gwtLcSet( Set<String> q ) {
        Set<String> res = new HashSet<>();
        for ( String x : q ) {
            res.add( gwtLcId(x) );
        }
        return res;
    }


    /**
     * Build a fake queue from its id
     */
    public static AgentQueue fake( String id ) {
        // The id is lower-cased but the label keeps the raw text, so fake("Q1") gives id "q1" and
        // nome "Q: Q1"; with level UNKNOWN, agentIsAssignedOn is false, and agentCanJoin is false
        // too.
        return build(id, "Q: " + id, true, false, false, QueuePenalty.UNKNOWN, true, "", 0, false);
    }
    
    @Override
    public String toString() {
        return id;
    }
    
    public boolean isUndefined() {
        return this.isUnDefined;
    }
    
    public boolean agentIsAssignedOn() {
        return level != QueuePenalty.UNKNOWN;
    }
        
    public synchronized void confirmLoggedOn() {
        // A log-on confirmation is ignored unless a log-on is pending, so it cannot clear a
        // pending log-off.
        if (cellStatus == STATUS_PENDING_LOGON) {
            resetCellPendingStatus();
        } 
    }
    
    public synchronized boolean isPendingForLogOn() {
        return cellStatus == STATUS_PENDING_LOGON;
    }
    
    public synchronized void confirmLoggedOut() {
        if (cellStatus == STATUS_PENDING_LOGOFF) { 
            resetCellPendingStatus();
        }
    }
    
    public synchronized boolean isPendingForLogOff() {
        return cellStatus == STATUS_PENDING_LOGOFF;
    }
    
    public synchronized boolean isConfirmed() {
        return cellStatus == STATUS_CONFIRMED;
    }
    
    public synchronized int getStatus() {
        return cellStatus;
    }
    
    public synchronized void markCellInPendingLogOnStatus() {
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = STATUS_PENDING_LOGON;
        timeoutElapsed = false;
    }
    
    public synchronized void markCellInPendingLogOffStatus() {
        cellStatusTimer = TIMEOUT_VALUE;
        cellStatus = STATUS_PENDING_LOGOFF;
        timeoutElapsed = false;
    }

    public synchronized void resetCellPendingStatus() {
        cellStatusTimer = 0;
        cellStatus = STATUS_CONFIRMED;
        timeoutElapsed = false;
    }
    
    public synchronized boolean isTimeoutElapsed() {
        return timeoutElapsed;
    }
    
    public synchronized boolean timerTick() {
        // Returns true on every tick once a pending cell's timer has run out.
        if (cellStatus == STATUS_CONFIRMED) {
            return false;
        }
        
        // Counts down while ticks remain; only when the counter is already zero does it flag the
        // timeout.
        if (cellStatusTimer > 0) cellStatusTimer--; else {
            timeoutElapsed = true;
            return true;
        }
        
        return false;
    }
    
    public synchronized void forceElapsed() {
        // Leaves the pending state as it is; the next timerTick on a pending cell then finds zero
        // and reports the timeout.
        cellStatusTimer = 0;
    }
}
