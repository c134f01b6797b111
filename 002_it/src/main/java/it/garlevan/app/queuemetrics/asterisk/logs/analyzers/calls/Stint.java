/*
 * Plain serializable holder for one stint of a call: entry timestamp, queue, wait, disconnect
 * reason and row type, each written through its setter. Numbers start at 0 and strings at null, so
 * a stint built without setters reports zero times and null strings.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls;

import java.io.Serializable;

public class Stint implements Serializable {
    private int tstEnter = 0;
    private String queue = null;
    private int wait = 0;
    private String discReason = null;
    /**
     * Stints defines ROWTYPE_OK (1) and ROWTYPE_KO (2) as values for this field; it stays 0 when
     * never set.
     */
    private int rowType = 0;

    public Stint() {
    }

    public int getTstEnter() {
        return tstEnter;
    }

    public void setTstEnter(int tstEnter) {
        this.tstEnter = tstEnter;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public int getWait() {
        return wait;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    public String getDiscReason() {
        return discReason;
    }

    public void setDiscReason(String discReason) {
        this.discReason = discReason;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }
}
