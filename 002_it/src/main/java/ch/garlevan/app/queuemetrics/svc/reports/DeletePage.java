/*
 * Deletes a report Page received as JSON by handing it to ReportsStorage.delete. setRequest must
 * be called first so that getInput holds the parsed DeletePageInput; the service declares the
 * USR_REPORTS key. No exception is caught here, so a TechException from the storage reaches the
 * caller, and an OK reply is produced only after delete has returned.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePage extends JsonSvcV2_InSessionSvc<DeletePage.DeletePageInput>{
	private static final Logger logger = LoggerFactory.getLogger(DeletePage.class);

	public static class DeletePageInput implements Serializable {
		public Page page;
	}

	public static class DeletePageResponse extends OutputReply implements Serializable  {
		public void setup (Status s, int time, String mess) {
			status = s;
			runTimeMs = time;
			message = mess;
			srvTime = System.currentTimeMillis();
		}
	}

	@Override
	public String[] withSecurityKeys() {
		String[] sk = {"USR_REPORTS"};
		return sk;
	}
	
	HttpServletRequest httpRequest = null;
	
	public void setRequest (HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", DeletePageInput.class);
	}
	
	public Object processRequest() throws TechException {								
		DeletePageInput in = (DeletePageInput) getInput();
		// The whole Page object as sent by the client is used; which of its fields identifies what
		// to delete is decided inside ReportsStorage.
		Page page = in.page;	
		//	The response contains nothing. Just status and an error message
		DeletePageResponse response = new DeletePageResponse();
		
		ReportsStorage store = ReportsStorage.build(getConnection(), getUser(), getProps(), getLContext(), getDecoder());
		// The storage is built from the same session state as the other report services:
		// connection, user, properties, context and decoder.
		store.delete(page);
	    response.setup(OutputReply.Status.OK, 0);												
		return response;
	}
}
