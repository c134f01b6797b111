package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * The unique id of a call on the PBX (the Asterisk "uniqueid", e.g. "1700000000.123").
 */
public class PUnqId extends StringContainer {

    @Override
    public String getContainerName() {
        return "UID";
    }

    public PUnqId(String pId) {
        super(pId);
    }
}
