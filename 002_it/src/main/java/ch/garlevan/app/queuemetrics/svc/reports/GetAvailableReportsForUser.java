/*
 * Returns the reports, pages and data block views that
 * ReportsStorage.fetchCompleteReportsForThisUser gives for the session user, in one reply.
 * processRequest builds a ReportsStorage from the session's connection, user, properties, context
 * and decoder, fetches the user's reports, and copies the three lists into the response through
 * fromManyReports. withSecurityKeys returns an empty array, so no key is declared. setRequest must
 * run first so that getInput holds the parsed input.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class GetAvailableReportsForUser extends JsonSvcV2_InSessionSvc<GetAvailableReportsForUser.GetAvailableReportsForUserInput> {

	public static class GetAvailableReportsForUserInput implements Serializable {
		public String query;
	}

	public static class GetAvailableReportsForUserResponse extends OutputReply implements Serializable {
		/**
		 * The lists start empty and are replaced, not merged, by fromManyReports.
		 */
		public List<Report> reports = new ArrayList<Report>();
		public List<Page> pages = new ArrayList<Page>();
		public List<DataBlockView> dataBlockViews = new ArrayList<DataBlockView>();

		/**
		 * Assigns the ManyReports lists by reference, so the reply and the storage result share
		 * the same list objects.
		 */
		public static GetAvailableReportsForUserResponse fromManyReports(ReportsStorage.ManyReports mr) {
			GetAvailableReportsForUserResponse response = new GetAvailableReportsForUserResponse();
			response.reports = mr.reports;
			response.pages = mr.pages;
			response.dataBlockViews = mr.dataBlockViews;
			return response;
		}

		public void setup(Status s, int time, String mess) {
			status = s;
			runTimeMs = time;
			message = mess;
			srvTime = System.currentTimeMillis();
		};
	}

	@Override
	public String[] withSecurityKeys() {
		String[] sk = {};
		return sk;
	}

	HttpServletRequest httpRequest = null;

	public void setRequest(HttpServletRequest request) throws TpfException {
		httpRequest = request;
		doLoadFromJsonParm(request, "parameters", GetAvailableReportsForUserInput.class);
	}

	public Object processRequest() throws TechException {

		GetAvailableReportsForUserInput in = (GetAvailableReportsForUserInput) getInput();
		GetAvailableReportsForUserResponse response = GetAvailableReportsForUserResponse
				.fromManyReports(ReportsStorage.build(getConnection(), getUser(), getProps(), getLContext(), getDecoder())
					.fetchCompleteReportsForThisUser());
		// The reply object is whatever the two-argument setup inherited from OutputReply returns;
		// the three-argument setup declared in the response is not called here.
		return response.setup(OutputReply.Status.OK, 0);
	}
}
