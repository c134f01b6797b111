/*
 * Handles a JSON service call that switches one saved QA form data record into edit mode for the
 * logged-in user. Input comes in one of two ways: setRequest parses it from the request's
 * "parameters" value, or setRequestWithoutInput is called and then setParameters. processRequest
 * then passes formDataId to QAHelper and wraps the outcome in an EditQaFormResponse with OK or
 * ERROR status.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts saved QA form data in edit mode
 *
 */
public class EditQaForm extends JsonSvcV2_InSessionSvc<EditQaForm.EditQaFormInput> {

    private static final Logger logger = LoggerFactory.getLogger(EditQaForm.class);
    HttpServletRequest httpRequest = null;
    
    @Override
    public String[] withSecurityKeys() {
        return new String[]{"QA_TRACK", "QA_REMOVE", "QA_REPLACE"};
    }

    /**
     * Keeps the request and parses the JSON held in the request parameter named "parameters" into
     * an EditQaFormInput.
     */
    public void setRequest(HttpServletRequest httpr) throws TpfException {
        httpRequest = httpr;
        doLoadFromJsonParm(httpr, "parameters", EditQaFormInput.class);
    }

    /**
     * Binds the session but reads no input, so setParameters must be called before processRequest,
     * which dereferences the input.
     */
    public void setRequestWithoutInput(HttpServletRequest httpr) throws TpfException {
        httpRequest = httpr;
        setHttpSession(httpr.getSession(), false);
    }

    public void setParameters(EditQaFormInput input) {
        this.setInput(input);
    }


    public Object processRequest() throws TechException {
        EditQaFormInput input = (EditQaFormInput) getInput();
        EditQaFormResponse resp = new EditQaFormResponse();
        final String formDataId = input.formDataId;
        // Any failure is reported to the error tracker and returned as an ERROR reply carrying
        // e.toString(), so no exception escapes from the edit step.
        try {
            QAHelper.setQaFormDataInEditMode(getUser(), getLContext(), formDataId);
            resp.setup(OutputReply.Status.OK, 0);
        } catch (Exception e) {
            QmErrorTracker.notifyError(e, "Error editing QA Form: ", getLContext());
            resp.setup(OutputReply.Status.ERROR, 0, e.toString());
        }
        return resp;
    }


    public static class EditQaFormInput implements Serializable {
        public String formDataId;
    }

    public static class EditQaFormResponse extends OutputReply implements Serializable {
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    };
}
