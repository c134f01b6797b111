/*
 * Records the removal of a feature that had been added to the call. It keeps the code and
 * description of the original FeatureEvent, uses its own timestamp as the removal time, and
 * derives a duration from the time the feature was active.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A feature activation that was removed from the call
 */

public class DeletedFeatureEvent extends FeatureEvent {
    private int originalTimestamp = 0;

    public DeletedFeatureEvent() {
        super();
    }

    public static DeletedFeatureEvent build(int timestamp, FeatureEvent original) {
        DeletedFeatureEvent de = new DeletedFeatureEvent();
        de.setTimestamp(timestamp);
        de.setCode(original.getCode());
        de.setEvDescription(original.getEvDescription());
        // The original's start time is stored so that getEventDuration can measure how long the
        // feature stayed active.
        de.setOriginalTimestamp(original.getTimestamp());
        return de;
    }

    @Override
    public String getDescription() {
        return "evt_feature_deleted";
    }

    @Override
    public int getEventDuration() {
        // Example: added at 1000 and removed at 1060 gives 60; a removal stamped before the
        // addition gives 0 and not a negative value.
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
        return "DeletedFeatureEvent{" +
                "originalTimestamp=" + originalTimestamp +
                '}';
    }
}
