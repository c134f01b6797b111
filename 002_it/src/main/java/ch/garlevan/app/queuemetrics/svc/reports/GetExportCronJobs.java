/*
 * Returns the enabled scheduled export jobs for one report that the current user may see.
 * processRequest checks the report id and then runs one SQL join of export_reports and cron_jobs,
 * filtered by visibility constraints from StaticStr. The two static helpers map each result row to
 * an ExportCronJob. Any exception becomes an ERROR status and message on the returned response and
 * is reported to QmErrorTracker instead of being thrown.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics._tpf_staging.StaticStr;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.TimeFormat;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetExportCronJobs extends JsonSvcV2_InSessionSvc<GetExportCronJobs.GetExportCronJobsInput> {
    private static final Logger logger = LoggerFactory.getLogger(GetExportCronJobs.class);
    private static final TimeFormat DATA_FORMAT = TimeFormat.DATA_MYSQL;
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{"USR_REPORTS_EXPORT_EDIT",
                "USR_CRONJOBS_EDIT"};
    }

    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters"
                , GetExportCronJobsInput.class);
    }

    /**
     * Reads one row by the column aliases in the SELECT below, so renaming an alias there means
     * changing it here too; last_run_end is kept as a string in lastRun.
     */
    private static ExportCronJob exportCronJobFromTable(LTitledTable data, int row) {
        return ExportCronJob.build(
                data.getI(row, "export_id"),
                data.getS(row, "name"),
                data.getI(row, "cron_id"),
                data.getS(row, "description"),
                data.getS(row, "last_run_end"),
                data.getS(row, "last_run_state"));
    }

    /**
     * Produces one ExportCronJob per row, in row order, so the query's ORDER BY is kept; zero rows
     * give an empty list.
     */
    private static List<ExportCronJob> getExportCronJobsFromLTitledTable(LTitledTable data) {
        return IntStream.
                range(0, data.numRows()).
                mapToObj(i -> exportCronJobFromTable(data, i)).
                collect(Collectors.toList());
    }

    @Override
    public Object processRequest() throws TechException {
        GetExportCronJobsResponse blockResponse = new GetExportCronJobsResponse();
        String errorMessage = "";
        Exception exception = null;
        try {
            GetExportCronJobsInput input = getInput();
            int reportInt = U.cint(input.reportId);
            // Only a positive id passes. Zero or a negative value raises a UserException, which
            // the catch below turns into an ERROR reply.
            if (reportInt <= 0) {
                throw new UserException("Report ID is not valid");
            }
            // OK is set before the query runs; the ERROR branch after the try overwrites it if
            // anything fails.
            blockResponse.setup(OutputReply.Status.OK, 0);
            // only show the exports that this user is allowed to see
            String constraints = StaticStr.getSqlVisibilityCostraints("security_key", getUser(), false);
            // The AND prefix is added only when there is a constraint, so a user without
            // restrictions gets just the parenthesized WHERE condition.
            if (!constraints.isEmpty()) constraints = " AND " + constraints;
            // Rows are sorted newest first by the latest of the job's last run end, the export's
            // creation time and its modification time.
            String query = "" +
                    "SELECT R.id AS export_id, R.name," +
                    "C.cron_id,C.description,C.last_run_end,C.last_run_state " +
                    "    FROM export_reports R " +
                    "    JOIN cron_jobs C on R.id = C.job_id " +
                    "   WHERE (R.report_id = " + reportInt + " " +
                    "    AND  C.is_enabled = 1 ) " + constraints +
                    "ORDER BY  GREATEST(C.last_run_end,R.sys_dt_creazione,R.sys_dt_modifica) DESC";
            LTitledTable data = SQL.selectLtt(this.getConnection(), query);
            blockResponse.exportCronJobs = getExportCronJobsFromLTitledTable(data).toArray(new ExportCronJob[0]);
        } catch (UserException ex) {
            errorMessage = ex.toString();
            exception = ex;
        } catch (Exception other) {
            errorMessage = U.stringifyException(other);
            exception = other;
        }
        // A non-empty message marks a failure, so the status becomes ERROR with a run time of 0,
        // and exportCronJobs stays null unless it was filled before the failure.
        if (!errorMessage.isEmpty()) {
            blockResponse.setup(OutputReply.Status.ERROR, 0, errorMessage);
        }
        if (exception != null) {
            // Both user errors and other failures are sent to the error tracker with the request
            // context.
            QmErrorTracker.notifyError(exception, this.getLContext());
        }
        return blockResponse;
    }

    public static class GetExportCronJobsInput implements Serializable {
        public String reportId;
    }

    public static class GetExportCronJobsResponse extends OutputReply implements Serializable {
        public ExportCronJob[] exportCronJobs;

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }

    /**
     * Holds one export and its cron job as the client receives them; lastRun and lastRunState hold
     * the job's last run end and state as strings.
     */
    public static class ExportCronJob implements Serializable {
        public int exportId;
        public int cronId;
        public String name;
        public String description;
        public String lastRun;
        public String lastRunState;

        public static ExportCronJob build(int exportId, String name, int cronId, String description,
                                          String lastRun, String lastRunState) {
            ExportCronJob result = new ExportCronJob();
            result.exportId = exportId;
            result.name = name;
            result.cronId = cronId;
            result.description = description;
            result.lastRun = lastRun;
            result.lastRunState = lastRunState;
            return result;
        }
    }
}
