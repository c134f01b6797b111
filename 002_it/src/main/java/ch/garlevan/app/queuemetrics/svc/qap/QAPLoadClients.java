/*
 * Returns every client as loaded by Clients.loadAllClients, with no filtering; the input class has
 * no fields. Input and session can be set either through setRequest, which parses the "parameters"
 * JSON, or through setRequestWithoutInput followed by setParameters. On failure the reply is ERROR
 * with a decoded message and an empty client list.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.Client;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is used to load the client information. 
 */
public class QAPLoadClients extends JsonSvcV2_InSessionSvc<QAPLoadClients.QAPLoadClientsInput> {

    private static final Logger logger = LoggerFactory
            .getLogger(QAPLoadClients.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPLoadClientsInput.class);
    }

    /**
     * Binds the session only; setParameters must then supply the input before processRequest is
     * called.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        setHttpSession(request.getSession(), false);
    }

    protected void setParameters(QAPLoadClientsInput userPreferencesInput) {
        setInput(userPreferencesInput);
    }    
    
    public Object processRequest() throws TechException {

        QAPLoadClientsInput input = (QAPLoadClientsInput) getInput();
        QAPLoadClientsResponse output = new QAPLoadClientsResponse();

        try {

            output.setup(OutputReply.Status.OK, 0);
            
            // The whole result replaces the empty default in a single assignment, so a failure
            // leaves the list empty.
            output.clients = Clients.loadAllClients(getConnection());

        } catch (Exception e) {
            // The error text uses the qap_process_note_error key, the same key QAPProcessNote
            // uses.
            String msg = this.getDecoder().k("qap_process_note_error");
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return output;
    }

    public static class QAPLoadClientsInput implements Serializable {
    }

    public static class QAPLoadClientsResponse extends OutputReply
            implements Serializable {

        /**
         * Defaults to an empty list, so an ERROR reply still carries a list.
         */
        public List<Client> clients = Collections.emptyList();

        public void setup(Status st, int rt, String msg) {
            this.status = st;
            this.runTimeMs = rt;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }


}
