/*
 * Builds the message list for the agent screen by merging the user's pending tasks with broadcast
 * messages and sorting them newest first. doRun sets oU, oDec and conn before calling perform, so
 * every helper here depends on them. The returned list is then serialized to JSON by that caller.
 * Tasks are only loaded when the user holds the TASKS key.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentMessage;

import com.fasterxml.jackson.core.type.TypeReference;

import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvcAgentMessages extends BaseJsonService {

	static final Logger logger = LoggerFactory.getLogger( SvcAgentMessages.class );
	
	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public Object perform() throws TechException {

		// The "qj" parameter is a JSON array of queue names. When it is missing, or fails to
		// decode, getJson logs the problem and gives an empty list instead of null.
		List<String> queueWhiteList = (List<String>) getJson("qj", (TypeReference) new TypeReference<List<String>>() {});
			
		List<AgentMessage> retval = new ArrayList<>();
		
		if ( oU.hasKey("TASKS")) {
			List<AgentMessage> tmpTasks = getTasks();
			retval.addAll(tmpTasks);
		}
		
		List<AgentMessage> tmpMsgs = getMessages( queueWhiteList );
		retval.addAll(tmpMsgs);
		
		// Sorts in descending createdOn order. For example, with items created at 100 and 200,
		// compare(100-item, 200-item) gives 200 - 100 = 100, which is positive, so the 200 item
		// comes first.
		Collections.sort(retval, new Comparator<AgentMessage>() {
			@Override
			public int compare(AgentMessage o1, AgentMessage o2) {
				return  (o2).createdOn -  (o1).createdOn;
			}
		
		});
			
		return retval;
	}

	
	/**
	 * Returns pending tasks created in the last 3 hours for the logged-in user (max 10)
	 */
	private List<AgentMessage> getTasks() throws TechException {

		// Selects tasks sent to this numeric user id that have status 0 and were created within
		// the last three hours, limited to 10 rows.
		String where = 
				"to_user = " + oU.getNumericUserId() +
				" AND task_status IN ( " + 0 + ") " + 
				" AND sys_dt_creazione > DATE_SUB( NOW(), INTERVAL 3 HOUR ) " + 
				" LIMIT 0,10 ";

		BasicTask[] t = TaskFactory.loadTasks(conn, oDec, oU, where);
		
		List<AgentMessage> retval = new ArrayList<>();
					
		for (BasicTask tx : t ) {
			// getCreatedOn() is in milliseconds and is divided by 1000 to store whole seconds, so
			// 5,999 ms becomes 5.
			retval.add(
					AgentMessage.buildTsk( tx.getTypeString(), (int)( tx.getCreatedOn().getTime() / 1000 )
							, tx.getMessageForIcon(), tx.getTaskId())
						);
			
		}
		
		return retval;
	}


	/**
	 * Returns any message scheduled for the logged-in user
	 */
	private List<AgentMessage> getMessages(List<String> queueWhiteList) throws TechException {
		BroadcastMessages bm = new BroadcastMessages( conn );
		return bm.fetchAgentMessages(oU, queueWhiteList);
	}

}
