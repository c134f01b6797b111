/*
 * Loads one case, with its transactions, by the external reference given in the input, and returns
 * it in a reply whose status is OK or ERROR. Input is either parsed from the "parameters" JSON by
 * setRequest or supplied by setRequestWithoutInput followed by setParameters. A failure reports
 * the exception and gives an ERROR reply built by errorAsMessage.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.Case;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Cases;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a case, with its transactions, by its external reference.
 */

public class QAPLoadCase extends JsonSvcV2_InSessionSvc<QAPLoadCase.QAPLoadCaseInput> {

    private static final Logger logger = LoggerFactory
            .getLogger(QAPLoadCase.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPLoadCaseInput.class);
    }

    /**
     * Binds the session only; the input must then come from setParameters before processRequest is
     * called.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        setHttpSession(request.getSession(), false);
    }

    protected void setParameters(QAPLoadCaseInput userPreferencesInput) {
        setInput(userPreferencesInput);
    }    
    
    public Object processRequest() throws TechException {

        QAPLoadCaseInput input = (QAPLoadCaseInput) getInput();
        QAPLoadCaseResponse output = new QAPLoadCaseResponse();

        try {

            output.setup(OutputReply.Status.OK, 0);
            
            // external_ref defaults to an empty string when the input leaves it out, and it is
            // passed to Cases unchanged.
            output.c = Cases.loadCaseWithTransactions(getConnection(), input.external_ref);

        } catch (Exception e) {
            // errorAsMessage builds the reply text from the decoder, the qap_search_cases_error
            // key and the exception.
            String msg = QmErrorTracker.errorAsMessage(this.getDecoder(),"qap_search_cases_error", e);
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR, 0, msg);
        } 

        return output;
    }

    public static class QAPLoadCaseInput implements Serializable {
        public String external_ref = "";
    }

    public static class QAPLoadCaseResponse extends OutputReply
            implements Serializable {

        /**
         * Stays null when loading fails.
         */
        public Case c;

        public void setup(Status st, int rt, String msg) {
            this.status = st;
            this.runTimeMs = rt;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }


}
