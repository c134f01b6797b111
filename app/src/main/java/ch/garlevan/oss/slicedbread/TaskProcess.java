package ch.garlevan.oss.slicedbread;

import ch.garlevan.oss.slicedbread.containers.PID;

/**
 * A process: a task that the MessagingConsole runs on a thread of its own, under a PID, and
 * that talks to other processes only through messages (getConsole().receive on its own PID,
 * getConsole().send). When run() returns the process is over: the console drops its queue and
 * tells its parent with a MsgProcessEnded.
 */
public abstract class TaskProcess implements Runnable {

    private PID ownPid = null;
    private PID parentPid = null;

    /**
     * The body of the process; it ends the process when it returns.
     */
    public abstract void run();

    /**
     * The PID the console gave this process; null until it is registered.
     */
    public PID getOwnPid() {
        return ownPid;
    }

    /**
     * The process that started this one (null if none): it gets the MsgProcessEnded.
     */
    public PID getParentPid() {
        return parentPid;
    }

    public MessagingConsole getConsole() {
        return MessagingConsole.getConsole();
    }

    /**
     * Called by the console when it registers the process, before the thread starts.
     */
    void bind(PID own, PID parent) {
        this.ownPid = own;
        this.parentPid = parent;
    }
}
