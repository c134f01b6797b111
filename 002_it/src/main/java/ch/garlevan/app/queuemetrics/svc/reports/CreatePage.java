/*
 * Saves a report Page sent as JSON and returns the id it was stored under. setRequest keeps the
 * request and parses "parameters" into CreatePageInput. processRequest then builds a
 * ReportsStorage from the session's connection, user, properties, context and decoder, and commits
 * the page. The service declares USR_REPORTS in withSecurityKeys.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreatePage extends JsonSvcV2_InSessionSvc<CreatePage.CreatePageInput>{
	private static final Logger logger = LoggerFactory.getLogger(CreatePage.class);

	public static class CreatePageInput implements Serializable {
		public Page page;
	}

	/**
	 * Reply that adds the new page id; pageId stays null when the commit fails.
	 */
	public static class CreatePageResponse extends OutputReply implements Serializable  {
		public String pageId;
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
		doLoadFromJsonParm(request, "parameters", CreatePageInput.class);
	}
	
	public Object processRequest() throws TechException {		
		CreatePageInput in = (CreatePageInput) getInput();
		Page page = in.page;	
		//	The response contains the new page id, status and an error message
		CreatePageResponse response = new CreatePageResponse();
		
		try {
			ReportsStorage store = ReportsStorage.build(getConnection(), getUser(), getProps(), getLContext(), getDecoder());
		    // commit returns the id of the stored page, which is copied into the reply before it
		    // is marked OK.
		    String pageid = store.commit(page);
		    response.pageId = pageid;
		    response.setup(OutputReply.Status.OK, 0);
												
		} catch (UserException e){
			// A UserException becomes an ERROR reply holding the exception text. An
			// OptiLockException is also reported to QmErrorTracker first. TechException is not
			// caught and propagates to the caller.
			response.setup(OutputReply.Status.ERROR, 0, e.toString()); 
		}catch (OptiLockException e) {
			QmErrorTracker.notifyError(e, getLContext());
			response.setup(OutputReply.Status.ERROR, 0, e.toString());
		}
		
		return response;
	}
}
