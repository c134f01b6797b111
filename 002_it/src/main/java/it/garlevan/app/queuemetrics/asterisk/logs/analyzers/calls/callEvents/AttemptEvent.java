/*
 * Records one attempt to route a call to an agent, together with the static helpers that edit a
 * call's most recent attempt. When a new attempt arrives, closePrevAttemptAndQueueNewOne turns a
 * pending RINGING attempt into an AGENTATTEMPT with its real length before queueing the new one.
 * On a successful outcome, fixLastAttemptOnSuccessfulCall drops a pending RINGING attempt and
 * works out how long the call was kept waiting. Every duration passes through mkShort, which
 * clamps it to 0..Short.MAX_VALUE so that it fits the short field.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;

public class AttemptEvent extends CallEvent {

    /**
     * Each type carries a full label, used by toString and getDescription, and a short label used
     * by ShortAttemptEvent; concernsAgent is false only for RINGCANCEL.
     */
    public enum Type {
        RINGING("evt_ringing", "evt_short_ringing",true),
        AGENTATTEMPT("evt_agentattempt","evt_short_agentattempt",true),
        NOANSWER("evt_ringnoanswer","evt_short_ringnoanswer",true),
        RINGCANCEL("evt_ringcancel","evt_short_ringcancel",false),
        AGENTDUMP("evt_agentdump", "evt_short_agentdump",true);

        private final String decoded;
        private final String decodedShort;
        public final boolean concernsAgent;
        Type(String decoded, String decodedShort, boolean concernsAgent) { this.decoded=decoded; this.decodedShort=decodedShort; this.concernsAgent=concernsAgent;}

        @Override
        public String toString() { return decoded; }

        public String toShortcallLabel() { return decodedShort; }
    }
    private String agent = "";
    private short duration = 0;
    private Type type = null;

    /**
     * closeAttempt reads cl.getLastAttemptEvent(), so it runs before cl.queue to work on the
     * attempt that was present before the new one is added.
     */
    public static void closePrevAttemptAndQueueNewOne(BasicCall cl, Type newType, String agent, int ts, int duration) {
        AttemptEvent.closeAttempt(cl, ts);
        AttemptEvent ae = AttemptEvent.build(newType, agent, ts, duration);
        cl.queue(ae);
    }

    /**
     *
     * @param cl     call to update
     * @param ts     timestamp of the "success case" event (ie: agent ring, connect, etc.)
     * @param fallbackDuration duration from event itself, if it cares for it, as in CONNECT, -1 otherwise
     * @return       the computed duration
     */
    public static short fixLastAttemptOnSuccessfulCall(BasicCall cl, int ts, int fallbackDuration) {
        // Worked example: a RINGING attempt at 100, ts 112 and fallbackDuration -1 remove the
        // ringing and give 12; with a wait length of 30 the result stays 12.
        AttemptEvent ae_last = cl.getLastAttemptEvent();
        if (ae_last!=null) {
            if (ae_last.getType() == Type.RINGING) {
                // on success, kill any pending ringing
                cl.getCallEvents().remove(ae_last);

                // Only a negative fallback is replaced here, so a duration supplied by the event
                // itself takes precedence over the ringing time.
                if (fallbackDuration < 0) {
                    fallbackDuration = ts - ae_last.getTimestamp();
                }
                // Clearing the reference sends the code to the else branch below, which keeps the
                // value that was just computed.
                ae_last = null;
            }
        }

        if (ae_last != null) {
            // there was a previous event, fix its duration
            if (fallbackDuration >= 0) {
                // Worked example: a previous attempt ending at 60, ts 112 and fallback 80 give
                // min(52, 80) = 52.
                fallbackDuration = min(ts - ae_last.getEndingTimestamp(), fallbackDuration);
            } else {
                fallbackDuration = ts - ae_last.getEndingTimestamp();
            }
        } else {
            // This checks for exactly -1, the marker for no duration supplied, and not for any
            // negative value.
            if (fallbackDuration == -1) {
                // no previous events, fallback
                fallbackDuration = cl.getWaitLen();
            }
        }

        // A positive wait length caps the result, so for example 52 with a wait of 40 becomes 40;
        // a wait of 0 or less leaves the value as it is.
        if (cl.getWaitLen() > 0) {
            fallbackDuration = min(fallbackDuration, cl.getWaitLen());
        }

        return mkShort(fallbackDuration);
    }

    private static int min(int a, int b) {
        return (a<b) ? a : b;
    }

    /**
     * Removes the last attempt from the call if it is still ringing
     * @param cl call to update
     * @return the last attempt event of the call, or null if none
     */
    public static AttemptEvent removeLastRingingAttempt(BasicCall cl) {
        // A non-RINGING attempt is returned but left in place; a RINGING one is removed from the
        // call's events, yet it is still returned to the caller.
        AttemptEvent ae_last = cl.getLastAttemptEvent();
        if (ae_last!=null) {
            if (ae_last.getType()==Type.RINGING) {
                // drop the pending ringing
                cl.getCallEvents().remove(ae_last);
            }
        }
        return ae_last;
    }

    public static void closeAttempt(BasicCall cl, int newTimestamp) {
        AttemptEvent ae_last = cl.getLastAttemptEvent();
        if (ae_last!=null) {
            // Only a pending RINGING attempt is closed; an attempt of any other type keeps its
            // type and duration. Example: ringing at 100 with newTimestamp 115 becomes an
            // AGENTATTEMPT lasting 15.
            if (ae_last.getType()==Type.RINGING) {
                // there was a previous event, fix its duration and mark it as old attempt to agent
                ae_last.setType(Type.AGENTATTEMPT);
                ae_last.setDuration(newTimestamp - ae_last.getTimestamp());
            }
        }
    }

    public static AttemptEvent build(Type type, String agent, int timestamp, int duration) {
        AttemptEvent ret = new AttemptEvent();
        ret.setAgent(agent);
        ret.setTimestamp(timestamp);
        ret.setType(type);
        ret.setDuration(duration);
        return ret;
    }

    /**
     * The argument of mkShort is a short, so this call resolves to setDuration(short) and does not
     * recurse.
     */
    public void setDuration(int duration) {
        setDuration(mkShort(duration));
    }

    /**
     * Example: -5 becomes 0 and 40000 becomes 32767.
     */
    private static short mkShort(int duration) {
        if (duration < 0) duration = 0;
        if (duration > Short.MAX_VALUE) duration = Short.MAX_VALUE;
        return (short) duration;
    }

    /**
     * Start plus the clamped duration; fixLastAttemptOnSuccessfulCall measures the gap to the next
     * event from this value.
     */
    public int getEndingTimestamp() {
        return getTimestamp() + getDuration();
    }

    /**
     * True for pending and closed agent attempts, and false for the other three types.
     */
    public boolean isAA() {
        switch(getType()) {
            case RINGING:
            case AGENTATTEMPT:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String getDescription() {
        return getType().toString();
    }

    @Override
    public int getEventDuration() {
        return getDuration();
    }

    @Override
    public String getDescriptionParms() {
        return "";
    }

    @Override
    public String getAgentCode() {
        return getAgent();
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public short getDuration() {
        return duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "AttemptEvent{" +
                "agent='" + agent + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                '}';
    }
}
