package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCronjobs;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptReportsExport;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create a CronJob to process the Report Export at certain schedule times.
 * <p>
 * The required parameters are:
 *
 * <ul>
 *     <li>[title]: Title for Export Job.</li>
 *     <li>[reportId]: ID to retrieve.</li>
 *     <li>[reportType]: Export type.</li>
 *     <li>[orientation]: Page orientation.</li>
 *     <li>[visibilityKeys]: Security Information.</li>
 *     <li>[emails]: Destination List.</li>
 *     <li>[description]: Cron Job Description.</li>
 *     <li>[time]: Execution time from the CronJob.</li>
 * </ul>
 */
public class SaveReportCronJob
        extends JsonSvcV2_InSessionSvc<SaveReportCronJob.SaveCronJobInput>
        implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(SaveReportCronJob.class);
    private final ptReportsExport reportsExport = new ptReportsExport();
    private final ptCronjobs cronjobs = new ptCronjobs();

    private HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] sk = new String[2];
        sk[0] = "USR_REPORTS_EXPORT_EDIT";
        sk[1] = "USR_CRONJOBS_EDIT";
        return sk;
    }

    /**
     * Process.
     *
     * @throws TechException excp.
     */
    public Object processRequest() throws TechException {

        SaveCronJobResponse out = new SaveCronJobResponse();

        String errorMsg = "";
        Exception err = null;

        // Start with a successful setup, it is replaced if an error occurs.
        try {
            out.setup(OutputReply.Status.OK, 0);

            // Get NON-Processed User Input.
            SaveCronJobInput in = getInput();
            logger.info("Creating export Job: {}", in);

            // 1st Persist the Export Job.
            int exportJobId = saveExportJob(in);

            // 2nd The recently created ID is the job_name.
            int cronJobId = saveCronJob(in, exportJobId);

            out.exportJobId = exportJobId;
            out.cronJobId = cronJobId;
        } catch (UserException | OptiLockException ue) {
            errorMsg = getDecoder().k("reports_exportjob_error_create") + ": " + ue;
            err = ue;
        } catch (Exception te) {
            errorMsg = getDecoder().k("reports_exportjob_error_create") + ": " + U.stringifyException(te);
            err = te;
        }

        // We have errors.
        if (!errorMsg.isEmpty()) {
            out.setup(OutputReply.Status.ERROR, 0, errorMsg);
        }

        // Notify the errors, if any.
        if (err != null) {
            QmErrorTracker.notifyError(err, getLContext());
        }

        return out;
    }

    /**
     * Load the Request into JsonSvcV2_Input<T>.
     *
     * @param request the Http Request.
     * @throws TpfException generic exception.
     */
    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", SaveCronJobInput.class);
    }

    /**
     * Do not consume input.
     *
     * @param request the Http Request.
     * @throws TpfException generic exception.
     */
    public void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        setHttpSession(request.getSession(), false);
    }

    /**
     * Persist the Report Export Job.
     *
     * @param in the SaveCronJobInput.
     * @return the new export job id.
     * @throws UserException     excp.
     * @throws OptiLockException excp.
     * @throws TechException     excp.
     */
    protected int saveExportJob(SaveCronJobInput in) throws UserException, OptiLockException, TechException {

        // Clone current http session.
        HttpSession session = httpRequest.getSession();
        LContext oc = cloneOC((LContext) session.getAttribute("TPF_CONTESTO"));

        // Remove the key to make a new insert.
        oc.remove("TABREPORTS_EXPORT_id");

        // Specify the operation.
        oc.put("TPF_VERBO", "qm_cfg2_reports_export_edit");

        oc.put("TPF_XPAR1", "S");

        // Setup Report Export values.
        oc.put("TABREPORTS_EXPORT_name", in.title);
        oc.put("TABREPORTS_EXPORT_report_id", in.reportId);
        oc.put("TABREPORTS_EXPORT_export_type", in.reportType);
        oc.put("TABREPORTS_EXPORT_orientation", in.orientation);
        oc.put("TABREPORTS_EXPORT_security_key", in.visibilityKeys);
        oc.put("TABREPORTS_EXPORT_email_list", in.emails);

        // Store the modified context in the session.
        session.setAttribute("TPF_CONTESTO", oc);

        reportsExport.doRun(httpRequest, httpRequest.getServletContext(), getConnection());

        return oc.getI("TABREPORTS_EXPORT_id");
    }

    /**
     * Persist the Cron Job for Report Export.
     *
     * @param in          the SaveCronJobInput.
     * @param reportJobId the export job id used in the job name.
     * @return the cron job id inserted.
     * @throws UserException     excp.
     * @throws OptiLockException excp.
     * @throws TechException     excp.
     */
    protected int saveCronJob(SaveCronJobInput in, int reportJobId) throws UserException, OptiLockException, TechException {

        // Get context and clone it.
        HttpSession session = httpRequest.getSession();
        LContext oc = cloneOC((LContext) session.getAttribute("TPF_CONTESTO"));

        // Drop the job the editor may hold, to make a new insert.
        oc.eliminaPrefisso("TABCRONJOBS_");

        // Specify the operation.
        oc.put("TPF_VERBO", "qm_cfg2_cronjobs_edit");

        oc.put("TPF_XPAR1", "S");

        // Set values.
        oc.putI("TABCRONJOBS_is_recurring", 0);
        oc.put("TABCRONJOBS_description", in.description);
        oc.put("TABCRONJOBS_enabled", "1");

        oc.put("TABCRONJOBS_hour", in.time);

        // Link with Job Name.
        oc.put("TABCRONJOBS_job_name", "REPORTS/" + reportJobId);

        // Get the hour fixed.
        String aux = in.time;
        List<String> v = Str.split(in.time, ":");
        if (v.size() > 1) {
            aux = String.join("", v);
            if (aux.length() < 5) {
                aux = aux + "00";
            }
        }
        oc.put("TABCRONJOBS_hour_fixed", aux);


        // Set the user.
        oc.putI("TABCRONJOBS_as_user", getUser().getNumericUserId());

        // Store the modified context in the session.
        session.setAttribute("TPF_CONTESTO", oc);

        cronjobs.doRun(httpRequest, httpRequest.getServletContext(), getConnection());

        return oc.getI("TABCRONJOBS_cron_id");
    }

    /**
     * Runs the service: logon check, input, processRequest and the JSON reply.
     *
     * @param request     http request
     * @param application servlet context
     * @param con         pool connection
     * @throws UserException     user ex.
     * @throws OptiLockException oplock.
     * @throws TechException     tex.
     */
    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection con) throws UserException, OptiLockException, TechException {
        super.doRun(request, application, con);
    }

    /**
     * Clone OC.
     *
     * @return clone OC.
     */
    private static LContext cloneOC(LContext oc) {
        LContext clon = new LContext();
        for (String key : (Set<String>) (Set) oc.keySet()) {
            Object vOc = oc.get(key);
            clon.put(key, vOc);
        }
        return clon;
    }

    public static class SaveCronJobInput implements Serializable {
        public String title;
        public String reportId;
        public String reportType;
        public String orientation;
        public String visibilityKeys;
        public String emails;
        public String description;
        public String time;

        @Override
        public String toString() {
            return "SaveCronJobInput{" +
                    "title='" + title + '\'' +
                    ", reportId='" + reportId + '\'' +
                    ", reportType='" + reportType + '\'' +
                    ", orientation='" + orientation + '\'' +
                    ", visibilityKeys='" + visibilityKeys + '\'' +
                    ", emails='" + emails + '\'' +
                    ", description='" + description + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    public static class SaveCronJobResponse extends OutputReply implements Serializable {

        public int exportJobId = -1;
        public int cronJobId = -1;

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "SaveCronJobResponse{" +
                    "cronJobId=" + cronJobId +
                    ", status=" + status +
                    ", runTimeMs=" + runTimeMs +
                    ", srvTime=" + srvTime +
                    ", message='" + message + '\'' +
                    ", exportJobId=" + exportJobId +
                    '}';
        }
    }

}
