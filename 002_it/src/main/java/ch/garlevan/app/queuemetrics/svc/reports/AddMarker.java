/*
 * Adds a tag (marker) to a call recording from a JSON request. setRequest keeps the servlet
 * request and parses its "parameters" field into AddMarkerInput. processRequest then checks the
 * CALLMONITOR_ADDTAGS key on the session user, inserts the tag through RecInfoTagHelper, and
 * writes an audit entry with SysLog. setRequest must run before processRequest, because both the
 * input and the request that SysLog needs come from it. Success and failure are both returned as
 * an AddMarkerResponse that carries only a status and a message.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.QMUId;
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

public class AddMarker extends JsonSvcV2_InSessionSvc<AddMarker.AddMarkerInput>{
	private static final Logger logger = LoggerFactory.getLogger(AddMarker.class);

	/**
	 * Raw JSON fields of the request. time and duration arrive as strings and are converted with
	 * U.cint before the insert; color may carry '#' characters, which are stripped.
	 */
	public static class AddMarkerInput implements Serializable {
		public String	call_id;
		public String	record_title;
		public String	color;
		public String	time;
		public String	duration;
		public String	message;
	}
	
	/**
	 * The result of the service. Standard output reply
	 */
	public static class AddMarkerResponse extends OutputReply implements Serializable  {
		
		/**
		 * Fills the inherited reply fields and stamps srvTime with the current clock; every call
		 * in this class passes 0 as the run time.
		 */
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
	
	/**
	 * Keeps the request for the later SysLog.init call and loads the JSON under "parameters" as
	 * the input that getInput returns.
	 */
	public void setRequest (HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", AddMarkerInput.class);
	}
	
	public Object processRequest() throws TechException {
		
		AddMarkerInput in = (AddMarkerInput) getInput();
		
		//	The response contains nothing. Just status and an error message
		AddMarkerResponse response = new AddMarkerResponse();
		
		//	First we need to check for the various auths
		if (getUser().hasKey("CALLMONITOR_ADDTAGS")){
			//	ok go
			//	just call the helper
			RecInfoTagHelper helper = new RecInfoTagHelper();
			helper.init(getConnection(), getUser());
			try {
				// helper.init must come first so the helper has the connection and user. Every '#'
				// is removed from the colour, so "#ff8800" is stored as "ff8800".
				QMUId recId = new QMUId (in.call_id);
				String nTagId = helper.insertTag(
						recId,
						in.record_title,
						in.message,
						in.color.replaceAll("#",""),
						U.cint(in.time),
						U.cint(in.duration));
				
				SysLog syslog = new SysLog();
				syslog.init(getUser(), httpRequest, getServletContext());
				// The audit line is written only after insertTag returned, so a failed insert
				// leaves no log entry; it links the new tag id to the recording's id.
				syslog.logRecordingTagInsertion(getConnection(), nTagId, recId.getQMUId());				
				
				response.setup(OutputReply.Status.OK, 0);
			} catch (OptiLockException olfe) {
				//	We should not be here, but we are anyway!
				String err = getDecoder().k("record_tags_erroradd");
				// An optimistic-lock failure is sent to QmErrorTracker and turned into an ERROR
				// reply with the localized "record_tags_erroradd" text, instead of propagating.
				QmErrorTracker.notifyError(olfe, getLContext());
				response.setup(OutputReply.Status.ERROR, 0, err);
			}
			
		} else {
			// Without the key the helper is never called, and the reply carries a fixed English
			// message naming the key.
			response.setup(OutputReply.Status.ERROR, 0, "Missing Key: CALLMONITOR_ADDTAGS");
		}
		
		return response;
	}

}
