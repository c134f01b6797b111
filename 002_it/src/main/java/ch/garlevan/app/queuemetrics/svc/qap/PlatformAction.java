/*
 * Receives a JSON PBX command from an in-session request and forwards it to QmPbxActionsService as
 * a QmPbxActionVector. setRequest stores the servlet request and parses the "parameters" argument
 * into a Rt3PBXCommand, which processRequest reads back through getInput, so setRequest must run
 * first. Queue names arrive as one pipe-separated string and are deduplicated before being passed
 * on. A join or remove is rewritten to login or logout when the agent's PBX console supports agent
 * login but not member adding. The service's answer is returned inside a PlatformActionResponse,
 * and any exception is reported and turned into an ERROR status with a localized message.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3PBXCommand;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.app.queuemetrics.xmlrpc.services.QmPbxActionsService;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformAction extends JsonSvcV2_InSessionSvc<Rt3PBXCommand> {

	private static final transient Logger logger = LoggerFactory.getLogger(PlatformAction.class);
	/**
	 * Kept by setRequest so that processRequest can hand the original request to
	 * QmPbxActionsService.init.
	 */
	HttpServletRequest httpRequest = null;



	public String[] withSecurityKeys() {
		return new String[] {""};
	}
	

	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", Rt3PBXCommand.class );		
	}
	

	public Object processRequest() throws TechException {
		Rt3PBXCommand input = (Rt3PBXCommand)getInput();
		PlatformActionResponse out = new PlatformActionResponse();

		try {
			
			// Status starts as OK; only the catch block replaces it with ERROR, so a run that
			// reaches the return without an exception stays OK.
			out.setup(Status.OK, 0);

			QmPbxActionsService ser = new QmPbxActionsService();
			LProperties prp = FA.props( this.getServletContext() );
			ser.init(getConnection(), prp, httpRequest, this.getServletContext());

			QmPbxActionVector in = new QmPbxActionVector();
			in.setAgent( input.agentCode );
			in.setServer( input.server ) ;
			in.setExtension( input.agentExtension );
			in.setPause( input.pause );
			in.setCallid( input.call);
			in.setTargetext( input.localExtension );
			in.setSpyMode( PBXConsole.SpyMode.getSpyModeFromString( input.monitorMode ));
			in.setOptValues( input.optValues );

			ArrayList<String> joinedQueueList = new ArrayList<String>();
			String pbxAction = input.action;
			// The pipe is escaped because split takes a regex; skipping repeats keeps first-seen
			// order, so "q1|q2|q1" becomes [q1, q2].
			for( String queue: input.queue.split("\\|") ) {
				if (!joinedQueueList.contains(queue)) {
					joinedQueueList.add(queue);
				}			
			}
			in.setQueues(joinedQueueList);



			// The match is case-insensitive, so "Join" is also rewritten; each check builds its
			// own PBX console through isActuallyALogon.
			if (pbxAction.equalsIgnoreCase("join") && isActuallyALogon( getConnection(), getUser(), getProps())) {
				pbxAction = "login";
			}
			
			if (pbxAction.equalsIgnoreCase("remove") && isActuallyALogon( getConnection(), getUser(), getProps()) ) {
				pbxAction = "logout";
			}
			
			in.setAction( pbxAction );

			logger.warn("Performing " + in.toString());

			QmPbxActionVector inOut = ser.process(in);

			logger.warn("Response: " + inOut.toString());
			// The client receives the vector returned by the service, not the one built above.
			out.actionVector = inOut;

		} catch( Exception e ) {
			String err = getDecoder().k("qap_platform_action_error");
			QmErrorTracker.notifyError(e, getLContext());
			out.setup(Status.ERROR, 0, err);
		}
		return out;
	}

	/**
	 * True only when ADDMEMBER is disabled and AGENTLOGIN is enabled on the console built for the
	 * agent page; any other combination leaves the action as sent.
	 */
	private static boolean isActuallyALogon(Connection conn, LUser user, LProperties props ) throws TechException {
		PBXConsole console = PlatformFactory.getPbxConsole(user, props, conn, PlatformFactory.Page.AGENT  );

		if (!console.isEnabled(Platform.PbxFeature.ADDMEMBER) && console.isEnabled(Platform.PbxFeature.AGENTLOGIN)) {
			return true;
		}
		return false;
	}


	public static class PlatformActionResponse extends OutputReply implements Serializable {
		/**
		 * Starts as an empty vector, so a reply that fails before the service call still carries
		 * an actionVector object.
		 */
		public QmPbxActionVector actionVector = new QmPbxActionVector();

		/**
		 * srvTime is stamped with the server clock on each call, so the ERROR setup in the catch
		 * block replaces the earlier OK timestamp.
		 */
		public void setup( Status s, int execMsecs, String message ) {
			this.status = 	s;
			this.runTimeMs= execMsecs;
			this.message= 	message;
			this.srvTime= 	System.currentTimeMillis();
		}
	}

}
