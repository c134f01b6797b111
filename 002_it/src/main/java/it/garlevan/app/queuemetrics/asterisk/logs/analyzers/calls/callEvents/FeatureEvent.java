/*
 * A feature activated on a call. Its parameter text is the feature code, it has no duration and no
 * agent, and DeletedFeatureEvent extends it to record a removal.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * Call feature activation
 */

public class FeatureEvent extends CallEvent {
    /**
     * Both strings start empty rather than null; DeletedFeatureEvent.build copies them, and
     * getDescriptionParms returns the code.
     */
    private String code = "";
    private String evDescription = "";

    public static FeatureEvent build(int timestamp, String code, String evDescription) {
        FeatureEvent fe = new FeatureEvent();
        fe.setTimestamp(timestamp);
        fe.setCode(code);
        fe.setEvDescription(evDescription);
        return fe;
    }

    @Override
    public String getDescription() {
        return "evt_feature_added";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        return getCode();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEvDescription() {
        return evDescription;
    }

    public void setEvDescription(String evDescription) {
        this.evDescription = evDescription;
    }

    @Override
    public String toString() {
        return "FeatureEvent{" +
                "code='" + code + '\'' +
                ", evDescription='" + evDescription + '\'' +
                '}';
    }
}
