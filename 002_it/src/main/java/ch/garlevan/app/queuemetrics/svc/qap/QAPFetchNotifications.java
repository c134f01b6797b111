/*
 * Builds the agent panel's notification list from two sources and returns it sorted newest first.
 * If the user holds the TASKS key, getTasks turns up to ten of today's open tasks into
 * AgentMessage entries. getMessages then adds the broadcast messages for the queues named in the
 * input. Input comes either from setRequest, which parses the "parameters" JSON, or from
 * setRequestWithoutInput followed by setParameters. Any exception gives an ERROR reply whose text
 * comes from errorAsMessage.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentMessage;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPFetchNotifications extends JsonSvcV2_InSessionSvc<QAPFetchNotifications.QAPFetchNotificationsInput> {
    
    private static final Logger logger = LoggerFactory
            .getLogger(QAPFetchNotifications.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPFetchNotificationsInput.class);
    }

    /**
     * Binds the session without parsing request parameters, so setParameters must supply the input
     * before processRequest runs.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        setHttpSession(request.getSession(), false);
    }
    
    protected void setParameters(QAPFetchNotificationsInput userPreferencesInput) {
        setInput(userPreferencesInput);
    }    

    public Object processRequest() throws TechException {

        QAPFetchNotificationsInput input = (QAPFetchNotificationsInput) getInput();
        QAPFetchNotificationsResponse output = new QAPFetchNotificationsResponse();

        try {

            output.setup(OutputReply.Status.OK, 0);
            
            // The list is passed to getMessages unchanged; if the JSON omits knownQueues, it stays
            // null.
            List<String> queues = input.knownQueues;
            
            List<AgentMessage> messages = new ArrayList<AgentMessage>();

            // Only users holding the TASKS key get task entries; everyone gets broadcast messages.
            if( getUser().hasKey("TASKS")) {
                List<AgentMessage> t = getTasks();
                messages.addAll(t);
            }
            
            List<AgentMessage> m = getMessages(queues);
            messages.addAll(m);			
			

            // Sort by date, newest first
            Collections.sort(messages, new Comparator<AgentMessage>() {

                @Override
                public int compare(AgentMessage o1, AgentMessage o2) {
                    // createdOn holds seconds (see getTasks). Subtracting o1 from o2 puts the
                    // newer entry first: with createdOn values 100 and 200, compare(the 100 entry,
                    // the 200 entry) returns 100, so the 200 entry sorts ahead.
                    int n1 = o2.createdOn - o1.createdOn;
                    return n1;
                }

            });

            // Replaces the empty default only on success; on failure the reply keeps the empty
            // list.
            output.notifications = messages;

        } catch (Exception e) {
            String msg = QmErrorTracker.errorAsMessage(this.getDecoder(),"qap_fetch_notifications_error", e);
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR, 0, msg);
        } 

        return output;
    }

    public static class QAPFetchNotificationsInput implements Serializable {
        /**
         * Queue names sent by the client and forwarded to fetchAgentMessages.
         */
        public List<String> knownQueues;
    }

    public static class QAPFetchNotificationsResponse extends OutputReply
            implements Serializable {

        public List<AgentMessage> notifications = Collections.emptyList();

        public void setup(Status st, int rt, String msg) {
            status = st;
            runTimeMs = rt;
            message = msg;
            srvTime = System.currentTimeMillis();
        }
    }
    
    private List<AgentMessage> getTasks() throws TechException {

		// Unlike the memo filter, this one matches only the recipient. The LIMIT 0,10 clause is
		// carried inside the filter text, capping the result at ten tasks.
		String sql = "to_user = " + getUser().getNumericUserId() + " AND task_status IN ("+0+") AND (DATE(sys_dt_creazione) = CURDATE() OR DATE(valid_from) = CURDATE()) LIMIT 0,10";
		
		List<AgentMessage> messages = new ArrayList<AgentMessage>();
		BasicTask[] tasks = TaskFactory.loadTasks(this.getConnection(), this.getDecoder(), this.getUser(), sql);
		for (BasicTask basicTask : tasks) {
			// The creation time is divided from milliseconds into whole seconds and cast to int,
			// which is the unit the comparator subtracts; for example, 5,000 ms becomes 5.
			AgentMessage m = AgentMessage.buildTsk(basicTask.getTypeString(), (int)(basicTask.getCreatedOn().getTime() / 1000), basicTask.getMessageForIcon(), basicTask.getTaskId());
			messages.add(m);
		}
		
		return messages;
	}
    
    private List<AgentMessage> getMessages(List<String>knownQueues) throws TechException {
		// A new BroadcastMessages is built on this request's connection for each call.
		BroadcastMessages messaging = new BroadcastMessages(getConnection());
		List<AgentMessage> messages = messaging.fetchAgentMessages(getUser(), knownQueues);
		return messages;
	} 
    
}
