/*
 * Saves a report together with its pages and data block views in one storage commit and returns
 * the stored data. setRequest loads the JSON "parameters". processRequest then attaches the input
 * query to the report and wraps that single report with the pages and views in a
 * ReportsStorage.ManyReports. It passes the wrapper to intelligentCommit and sends back the
 * wrapper's old2newKeys, pages and views. The syslog records either a creation or a save, and any
 * exception during storage gives an ERROR reply with the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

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

public class SaveReport extends JsonSvcV2_InSessionSvc<SaveReport.SaveReportInput> {

    private static final Logger logger = LoggerFactory.getLogger(SaveReport.class);
    HttpServletRequest httpRequest = null;
    private SysLog syslog = new SysLog();

    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request,"parameters",SaveReportInput.class);
    }

    public Object processRequest() throws TechException {
        syslog.init(getUser(),httpRequest,getServletContext());

        SaveReportInput inn = (SaveReportInput) getInput();
        SaveReportResponse sresp = new SaveReportResponse();

        //Costruiamo gli oggetti che servono alla funzione salvataggio
        Report report = inn.report;
        // Decided before the commit from the id the client sent. When U.cint of that id is zero or
        // less, the report counts as new, which selects logReportCreated over logReportSaved after
        // the commit.
        boolean isNew = (U.cint(inn.report.getReportId()) <= 0);
        List<Page> pages = inn.pages;
        List<DataBlockView> dataBlockViews = inn.dataBlockViews;

        // Done outside the try, so the query is on the report object before the storage sees it.
        report.setQuery(inn.query);

        try{
            ReportsStorage storage = ReportsStorage.build(getConnection(),getUser(),getProps(),getLContext());
            ReportsStorage.ManyReports report2Save = new ReportsStorage.ManyReports();
            //LA collezione costruita viene poi mandata al metodo dello storage.
            ArrayList<Report> lr = new ArrayList<>();
            lr.add(report);
            report2Save.reports = lr;

            report2Save.pages = pages;
            report2Save.dataBlockViews = dataBlockViews;

            // The same report2Save object is read after the commit for old2newKeys, pages and
            // views, so the reply carries whatever the commit left in it.
            storage.intelligentCommit(report2Save);
            //I dati aggiornati dallo storage vengono tornati all'utente.
            if (isNew){
                // Logging only follows a commit that didn't throw. A failed commit skips both log
                // calls.
                syslog.logReportCreated(getConnection(),report.getReportId(),report.getTitle());
            } else {
                syslog.logReportSaved(getConnection(),report.getReportId(),report.getTitle());
            }
            sresp.setup(OutputReply.Status.OK, 0);
            sresp.old2newKeys = report2Save.old2newKeys;
            sresp.dataBlockViews = report2Save.dataBlockViews;
            sresp.pages = report2Save.pages;
        } catch (Exception e){
            sresp.setup(OutputReply.Status.ERROR,0,e.toString());
        }
        // Set after the try, so reportId is filled on both OK and ERROR replies, taken from the
        // report object after any commit.
        sresp.reportId = report.getReportId();
        return sresp;
    }

    static public class SaveReportInput implements Serializable {
        public Report report;
        public List<Page> pages;
        public List<DataBlockView> dataBlockViews;
        public Query query;
    }

    public static class SaveReportResponse extends OutputReply implements Serializable {
        public String reportId = "";
        public Report report;
        public List<Page> pages;
        public List<DataBlockView> dataBlockViews;
        public Query query;
        /**
         * Defaults to an immutable empty map and is replaced by the storage's map after a
         * successful commit.
         */
        public Map<String,String> old2newKeys = Collections.emptyMap();

        public void setup(Status newStatus, int newRunTimeMs, String newMessage){
            status = newStatus;
            runTimeMs = newRunTimeMs;
            message = newMessage;
            srvTime = System.currentTimeMillis();
        }
    }
}
