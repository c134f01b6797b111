/*
 * Shows an AttemptEvent under its short label. Every accessor, including the timestamp, reads
 * through to the wrapped attempt, so later changes to that attempt show up here as well.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class ShortAttemptEvent extends CallEvent {

    private final AttemptEvent ae;

    /**
     * Wraps an attempt event, describing it with its short call label
     * @param ae an AttemptEvent
     */
    public ShortAttemptEvent(AttemptEvent ae) {
        this.ae = ae;
    }

    /**
     * Reads the wrapped attempt's time, so calling setTimestamp on the wrapper does not change
     * what this returns.
     */
    @Override
    public int getTimestamp() {
        return ae.getTimestamp();
    }

    @Override
    public String getDescription() {
        return ae.getType().toShortcallLabel();
    }

    @Override
    public int getEventDuration() {
        return ae.getEventDuration();
    }

    @Override
    public String getDescriptionParms() {
        return ae.getDescriptionParms();
    }

    @Override
    public String getAgentCode() {
        return ae.getAgentCode();
    }

    @Override
    public String toString() {
        return "ShortAttemptEvent{" +
                "ae=" + ae +
                '}';
    }
}
