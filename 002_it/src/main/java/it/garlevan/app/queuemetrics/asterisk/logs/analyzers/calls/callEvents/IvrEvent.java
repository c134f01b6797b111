/*
 * A step inside an IVR menu, such as a digit press, the start of the menu, a goal reached or a
 * hangup. Instances are made only through build because the constructor is private. The type
 * selects the description key, and digit and context together form the parameter text.
 * updateTimestampDuration lets an existing event be moved and resized in place instead of adding a
 * new one.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * An event in an IVR/Menu, such as a key pressed
 *
 */
public class IvrEvent extends CallEvent {

    /**
     * toString returns the label, and getDescription reports it; UNDEFINED is the default until a
     * type is set.
     */
    public enum Type {
        UNDEFINED("Undef"),
        IVR_DIGIT("evt_ivr_digit"),
        IVR_ALLDIGITS("evt_ivr_alldigits"),
        IVR_START("evt_ivr_start"),
        IVR_WAITONLY("evt_ivr_waitonly"),
        IVR_GOAL("evt_ivr_goal"),
        IVR_HANGUP("evt_ivr_hangup"),
        IVR_AUTOHANGUP("evt_ivr_autohangup");

        private final String decoded;
        Type(String decoded) { this.decoded=decoded; }
        @Override
        public String toString() { return decoded; }
    }

    private String digit = "";
    private String context = "";
    private int duration = 0;
    private Type type = Type.UNDEFINED;

    /**
     * Private, so build is the only way to create an IvrEvent and every field is set in one step.
     */
    private IvrEvent() {}

    public static IvrEvent build(Type t, int timestamp, String digit, String context, int duration) {
        IvrEvent ie = new IvrEvent();
        ie.setType(t);
        ie.setTimestamp(timestamp);
        ie.setDigit(digit);
        ie.setContext(context);
        ie.setDuration(duration);
        return ie;
    }

    /**
     * Changes only the time and length of the event; type, digit and context stay the same.
     */
    public void updateTimestampDuration(int timestamp, int duration) {
        setTimestamp(timestamp);
        setDuration(duration);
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
        // With context "menu1" and digit "3" the text is "3@menu1"; with an empty context it is
        // just "3".
        if (getContext().length() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(getDigit());
            sb.append("@");
            sb.append(getContext());
            return sb.toString();
        } else {
            return getDigit();
        }
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getDigit() {
        return digit;
    }

    public void setDigit(String digit) {
        this.digit = digit;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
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
        return "IvrEvent{" +
                "digit='" + digit + '\'' +
                ", context='" + context + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                '}';
    }
}
