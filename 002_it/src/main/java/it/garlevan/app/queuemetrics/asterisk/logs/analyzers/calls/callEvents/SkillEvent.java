/*
 * A skill requested for the call. It has no duration and no agent, and it shows the skill name and
 * its value as the parameter text; instances come only from build.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

public class SkillEvent extends CallEvent {
    private String skillRequested = "";
    private int skillValue = 0;

    /**
     * Private, so every SkillEvent comes from build with the timestamp, skill and value all set.
     */
    private SkillEvent() {}

    public static SkillEvent build(int timestamp, String skillRequested, int skillValue) {
        SkillEvent ret = new SkillEvent();
        ret.setTimestamp(timestamp);
        ret.setSkillRequested(skillRequested);
        ret.setSkillValue(skillValue);
        return ret;
    }

    @Override
    public String getDescription() {
        return "evt_skillreq";
    }

    @Override
    public int getEventDuration() {
        return 0;
    }

    @Override
    public String getDescriptionParms() {
        // Name and value are joined with a colon; skill "lang" with value 3 gives "lang: 3".
        return getSkillRequested() + ": " + getSkillValue();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public String getSkillRequested() {
        return skillRequested;
    }

    public void setSkillRequested(String skillRequested) {
        this.skillRequested = skillRequested;
    }

    public int getSkillValue() {
        return skillValue;
    }

    public void setSkillValue(int skillValue) {
        this.skillValue = skillValue;
    }

    @Override
    public String toString() {
        return "SkillEvent{" +
                "skillRequested='" + skillRequested + '\'' +
                ", skillValue=" + skillValue +
                '}';
    }
}
