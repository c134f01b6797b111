/*
 * Removes a tag from a call recording. setRequest parses "parameters" into DeleteMarkerInput,
 * which holds the tag id and an optilock value. processRequest deletes the tag through
 * RecInfoTagHelper and logs the deletion with SysLog. withSecurityKeys declares
 * CALLMONITOR_ADDTAGS, while processRequest additionally tests CALLMONITOR_DELTAGS on the user
 * before touching anything.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.callListen.RecInfoTagHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteMarker extends JsonSvcV2_InSessionSvc<DeleteMarker.DeleteMarkerInput>{
	private static final Logger logger = LoggerFactory.getLogger(DeleteMarker.class);

	/**
	 * Both fields arrive as strings and are converted with U.cint. optilock is passed to deleteTag
	 * together with the id, and deleteTag can throw OptiLockException, which is handled below.
	 */
	public static class DeleteMarkerInput implements Serializable {
		public String	id;
		public String	optilock;
	}
	
	/**
	 * The result of the service. Standard output reply
	 */
	public static class DeleteMarkerResponse extends OutputReply implements Serializable  {
		
		public void setup (Status s, int time, String mess) {
			status = s;
			runTimeMs = time;
			message = mess;
			srvTime = System.currentTimeMillis();
		}
	}
	
	@Override
	public String[] withSecurityKeys() {
		String[] sk = {"CALLMONITOR_ADDTAGS"};
		return sk;
	}
	
	HttpServletRequest httpRequest = null;
	
	public void setRequest (HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", DeleteMarkerInput.class);
	}
	
	public Object processRequest() throws TechException {
		
		DeleteMarkerInput in = (DeleteMarkerInput) getInput();
		
		//	The response contains nothing. Just status and an error message
		DeleteMarkerResponse response = new DeleteMarkerResponse();
		
		//	First we need to check for the various auths
		if (getUser().hasKey("CALLMONITOR_DELTAGS")){
			//	ok go
			//	just call the helper
			RecInfoTagHelper helper = new RecInfoTagHelper();
			// init must come before deleteTag so the helper has the connection and user.
			helper.init(getConnection(), getUser());
			try {
				// The log entry written next uses the raw string id, not the converted int, and it
				// is written only when deleteTag returned without an exception.
				helper.deleteTag(U.cint(in.id), U.cint(in.optilock));
				
				SysLog syslog = new SysLog();
				syslog.init(getUser(), httpRequest, getServletContext());
				syslog.logRecordingTagDeletion(getConnection(), in.id);
				
				response.setup(OutputReply.Status.OK, 0);
			} catch (OptiLockException olfe) {
				//	We should not be here, but we are anyway!
				QmErrorTracker.notifyError(olfe, getLContext());
				String err = getDecoder().k("record_tags_errordelete");
				response.setup(OutputReply.Status.ERROR, 0, err);
			}
			
		} else {
			// Without the delete key the helper is never created, and the reply names the missing
			// key in plain English.
			response.setup(OutputReply.Status.ERROR, 0, "Missing Key: CALLMONITOR_DELTAGS");
		}
		
		return response;
	}
}
