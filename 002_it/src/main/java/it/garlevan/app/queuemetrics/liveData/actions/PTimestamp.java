package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents a timestamp container
 */
public class PTimestamp extends StringContainer {

    @Override
    public String getContainerName() {
        return "TST";
    }

    public PTimestamp(String pId) {
        super(pId);
    }

    /**
     * Return the time stamp as a long
     */
    public long getTimeStamp() {
        return Long.parseLong(getId());
    }
}
