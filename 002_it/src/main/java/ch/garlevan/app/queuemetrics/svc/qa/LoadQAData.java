/*
 * Loads the QA forms a user may fill in for one call and returns each one after running it through
 * UpdateQAForm. processRequest first checks that the user holds QA_TRACK or TASKS. It then stores
 * the call id in the request context under a QAE_ key, and does the same for a form id and a
 * saved-data id when they are valid, all before the helpers run. The selectable forms are ordered
 * with the preferred form first. Each one is passed through UpdateQAForm.doRunExternal after the
 * call details are set up, and the results become the response's forms list.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadQAData extends JsonSvcV2_InSessionSvc<LoadQAData.LoadQADataInput> {

    private static final Logger logger = LoggerFactory.getLogger(LoadQAData.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        // a logon is enough here: processRequest lets in either QA_TRACK or TASKS
        return new String[]{};
    }

    /**
     * Keeps the request and parses the JSON in the "parameters" request value into a
     * LoadQADataInput.
     */
    public void setRequest(HttpServletRequest httpr) throws TpfException {
        httpRequest = httpr;
        doLoadFromJsonParm(httpr, "parameters", LoadQADataInput.class);
    }

    /**
     * Binds the session without reading input; setParameters has to supply it before
     * processRequest, which reads input fields straight away.
     */
    public void setRequestWithoutInput(HttpServletRequest httpr) throws TpfException {
        httpRequest = httpr;
        setHttpSession(httpr.getSession(), false);
    }

    public void setParameters(LoadQADataInput input) {
        this.setInput(input);
    }

    public Object processRequest() throws TechException {
        LoadQADataInput input = (LoadQADataInput) getInput();
        LoadQADataResponse resp = new LoadQADataResponse();

        ClassRunnerLite crl = new ClassRunnerLite();
        crl.init(httpRequest, getServletContext(), getConnection());

        // we can access if we have either key
        if (!getUser().hasKey("QA_TRACK")
                && !getUser().hasKey("TASKS")) {
            // Without either key the reply is an ERROR with this message and an empty forms list,
            // and no form lookup is made.
            String msg = "Missing Key: QA_TRACK or TASKS";
            logger.error(msg);
            resp.setup(OutputReply.Status.ERROR, 0, msg);
        } else {
            try {

                // The call id goes into the context before the selectable forms are looked up.
                getLContext().putS("QAE_astclid", input.callId);
                List<QAForm> allForms = QAHelper.getSelectableFormsForUser(input.callId, getUser(), getLContext(), getConnection());

                // A form id is stored only if it is non-null, non-empty and converts through
                // U.cint to a positive number. For "0" or "" the QAE_formId key is not written
                // here, so the sort below reads whatever that key already holds.
                if (input.formId != null && input.formId.length() > 0 && U.cint(input.formId) > 0) {
                    getLContext().putS("QAE_formId", input.formId);
                }

                // The saved-data id follows the same positive-number rule before it is stored
                // under QAE_loadById.
                if (input.qaFormDataId != null && input.qaFormDataId.length() > 0 && U.cint(input.qaFormDataId) > 0) {
                    getLContext().putS("QAE_loadById", input.qaFormDataId);
                }

                // The preferred id is read back from the context rather than from input.formId;
                // for example, forms 3, 5, 7 with QAE_formId 5 come out as 5, 3, 7.
                resp.forms = sortByPreferredForm(allForms, getLContext().getI("QAE_formId"));

                // Each form is replaced by the result of doRunExternal. The call details are set
                // up again for every form, and any null agent, tstEnter, queue, caller or
                // statusCode is passed as an empty string.
                resp.forms = resp.forms.stream().map((form) -> {
                    try {
                        // re-load data about the call
                        QAUtils.setupQACallInfo(Optional.ofNullable(input.agent).orElse(""),
                                Optional.ofNullable(input.tstEnter).orElse(""),
                                Optional.ofNullable(input.queue).orElse(""),
                                Optional.ofNullable(input.caller).orElse(""),
                                Optional.ofNullable(input.statusCode).orElse(""),
                                getLContext(), getConnection());

                        UpdateQAForm.UpdateQAFormInput sampleInput = new UpdateQAForm.UpdateQAFormInput();
                        sampleInput.form = form;
                        sampleInput.callIdWithServerInfo = input.callId;
                        return UpdateQAForm.doRunExternal(sampleInput, getLContext(), getDecoder(), getUser(), getConnection());
                    } catch (Exception e) {
                        // A form that fails is reported and returned unchanged, so the list still
                        // has one entry per selectable form.
                        QmErrorTracker.notifyError(e, "Error loading QA Form: ", getLContext());
                        resp.setup(OutputReply.Status.ERROR, 0, e.toString());
                        return form;
                    }
                }).collect(Collectors.toList());

                resp.setup(OutputReply.Status.OK, 0);
                // Runs only after every form has been mapped; an exception in the outer try skips
                // it.
                getLContext().eliminaPrefisso("QAENV_");

            } catch (Exception e) {
                // Failures outside the per-form step, such as in the form lookup, end with an
                // ERROR reply whose message is the exception text. forms keeps whatever was
                // assigned before the failure, which is the empty list if the lookup itself
                // failed.
                String msg = e.toString();
                QmErrorTracker.notifyError(e, getLContext());
                resp.setup(OutputReply.Status.ERROR, 0, msg);
            }
        }

        return resp;
    }

    /**
     * Builds a new list in two passes that keep the original order. The first pass takes forms
     * whose id converts through U.cint to preferredForm, and the second takes all the others.
     * Several forms sharing the preferred id all go first, and the input list is not changed.
     */
    private List<QAForm> sortByPreferredForm(List<QAForm> allForms, int preferredForm){
        // the preferred form goes first, the others keep their order
        List<QAForm> preferredForms = allForms.stream().filter(s -> U.cint(s.getFormId()) == preferredForm).collect(Collectors.toList());
        List<QAForm> notPreferred = allForms.stream().filter(s -> U.cint(s.getFormId()) != preferredForm).collect(Collectors.toList());

        List<QAForm> allOfThem = new ArrayList<>();
        allOfThem.addAll(preferredForms);
        allOfThem.addAll(notPreferred);

        return allOfThem;
    }

    /**
     * callId feeds the context, the form lookup and each form's callIdWithServerInfo; any null
     * call detail field is sent to setupQACallInfo as an empty string.
     */
    public static class LoadQADataInput implements Serializable {
        public String callId;
        public String agent;
        public String tstEnter;
        public String queue;
        public String caller;
        public String statusCode;
        public String formId;   // optional - we use this to LOAD a particular FORM
        public String qaFormDataId; // optional - we use this to LOAD a particular SAVED FORM DATA
    }

    public static class LoadQADataResponse extends OutputReply implements Serializable {
        /**
         * Starts as an empty list, so a reply refused for missing keys still has a non-null forms
         * list.
         */
        public List<QAForm> forms = new ArrayList<>();

        /**
         * Fills in status, runtime and message, and stamps srvTime with the current epoch
         * milliseconds.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
