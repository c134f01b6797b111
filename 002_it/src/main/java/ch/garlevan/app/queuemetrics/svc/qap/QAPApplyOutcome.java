/*
 * Records the outcome an agent chose for a call. The outcome is sent to the agent-page PBX console
 * through callOutcome and, when the input names an AMO id, is also registered with an
 * AssistedManualOutboundManager. setRequest parses "parameters" into a QAPApplyOutcomeInput, and
 * setRequestWithoutInput only keeps the request and binds its session. Access is tied to the AGENT
 * security key. A failure in either step becomes an ERROR reply with a message built from a
 * localized key and the exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPApplyOutcome extends JsonSvcV2_InSessionSvc<QAPApplyOutcome.QAPApplyOutcomeInput> {

	private static final transient Logger logger = LoggerFactory.getLogger( QAPApplyOutcome.class );
	HttpServletRequest httpRequest = null;

	public String[] withSecurityKeys() {
		return new String[] {"AGENT"};
	}
	
	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", QAPApplyOutcomeInput.class );		
	}
	
	/** See abstract class */
	protected void setRequestWithoutInput( HttpServletRequest r ) throws TpfException {
		// Under the servlet API, getSession() with no argument creates a session when the request
		// has none.
		httpRequest = r; 
		setHttpSession( r.getSession(), false );
	}

	/** Automatically called by the JsonSvcV2 */
	protected void setParameters(QAPApplyOutcomeInput in) {
		this.setInput(in);
	}

	
	/**
	 * Process inputs, depending on what we got.
	 * @throws TechException 
	 */
	public Object processRequest() throws TechException {
		QAPApplyOutcomeInput input = (QAPApplyOutcomeInput) getInput();
		QAPApplyOutcomeResponse out = new QAPApplyOutcomeResponse();
		
		// Read before the try block; this value decides whether the manager step runs after the
		// PBX call.
		String amo = input.amoId;
		
		try {
			out.setup(Status.OK, 0);
			
			logger.info("Agent: {} is setting status '{}' for interaction {}", input.agent, input.outcome, input.uniqueId );
			PBXConsole pc = getPbxConsole();
			// The PBX call comes first, so if it throws, the manager step is skipped and nothing
			// is registered for the AMO id.
			pc.callOutcome( new PServer(input.server), new PUnqId(input.uniqueId), new POutcome(input.outcome) );
			
			// Only a non-empty AMO id reaches the manager; with the default "" the request ends
			// after the PBX call.
			if ( Str.notEmpty(amo) ) {
				// A new manager is built on each request for the session user and is given the
				// outcome string exactly as it was sent to the PBX.
				AssistedManualOutboundManager manager = AssistedManualOutboundManager.buildWithSyslog( getUser() ); 
				manager.outcomeRegistered( getConnection(), getUser(), amo, input.outcome );
			}
			
		} catch( Exception e ) {
			String err = QmErrorTracker.errorAsMessage( getDecoder() , "qap_apply_outcome_error", e);
			QmErrorTracker.notifyError(e, this.getLContext());
			out.setup(Status.ERROR, 0, err);
		}
		return out;
	}

	/**
	 * Input to this service
	 */
	public static class QAPApplyOutcomeInput implements Serializable {
		public String agent = "";
		public String server = "";
		public String uniqueId = "";
		public String outcome = "";
		
		/**
		 * Optional; left as "" when the client sends none, which skips the manager step.
		 */
		public String amoId = "";
		
	}

	
	public static class QAPApplyOutcomeResponse extends OutputReply implements Serializable {
		
		public void setup( Status s, int execMsecs, String message ) {
			this.status = 	s;
			this.runTimeMs= execMsecs;
			this.message= 	message;
			this.srvTime= 	System.currentTimeMillis();
		}

	}
	
	
	
	
	/**
	 * Builds a new console on each call from the session user, the properties and the connection,
	 * with the AGENT page selector.
	 */
	public PBXConsole getPbxConsole() throws TechException {
		return PlatformFactory.getPbxConsole( this.getUser(),  this.getProps() , this.getConnection() , PlatformFactory.Page.AGENT );
	}
	
}
