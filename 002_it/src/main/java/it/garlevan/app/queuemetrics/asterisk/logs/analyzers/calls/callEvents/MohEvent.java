/*
 * A music-on-hold interval on the call path: build opens it with a start timestamp and mohEnd 0,
 * and setting mohEnd later closes it. While it is open its duration reads as 0, and once closed
 * the duration is the end minus the start.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents;

/**
 * An event in the Call Path: when MOH starts, it will be stored in this event, and when it ends, it will be saved and stored
 */
public class MohEvent extends CallEvent {
    /**
     * Open means a start has been recorded but no end yet; an event whose timestamp is 0 is never
     * open.
     */
    public boolean isOpen() {
        if ((getMohEnd()==0) && (getTimestamp()>0)) return true;
        return false;
    }

    public int getDuration() {
        // Example: start 200 and end 245 give 45. An open event gives 0 rather than a partial
        // length.
        return isOpen() ? 0 : getMohEnd() - getTimestamp();
    }

    private int mohEnd = 0;
    private String mohClass = "";

    public static MohEvent build(String mohClass, int timestamp) {
        MohEvent ret = new MohEvent();
        ret.setMohClass(mohClass);
        ret.setTimestamp(timestamp);
        // An end of 0 is what marks the interval as still running for isOpen.
        ret.setMohEnd(0);
        return ret;
    }

    @Override
    public String getDescription() {
        return "evt_moh";
    }

    @Override
    public int getEventDuration() {
        // Repeats the open check, so an unfinished hold always reports 0.
        if (isOpen()) {
            return 0;
        } else {
            return getDuration();
        }
    }

    @Override
    public String getDescriptionParms() {
        return getMohClass();
    }

    @Override
    public String getAgentCode() {
        return "";
    }

    public int getMohEnd() {
        return mohEnd;
    }

    public void setMohEnd(int mohEnd) {
        this.mohEnd = mohEnd;
    }

    public String getMohClass() {
        return mohClass;
    }

    public void setMohClass(String mohClass) {
        this.mohClass = mohClass;
    }

    @Override
    public String toString() {
        return "MohEvent{" +
                "mohEnd=" + mohEnd +
                ", mohClass='" + mohClass + '\'' +
                '}';
    }
}
