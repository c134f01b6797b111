/*
 * Deletes a report by id. It loads the complete report through
 * ReportsStorage.fetchCompleteReportById, deletes the first report found, and writes an audit line
 * with that report's id and title. setRequest supplies both the parsed DeleteReportInput and the
 * servlet request that SysLog.init needs, so it must precede processRequest. An id with no match
 * produces an ERROR reply naming the id instead of an exception.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteReport extends JsonSvcV2_InSessionSvc<DeleteReport.DeleteReportInput>{
	
	/**
	 * Held by the instance and re-initialised at the start of every processRequest with the
	 * current user, request and servlet context.
	 */
	private SysLog syslog = new SysLog();
	
	private static final Logger logger = LoggerFactory.getLogger(DeleteReport.class);

	public static class DeleteReportInput implements Serializable {
		public String reportId;
	}

	public static class DeleteReportResponse extends OutputReply implements Serializable  {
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
		doLoadFromJsonParm(request, "parameters", DeleteReportInput.class);
	}
	
	public Object processRequest() throws TechException {								
		syslog.init(getUser(), httpRequest, getServletContext());
		getLContext();
		getConnection();
		DeleteReportInput in = (DeleteReportInput) getInput();
		DeleteReportResponse response = new DeleteReportResponse();
		ReportsStorage store = ReportsStorage.build(getConnection(), getUser(), getProps(), getLContext(), getDecoder());
		
		// reportId is converted with U.cint before the lookup; an empty reports list in the result
		// is treated as "not found".
		ReportsStorage.ManyReports manyReport =  store.fetchCompleteReportById(U.cint(in.reportId));
		
		if (manyReport.reports.size() > 0){
			Report rep = manyReport.reports.get(0);
			// Only the first fetched report is deleted and logged, and its id and title come from
			// the stored copy, not from the client input.
			store.delete(rep);
			this.syslog.logReportDeleted(getConnection(), rep.getReportId(), rep.getTitle());
			response.setup(OutputReply.Status.OK, 0, "");
		}else {
			// For example, reportId "42" with no match yields "Error Deleting Report. Report with
			// ID: 42 does not exist.".
			String message = "Error Deleting Report. Report with ID: " + in.reportId + " does not exist.";
			response.setup(OutputReply.Status.ERROR, 0, message);
		}
												
		return response;
	}
}
