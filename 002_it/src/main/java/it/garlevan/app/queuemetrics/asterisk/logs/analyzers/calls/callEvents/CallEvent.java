/*
 * Base type for every event on a call's path: it holds the timestamp, while each subclass supplies
 * the description key, the duration, the parameter text and the agent code.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

import java.io.Serializable;

public abstract class CallEvent implements Serializable {

    private int timestamp = 0;

    public int getTimestamp() { return timestamp; }

    public abstract String getDescription();
    public abstract int getEventDuration();
    public abstract String getDescriptionParms();
    public abstract String getAgentCode();
    public void setTimestamp(int timestamp) { this.timestamp = timestamp; }

    @Override
    public String toString() {
        return "CallEvent{" +
                "timestamp=" + timestamp +
                '}';
    }
}
