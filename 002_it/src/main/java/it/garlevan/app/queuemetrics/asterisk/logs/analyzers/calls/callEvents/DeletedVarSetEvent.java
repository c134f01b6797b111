/*
 * Records the removal of a variable set on the call. It copies the name and value of the original
 * VarSetEvent and reports how long the variable stayed set, measured from the original timestamp
 * to this event's timestamp.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A var_set that was removed from the call
 */

public class DeletedVarSetEvent extends VarSetEvent {
    private int originalTimestamp = 0;

    public static DeletedVarSetEvent build(int timestamp, VarSetEvent original) {
        DeletedVarSetEvent de = new DeletedVarSetEvent();
        de.setTimestamp(timestamp);
        de.setName(original.getName());
        de.setValue(original.getValue());
        de.setOriginalTimestamp(original.getTimestamp());
        return de;
    }

    @Override
    public String getDescription() {
        return "evt_setvar_deleted";
    }

    @Override
    public int getEventDuration() {
        // Example: set at 500 and removed at 530 gives 30; when the times are reversed the result
        // is 0.
        int d = getTimestamp() - getOriginalTimestamp();
        return d>0 ? d : 0;
    }

    public int getOriginalTimestamp() {
        return originalTimestamp;
    }

    public void setOriginalTimestamp(int originalTimestamp) {
        this.originalTimestamp = originalTimestamp;
    }

    @Override
    public String toString() {
        return "DeletedVarSetEvent{" +
                "originalTimestamp=" + originalTimestamp +
                '}';
    }
}
