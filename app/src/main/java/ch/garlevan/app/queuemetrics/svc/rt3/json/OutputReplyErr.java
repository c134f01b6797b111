package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * A reply that carries only the failure: its status and the error text as message.
 */
public class OutputReplyErr extends OutputReply implements Serializable {

    public static OutputReplyErr err(Status s, int runTimeMs, String message) {
        OutputReplyErr r = new OutputReplyErr();
        r.setup(s, runTimeMs, message);
        return r;
    }
}
