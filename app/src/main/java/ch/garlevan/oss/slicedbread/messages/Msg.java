package ch.garlevan.oss.slicedbread.messages;

import ch.garlevan.oss.slicedbread.containers.PID;

/**
 * A message between two processes: the console delivers it to the queue of its recipient
 * (toPid); fromPid is where answers and delivery errors go, and may be null.
 */
public abstract class Msg {

    private PID fromPid = null;
    private PID toPid = null;

    public PID getFromPid() {
        return fromPid;
    }

    public void setFromPid(PID fromPid) {
        this.fromPid = fromPid;
    }

    public PID getToPid() {
        return toPid;
    }

    public void setToPid(PID toPid) {
        this.toPid = toPid;
    }

    /**
     * Sets sender and recipient at once.
     */
    public void setRecipients(PID from, PID to) {
        this.fromPid = from;
        this.toPid = to;
    }

    /**
     * E.g. "MsgPleaseStop <1:QM/QmTracker> -> <3:QM/SUPERVISOR>".
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + fromPid + " -> " + toPid;
    }
}
