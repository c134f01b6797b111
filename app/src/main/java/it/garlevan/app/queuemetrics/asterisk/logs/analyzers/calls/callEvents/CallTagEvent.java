package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * The call was tagged with a code. Instant event with no agent; the last tag of a call is its
 * call tag.
 */
public class CallTagEvent extends CallEvent {
    private String code = "";

    public static CallTagEvent build(int timestamp, String code) {
        CallTagEvent ce = new CallTagEvent();
        ce.setTimestamp(timestamp);
        ce.setCode(code);
        return ce;
    }

    @Override
    public String getDescription() {
        return "evt_calltag";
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
        this.code = code == null ? "" : code;
    }

    @Override
    public String toString() {
        return "CallTagEvent{" +
                "code='" + code + '\'' +
                '}';
    }
}
