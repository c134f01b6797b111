/*
 * Places an outbound call for an agent by passing the extension, server, queue and dialed number
 * from the JSON input to customDial on the agent-page PBX console. setRequest parses the
 * "parameters" argument into a QAPAgentDialoutInput, while setRequestWithoutInput only stores the
 * request and binds its session. The reply carries status only: OK when customDial returns
 * normally, or ERROR with a message derived from a localized key and the exception.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentDialout extends JsonSvcV2_InSessionSvc<QAPAgentDialout.QAPAgentDialoutInput> {

	private static final transient Logger logger = LoggerFactory.getLogger( QAPAgentDialout.class );
	HttpServletRequest httpRequest = null;

	public String[] withSecurityKeys() {
		return new String[] {""};
	}
	
	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", QAPAgentDialoutInput.class );		
	}
	
	/** See abstract class */
	protected void setRequestWithoutInput( HttpServletRequest r ) throws TpfException {
		httpRequest = r; 
		// Under the servlet API, getSession() with no argument creates a session when the request
		// has none.
		setHttpSession( r.getSession(), false );
	}

	/** Automatically called by the JsonSvcV2 */
	protected void setParameters(QAPAgentDialoutInput in) {
		this.setInput(in);
	}

	
	/**
	 * Process inputs, depending on what we got.
	 * @throws TechException 
	 */
	public Object processRequest() throws TechException {
		QAPAgentDialoutInput input = (QAPAgentDialoutInput) getInput();
		QAPAgentDialoutResponse out = new QAPAgentDialoutResponse();

		try {
			out.setup(Status.OK, 0);

			logger.info("Dialing out number {}  on campaign {}", input.number, input.queue);
			
			PBXConsole pc = getPbxConsole();
			// The dialed number is wrapped as a PExtension, the same type used for the agent's own
			// extension.
			pc.customDial( new PExtension(input.extension), new PServer(input.server), new PQueue(input.queue), new PExtension(input.number));
			
			
			
		} catch (Exception e) {
			// errorAsMessage receives both the localized key and the exception, and the result
			// becomes the reply message.
			String err = QmErrorTracker.errorAsMessage( getDecoder() , "qap_agent_dialout_error", e);
			QmErrorTracker.notifyError(e, this.getLContext()) ;
			out.setup(Status.ERROR, 0, err);
		}
		return out;
	}

	/**
	 * Input to this service
	 */
	public static class QAPAgentDialoutInput implements Serializable {
		/**
		 * Every field starts as an empty string, so a field not set from the JSON reaches the PBX
		 * wrappers as "" rather than null.
		 */
		public String extension = "";
		public String queue = "";
		public String number = "";
		public String server = "";
		
	}

	public static class QAPAgentDialoutResponse extends OutputReply implements Serializable {
		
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
