/*
 * Reply object whose setup fills the inherited status, run time and message fields, and stamps the
 * server time.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import java.io.Serializable;

/**
 * Our response to the caller
 */
class ContextSetValuesResponse extends OutputReply implements Serializable {

    public void setup(OutputReply.Status status, int runTimeMs, String message) {
        super.status = status;
        super.runTimeMs = runTimeMs;
        super.message = message;

        // The server time is taken at the moment setup runs, in milliseconds since the epoch.
        super.srvTime = System.currentTimeMillis();
    }
}
