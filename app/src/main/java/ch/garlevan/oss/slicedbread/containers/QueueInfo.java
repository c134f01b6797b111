package ch.garlevan.oss.slicedbread.containers;

/**
 * A snapshot of one queue of the MessagingConsole: whose queue it is, who started it and how
 * many messages wait in it.
 */
public class QueueInfo {

    public final PID pid;
    public final PID parent;
    public final int waiting;

    public QueueInfo(PID pid, PID parent, int waiting) {
        this.pid = pid;
        this.parent = parent;
        this.waiting = waiting;
    }

    /**
     * E.g. "<3:QM/SUPERVISOR> parent <1:QM/QmTracker> - 0 msgs waiting"; a process with no parent
     * shows "-".
     */
    @Override
    public String toString() {
        return pid + " parent " + (parent == null ? "-" : parent.toString()) + " - " + waiting + " msgs waiting";
    }
}
