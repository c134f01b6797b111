/*
 * Adds or removes a feature code on a call through the agent-page PBX console, choosing the
 * operation from the one-letter action in the JSON input. setRequest parses "parameters" into a
 * QAPApplyFeatureInput, and setRequestWithoutInput only keeps the request and binds its session.
 * The server, the unique id, and the feature with its text are wrapped in the platform's parameter
 * types and passed to addFeatureCode or removeFeatureCode. Any other action, or a failure from the
 * console, produces an ERROR reply whose message is built from a localized key and the exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPApplyFeature extends JsonSvcV2_InSessionSvc<QAPApplyFeature.QAPApplyFeatureInput> {

	private static final transient Logger logger = LoggerFactory.getLogger( QAPApplyFeature.class );
	HttpServletRequest httpRequest = null;

	public String[] withSecurityKeys() {
		return new String[] {""};
	}
	
	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", QAPApplyFeatureInput.class );		
	}
	
	/** See abstract class */
	protected void setRequestWithoutInput( HttpServletRequest r ) throws TpfException {
		// Under the servlet API, getSession() with no argument creates a session when the request
		// has none.
		httpRequest = r; 
		setHttpSession( r.getSession(), false );
	}

	/** Automatically called by the JsonSvcV2 */
	protected void setParameters(QAPApplyFeatureInput in) {
		this.setInput(in);
	}

	
	/**
	 * Process inputs, depending on what we got.
	 * @throws TechException 
	 */
	public Object processRequest() throws TechException {
		QAPApplyFeatureInput input = (QAPApplyFeatureInput) getInput();
		QAPApplyFeatureResponse out = new QAPApplyFeatureResponse();
		// The console is built before the try block, so a TechException raised here goes to the
		// caller instead of becoming an ERROR reply.
		PBXConsole pc = getPbxConsole();
		try {
			out.setup(Status.OK, 0);
			
			
			// Matching is case-insensitive: "a" or "A" adds and "r" or "R" removes, while "" or
			// "add" falls through to the exception below.
			if (input.action.compareToIgnoreCase("A") == 0) {
				logger.info("Setting featureCode " + input.feature + " for call " + input.uniqueId);
				pc.addFeatureCode(new PServer(input.server), new PUnqId(input.uniqueId), new PCallFtr(input.feature, input.text));
			} else
			if (input.action.compareToIgnoreCase("R") == 0) {
				logger.info("Removing featureCode " + input.feature + " for call " + input.uniqueId);
				pc.removeFeatureCode(new PServer(input.server), new PUnqId(input.uniqueId), new PCallFtr(input.feature, input.text));
			} else {
				// Thrown inside the try block, so an unknown action takes the same error path as a
				// console failure and returns an ERROR reply.
				throw new TechException("Unhandled feature code action for SvcDoFeature service");
			}
			
		} catch( Exception e ) {
			String err = QmErrorTracker.errorAsMessage( getDecoder() , "qap_apply_feature_error", e);
			QmErrorTracker.notifyError(e, this.getLContext());
			out.setup(Status.ERROR, 0, err);
		}
		return out;
	}

	/**
	 * Input to this service
	 */
	public static class QAPApplyFeatureInput implements Serializable {
		/**
		 * Expected to hold "A" or "R"; processRequest rejects the empty default.
		 */
		public String action = "";
		public String server = "";
		public String uniqueId = "";
		public String feature = "";
		/**
		 * Passed together with feature into PCallFtr for both the add and the remove.
		 */
		public String text = "";
		
	}

	
	public static class QAPApplyFeatureResponse extends OutputReply implements Serializable {
		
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
