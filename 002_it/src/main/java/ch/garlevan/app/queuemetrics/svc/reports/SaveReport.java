/*
 * Receives a report with its pages, data block views and query as JSON, saves them in one batch
 * through ReportsStorage and replies with the stored ids. setRequest must run first: it keeps the
 * request for the syslog and parses the parameters field into the input that processRequest reads.
 * After the commit the action is logged as a creation or a save. The reply carries the pages,
 * views and old-to-new key map taken from the batch object. Any failure becomes an ERROR reply
 * rather than a thrown exception.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save a whole report. This class will dispatch the order to save a new report to the ReportsStorage.
 */
public class SaveReport extends JsonSvcV2_InSessionSvc<SaveReport.SaveReportInput> {

    private SysLog syslog = new SysLog();
    private static final Logger logger = LoggerFactory.getLogger(SaveReport.class);
    /**
     * Set by setRequest and read by processRequest for the syslog, so it stays null until
     * setRequest has run.
     */
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    /**
     * Load the Request into JsonSvcV2_Input<T>.
     *
     * @param request the Http Request.
     * @throws TpfException generic exception.
     */
    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", SaveReportInput.class);
    }

    /**
     * Process.
     *
     * @throws TechException excp.
     */
    public Object processRequest() throws TechException {

        syslog.init(getUser(), httpRequest, getServletContext());
        SaveReportInput input = (SaveReportInput) getInput();
        SaveReportResponse out = new SaveReportResponse();

        Report report = input.report;
        // Decided before the commit, from the id the client sent: an id of 0 or -1 counts as a new
        // report and 15 as an existing one.
        boolean isNew = U.cint(input.report.getReportId()) <= 0;
        List<Page> pages = input.pages;
        List<DataBlockView> dataBlocks = input.dataBlockViews;

        // The query is attached to the report so that it goes into the commit along with it.
        report.setQuery(input.query);

        try {

            // Save report using intelligentCommit.
            ReportsStorage.ManyReports mr = new ReportsStorage.ManyReports();
            // Report to the List
            ArrayList<Report> listReports = new ArrayList<>();
            listReports.add(report);
            // The batch holds a one-element report list plus every page and view from the input.
            mr.reports = listReports;
            // PAGES
            mr.pages = pages;
            // DATA BLOCK VIEWS
            mr.dataBlockViews = dataBlocks;

            // Intelligent batch saving input.
            ReportsStorage intelligentSQL = ReportsStorage.build(
                    getConnection(),
                    getUser(),
                    getProps(),
                    getLContext(),
                    getDecoder()
            );
            intelligentSQL.intelligentCommit(mr);

            // Save syslog action.
            if (isNew)
                syslog.logReportCreated(getConnection(), report.getReportId(), report.getTitle());
            else
                syslog.logReportSaved(getConnection(), report.getReportId(), report.getTitle());

            // Success.
            out.setup(OutputReply.Status.OK, 0);
            // These are read from the batch object after intelligentCommit, so the client gets
            // whatever the commit left there, including the key map.
            out.old2newKeys = mr.old2newKeys;
            out.dataBlockViews = mr.dataBlockViews;
            out.pages = mr.pages;
        } catch (Exception te) {
            // Every exception ends here. The reply carries its text, keeps the empty key map and
            // has null pages and views, but reportId is still filled below.
            QmErrorTracker.notifyError(te, getLContext());
            out.setup(OutputReply.Status.ERROR, 0, te.toString());
        }

        // Return report id in JSON.
        out.reportId = report.getReportId();

        return out;
    }

    public static class SaveReportResponse extends OutputReply implements Serializable {
        public String reportId = "";
        public Report report;
        public List<Page> pages;
        public List<DataBlockView> dataBlockViews;
        public Query query;
        /**
         * Empty by default, so an error reply still holds a map rather than null.
         */
        public Map<String, String> old2newKeys = Collections.EMPTY_MAP;

        /**
         * Also stamps srvTime with the server clock at the moment the status is set.
         */
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }

    }

    public static class SaveReportInput implements Serializable {
        public Report report;
        public List<Page> pages;
        public List<DataBlockView> dataBlockViews;
        public Query query;
    }

}
