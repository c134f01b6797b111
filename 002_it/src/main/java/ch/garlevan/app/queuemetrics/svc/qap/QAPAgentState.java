/*
 * Answers an agent page's polling request with the agent's current state, sending the full state
 * only when the tracker reports that it changed. processRequest builds an AgentStateTracker, loads
 * agent data, computes a full AgentState and asks the tracker whether it was updated. A changed
 * state is saved and then decorated using the connection and the agent-page PBX console. An
 * unchanged one is replaced by a bare AgentState with stateUpdated set to false. The duration of
 * each phase is logged, and access is tied to the AGENT security key.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.ActivePollingReq;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentState;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.AgentStateTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentState extends JsonSvcV2_InSessionSvc<ActivePollingReq> {


	private static final transient Logger logger = LoggerFactory.getLogger( QAPAgentState.class );
	HttpServletRequest httpRequest = null;

	/**
	 * A single static array returned to every caller of withSecurityKeys.
	 */
	static final String [] SECURITY_KEYS_QAP = new String[] { "AGENT" };

	public String[] withSecurityKeys() {
		return SECURITY_KEYS_QAP;
	}

	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", ActivePollingReq.class );		
	}

	public Object processRequest() throws TechException {
		ActivePollingReq input = (ActivePollingReq) getInput();
		QAPAgentStateResponse out = new QAPAgentStateResponse();

		out.setup(Status.OK, 0);

		AgentStateTracker ast = null;

		// Each tst value after tst0 is elapsed milliseconds since tst0, so phases are differences:
		// with tst1=5, tst2=40 and tst3=55 the log shows init 5, result 35 and undec 15.
		long tst0 = 0, tst1 = 0, tst2 = 0, tst3 = 0;
		
		tst0 = System.currentTimeMillis();
		
		try {

			ast = AgentStateTracker.build(getLContext(), getProps(), getUser(), getDecoder() );
			tst1 = System.currentTimeMillis() - tst0;
			ast.loadAgentData(getConnection(), "?", false);
			tst2 = System.currentTimeMillis() - tst0;


			// Computing a new agent state
			AgentState as = ast.createFullResponseForAgentState();
			tst3 = System.currentTimeMillis() - tst0;
			
			// Only a changed state is saved and decorated, so an unchanged poll never builds a PBX
			// console.
			if (ast.agentStateUpdated( as )) {
				ast.saveAgentStateInContext(as);
				out.agentState = ast.decorateAgentState( as, getConnection(), getPbxConsole());
				long tst4 = System.currentTimeMillis() - tst0;
				logger.warn("Pushing new agent state to {} - init {} result {}  undec {} dec {}",
						new Object[] { getUser().getLogin(), tst1, tst2 - tst1, tst3 - tst2, tst4 - tst3 });

			} else {
				// Only flag that nothing changed
				AgentState tiny = new AgentState();
				tiny.stateUpdated = false;
				logger.info("Skipping agent state  {} - init {} result {}  undec {} ",
						new Object[] { getUser().getLogin(), tst1, tst2 - tst1, tst3 - tst2 });
				out.agentState =  tiny;
			}
			// Set on both branches in whole seconds since the epoch, cast to int, so the client
			// gets the server time even when nothing changed.
			out.agentState.currentServerTst = (int)(System.currentTimeMillis()/1000);

		} catch (Exception e) {
			// The failing input is appended to the notification text through ActivePollingReq's
			// string form; agentState is left as it was when the exception hit.
			String err = getDecoder().k("qap_agent_status_error");
			out.setup(Status.ERROR, 0, err);
			QmErrorTracker.notifyError(e, 
					"Crashed computing agent state " + input, 
					getLContext()) ;
		}
		return out;
	}

	public static class QAPAgentStateResponse extends OutputReply implements Serializable {
		/**
		 * Null until processRequest assigns it; an exception before that returns an ERROR reply
		 * with no agentState.
		 */
		public AgentState agentState;

		public void setup( Status s, int execMsecs, String message ) {
			this.status = 	s;
			this.runTimeMs= execMsecs;
			this.message= 	message;
			this.srvTime= 	System.currentTimeMillis();
		}
	}
	
	
	public PBXConsole getPbxConsole() throws TechException {
		return PlatformFactory.getPbxConsole( this.getUser(),  this.getProps() , this.getConnection() , PlatformFactory.Page.AGENT );
	}


}
