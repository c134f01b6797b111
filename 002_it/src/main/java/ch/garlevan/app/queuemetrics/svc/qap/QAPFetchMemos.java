/*
 * Returns the logged-in user's tasks as a list of memos inside a reply whose status is OK or
 * ERROR. setRequest stores the request and passes the "parameters" request value and the empty
 * input class to doLoadFromJsonParm. processRequest then builds a filter from the user's numeric
 * id, loads the matching tasks through TaskFactory and adds each one to the memos list. If loading
 * fails, the reply becomes ERROR with a decoded message, and memos keeps whatever it held when the
 * failure happened.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.RecallTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPFetchMemos extends JsonSvcV2_InSessionSvc<QAPFetchMemos.QAPFetchMemosInput> {
    
    private static final Logger logger = LoggerFactory
            .getLogger(QAPFetchMemos.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPFetchMemosInput.class);
    }

    public Object processRequest() throws TechException {

        QAPFetchMemosInput input = (QAPFetchMemosInput) getInput();
        QAPFetchMemosResponse output = new QAPFetchMemosResponse();

        try {

            // The reply is marked OK before any work, so the success path needs no further setup;
            // the catch block overwrites it with ERROR.
            output.setup(OutputReply.Status.OK, 0);
            
            // SQL AND binds tighter than OR, so a row matches when the user is the recipient or
            // the creator and, in addition, either expires_on is still in the future, or its
            // status is in the list and it was created or becomes valid today. The numeric id is
            // written into the text as a quoted literal.
            String sql = "(to_user = '" + this.getUser().getNumericUserId() +"' OR sys_user_creazione = '" + this.getUser().getNumericUserId() + "') AND (expires_on > CURRENT_TIMESTAMP OR task_status IN ("+0+") AND (DATE(sys_dt_creazione) = CURDATE() OR DATE(valid_from) = CURDATE()))";
            BasicTask[] tasks = TaskFactory.loadTasks(this.getConnection(), this.getDecoder(), this.getUser(), sql);
            
            // Replaces the shared empty default list with a mutable one, because the default from
            // Collections.emptyList rejects add.
            output.memos = new ArrayList<>();
            for (BasicTask basicTask : tasks) {
            	// Both branches add the same object. The cast for type 105 only checks that the
            	// object is a RecallTask, and a failed cast is caught below and turns the reply
            	// into ERROR.
            	switch(basicTask.getTypeId()) {
            	
                	case 105:
                		output.memos.add((RecallTask)basicTask);
                		break;
                	default:
                		output.memos.add(basicTask);
            			
                }
            }

        } catch (Exception e) {
            // The message is looked up by key through the decoder, and the exception is reported
            // to QmErrorTracker with the current context.
            String msg = this.getDecoder().k("qap_agent_notifications_error");
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR, 0, msg);
        } 

        return output;
    }

    public static class QAPFetchMemosInput implements Serializable {

    }

    public static class QAPFetchMemosResponse extends OutputReply
            implements Serializable {

        /**
         * Defaults to an empty list, so a reply that fails before the loop still carries an empty
         * list rather than null.
         */
        public List<BasicTask> memos = Collections.emptyList();

        /**
         * Sets the status, run time and message, and stamps srvTime with the current time in
         * milliseconds.
         */
        public void setup(Status st, int rt, String msg) {
            status = st;
            runTimeMs = rt;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
}
