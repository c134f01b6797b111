package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * Base of every JSON (v2) reply: the outcome of the call, how long it took, a message and the
 * server time at which the reply was set up. Jackson writes the public fields, so a reply looks
 * like {"status":"OK","runTimeMs":12,"message":"","srvTime":1700000000000, ...}; subclasses add
 * their own fields.
 */
public class OutputReply implements Serializable {

    /**
     * The outcome of a call.
     */
    public enum Status {
        OK,
        /** only part of what was asked could be done */
        OK_PARTIAL,
        ERROR,
        /** the realtime report refused to run, as too many agents would be monitored */
        TOO_MANY_AGENTS,
        /** the synchronizer was sent data it cannot apply */
        INVALID_SYNC_INPUT
    }

    public Status status = Status.OK;
    /** how long the service ran, in milliseconds */
    public int runTimeMs = 0;
    public String message = "";
    /** the server time of setup, in milliseconds since the epoch */
    public long srvTime = 0;

    /**
     * Sets the outcome, the run time and the message, and stamps the server time.
     */
    public void setup(Status s, int runTimeMs, String message) {
        this.status = s;
        this.runTimeMs = runTimeMs;
        this.message = message;
        this.srvTime = System.currentTimeMillis();
    }

    /**
     * As {@link #setup(Status, int, String)} with an empty message; returns this reply, so a
     * service can return it directly.
     */
    public OutputReply setup(Status s, int runTimeMs) {
        setup(s, runTimeMs, "");
        return this;
    }
}
