/*
 * Runs one scheduled report export from start to finish, in a fixed order: it loads the export's
 * row, loads the report and runs its query, then renders the export, writes it to a file and mails
 * it. Each step throws a TechException when it fails, so later steps never run on a bad earlier
 * result. The plain-text reply is set only once the mail has been sent. The temporary file and its
 * directory are removed at the end, whether or not the run succeeded.
 */
package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.reports.ProcessQuery;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.helper.mail.SimpleSmtpSender;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.caricamento.reportsV2.ReportExporter;
import it.garlevan.app.queuemetrics.caricamento.reportsV2.ReportExporterHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * Runs a scheduled report export (export_reports; its id in TPF_XPAR1), as the cron task calls
 * it (CronFactory, job type REPORTS) for the user of the job: the report runs over its own
 * period, is written as a file of the export's type (named after the export) and mailed to the
 * export's addresses ("|"-separated). The reply is a line of text saying so.
 */
public class runReportExport implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = request.getSession();
        LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) ses.getAttribute("TPF_DECODER");
        LUser u = (LUser) ses.getAttribute("TPF_USER");
        LProperties props = FA.props(sc);
        // The session must hold a logged-on user, or the run stops before any database access.
        if (!u.userLoggedOn()) {
            throw new TechException("Nobody is logged on");
        }

        // An id that matches no row in export_reports makes the query find nothing, which throws
        // below.
        int exportId = oC.getI("TPF_XPAR1");
        LTable exp = new LTable();
        String sql = "SELECT name, report_id, export_type, email_list FROM export_reports WHERE id = ?";
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, exportId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new TechException("No report export #" + exportId);
                }
                // The four selected columns go into row 0 as strings: 0 name, 1 report_id, 2
                // export_type, 3 email_list. The report id is read back as an int from column 1.
                for (int c = 0; c < 4; c++) {
                    exp.putS(0, c, rs.getString(c + 1));
                }
            }
        } catch (SQLException e) {
            // The message includes the SQL text.
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        String name = exp.getS(0, 0);
        int reportId = exp.getI(0, 1);

        List<Report> reports = ReportsStorage.build(conn, u, props, oC).loadReportById(reportId);
        // The report counts as not found when loadReportById returns no reports or more than one.
        if (reports.size() != 1) {
            throw new TechException("Report #" + reportId + " of export '" + name + "' not found");
        }
        ProcessQuery.ProcessQueryInput in = new ProcessQuery.ProcessQueryInput();
        in.queries = Collections.singletonList(reports.get(0).getQuery());
        in.reportId = "" + reportId;
        in.reportName = reports.get(0).getTitle();
        ProcessQuery.ProcessQueryResponse r = ProcessQuery.processQuery(in, oC, u, dec, props, sc, conn, request);
        // A query that does not return OK stops the run here, before any file is written or mail
        // sent.
        if (r.status != OutputReply.Status.OK) {
            throw new TechException("Report '" + in.reportName + "' failed: " + r.message);
        }

        ReportExporter ex = new ReportExporterHelper(oC, dec, u, props, conn, reportId, 0, exp.getS(0, 2), name).renderAll();
        File dir = null;
        try {
            // A new temporary directory for each run keeps two runs of the same export from
            // writing to the same file.
            dir = Files.createTempDirectory("report-export").toFile();
            // Every character other than a letter, digit, dot, underscore, space or hyphen becomes
            // an underscore. For example, "Sales/Q1" becomes "Sales_Q1", followed by a dot and the
            // exporter's default extension.
            File f = new File(dir, name.replaceAll("[^A-Za-z0-9._ -]", "_") + "." + ex.getDefaultExtension());
            // The stream is closed before the mail is sent, so the attachment is complete when it
            // goes out.
            try (OutputStream os = new FileOutputStream(f)) {
                ex.getDocument(os);
            }
            List<String> to = Str.split(exp.getS(0, 3), "|");
            SimpleSmtpSender mail = new SimpleSmtpSender();
            mail.init(props);
            // The subject is the export name. The body is the report title, a blank line and the
            // footer text.
            mail.send(to, name, in.reportName + "\n\n" + dec.k("reports_export_footerline_text"), Collections.singletonList(f),
                    SysLog.build(u, request, sc), conn);
            oC.putS("SYS_DIRECT_PRINT", "OK: '" + name + "' sent to " + String.join(", ", to));
            oC.putS("SYS_MIME_TYPE", "text/plain;charset=UTF-8");
        } catch (IOException e) {
            throw new TechException("Cannot write the export '" + name + "': " + e, e);
        } finally {
            // The directory is null only when createTempDirectory failed. Its files are deleted
            // first, because File.delete does not remove a directory that is not empty.
            if (dir != null) {
                for (File f : dir.listFiles()) {
                    f.delete();
                }
                dir.delete();
            }
        }
    }
}
