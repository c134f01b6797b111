package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * A variable set on the call (name and value). Instant event with no agent.
 */
public class VarSetEvent extends CallEvent {
    private String name = "";
    private String value = "";

    public static VarSetEvent build(int timestamp, String name, String value) {
        VarSetEvent ve = new VarSetEvent();
        ve.setTimestamp(timestamp);
        ve.setName(name);
        ve.setValue(value);
        return ve;
    }

    @Override
    public String getDescription() {
        return "evt_setvar";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        // Example: name "lang" with value "en" gives "lang:en"; an empty value gives only "lang".
        if (getValue().length() > 0) {
            return getName() + ":" + getValue();
        }
        return getName();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return "VarSetEvent{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
