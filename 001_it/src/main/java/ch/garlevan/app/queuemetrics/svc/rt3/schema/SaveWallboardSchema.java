/*
 * Saves a wallboard sent as a JSON schema string inside the request's "parameters" value.
 * setRequest must run before processRequest, because it loads the input that getInput returns.
 * processRequest parses the schema into WallboardSchema, converts it with toRt3Wallboard and
 * stores it through SvcSaveWallboard.saveWallboard. Parse and save failures are not thrown; they
 * come back as an ERROR reply.
 */
package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.SvcSaveWallboard;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveWallboardSchema extends JsonSvcV2_InSessionSvc<SaveWallboardSchema.SaveWallboardSchemaInput> {
	
	private static final Logger logger = LoggerFactory.getLogger(SaveWallboardSchema.class);
	HttpServletRequest httpRequest = null;
	
	@Override
	public String[] withSecurityKeys() {
		return new String[] { };
	}
	
	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", SaveWallboardSchemaInput.class);
	}
	
	public static class SaveWallboardSchemaInput implements Serializable {
		public String schemaJsonData;
	}
	
	public static class SaveWallboardSchemaResponse extends OutputReply implements Serializable {
		/**
		 * Only the success path overwrites this value, so a failed save replies with -2.
		 */
		public int wallboardId = -2;
		
		/**
		 * This overload also carries the message, and it stamps srvTime with the current clock.
		 */
		public void setup(Status status, int runTimeMs, String msg) {
			this.status = status;
			this.runTimeMs = runTimeMs;
			this.message = msg;
			srvTime = System.currentTimeMillis();
		}
	}
	
	public Object processRequest() throws TechException {
		final SaveWallboardSchemaInput params = (SaveWallboardSchemaInput) getInput();
		SaveWallboardSchemaResponse reply = new SaveWallboardSchemaResponse();
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			WallboardSchema schema = mapper.readValue(params.schemaJsonData, WallboardSchema.class); 
			
			// The cast assumes saveWallboard returns a CommitResponse; if it does not, the
			// ClassCastException is caught below and reported as an error.
			SvcSaveWallboard.CommitResponse cr = (SvcSaveWallboard.CommitResponse) SvcSaveWallboard.saveWallboard(schema.toRt3Wallboard() , getLContext(), getUser(), getConnection(), true);
			reply.wallboardId = cr.wallboardId;
			reply.setup(OutputReply.Status.OK, 0);
		} catch(Exception e) {
			// e.toString() puts the exception class name in front of its message.
			reply.setup(OutputReply.Status.ERROR, 0, e.toString());
		}
		
		return reply;
	}
}
