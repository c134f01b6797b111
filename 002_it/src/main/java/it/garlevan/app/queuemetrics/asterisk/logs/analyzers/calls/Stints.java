/*
 * Collects a call's stints in insertion order and reads their fields by position. addStint builds
 * a Stint and appends it, and each indexed getter goes through fetchStint, so asking past the end
 * returns 0 or an empty string instead of failing.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stints  implements Serializable {

    public static final int ROWTYPE_OK = 1;
    public static final int ROWTYPE_KO = 2;
    /**
     * Created only on the first addStint, so a Stints with no stints holds null and getNStints
     * must check for it.
     */
    private List<Stint> arStints = null;

    public void addStint(int tstEnter, String queue, int wait, int rowType, String discReason) {
        Stint s = new Stint();
        s.setTstEnter(tstEnter);
        s.setQueue(queue);
        s.setWait(wait);
        s.setDiscReason(discReason);
        s.setRowType(rowType);
        if (arStints==null) arStints = new ArrayList<>();
        arStints.add(s);
    }

    /**
     * Returns 0 while the list has not been created yet.
     */
    public int getNStints() {
        if (arStints == null) {
            return 0;
        } else {
            return arStints.size();
        }
    }

    public int getTstEnter(int n) {
        Stint s=fetchStint(n);
        if (s==null) return 0;
        return s.getTstEnter();
    }

    public int getWait(int n) {
        Stint s=fetchStint(n);
        if (s==null) return 0;
        return s.getWait();
    }

    /**
     * The empty string is returned only for an index past the end; a stint stored with a null
     * queue still returns null.
     */
    public String getQueue(int n) {
        Stint s=fetchStint(n);
        if (s==null) return "";
        return s.getQueue();
    }

    public String getDisc(int n) {
        Stint s=fetchStint(n);
        if (s==null) return "";
        return s.getDiscReason();
    }

    public int getRowType(int n) {
        Stint s=fetchStint(n);
        if (s==null) return 0;
        return s.getRowType();
    }

    /**
     * Both the null list and any index at or beyond the count give null; with two stints, n = 2
     * returns null and the getters fall back to their defaults.
     */
    private Stint fetchStint(int n) {
        if (n < getNStints()){
            return arStints.get(n);
        } else {
            return null;
        }
    }
}
