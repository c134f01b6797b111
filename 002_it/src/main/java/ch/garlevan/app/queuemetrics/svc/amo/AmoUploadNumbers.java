/*
 * JSON service that runs AmoUpdateNumbers.runExternal with the caller's connection, user and
 * decoded input. setRequest stores the request and decodes the "data" parameter into an
 * AmoUpdateNumbers.In. processRequest then runs the update and wraps its result in an
 * AmoUploadNumbersResponse. Any exception becomes an ERROR reply with a localized message and is
 * reported to the error tracker.
 */
package ch.garlevan.app.queuemetrics.svc.amo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.xmlrpc.v2.amo.AmoUpdateNumbers;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmoUploadNumbers extends JsonSvcV2_InSessionSvc<AmoUpdateNumbers.In> {

    private static final Logger logger = LoggerFactory.getLogger(AmoUploadNumbers.class);

    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // A single empty key is asserted, the same check the parent makes when the list is empty.
        return new String[]{""};
    }

    public void setRequest(HttpServletRequest req) throws TpfException {
        this.httpRequest = req;
        // processRequest reads this decoded input back through getInput.
        doLoadFromJsonParm(req, "data", AmoUpdateNumbers.In.class);
    }

    public Object processRequest() throws TechException {
        AmoUploadNumbersResponse rpl = new AmoUploadNumbersResponse();
        try {

            rpl.out = AmoUpdateNumbers.runExternal(getConnection(), getUser(), getInput());
            // Run time is reported as 0 ms in both the OK and the ERROR case.
            rpl.setup(OutputReply.Status.OK, 0);

        } catch (Exception e) {

            // Emit error
            String err = getDecoder().k("amo_upload_numbers_error") + ": " + U.stringifyException(e);
            // The failure is reported and answered here rather than rethrown, so the caller always
            // receives a reply object.
            QmErrorTracker.notifyError( e, getLContext());
            rpl.setup(OutputReply.Status.ERROR, 0, err);

        }
        return rpl;
    }


    public static class AmoUploadNumbersResponse extends OutputReply implements Serializable {
        AmoUpdateNumbers.Out out = new AmoUpdateNumbers.Out();

        /**
         * Stamps the reply with the current server time in milliseconds. It is used for the error
         * reply that carries a message.
         */
        public void setup(OutputReply.Status s, int m, String msg) {
            status = s;
            runTimeMs = m;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
