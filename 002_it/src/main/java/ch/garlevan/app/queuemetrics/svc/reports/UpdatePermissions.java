/*
 * Reports which actions the session user may take on one stored report. setRequest parses the
 * "parameters" JSON into UpdatePermissionsInput. processRequest then loads the report by id, works
 * out owner and key-based flags from the user's security keys, and returns them in an
 * UpdatePermissionsResponse. Any exception goes to the error tracker and comes back as an ERROR
 * reply rather than being thrown.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePermissions extends JsonSvcV2_InSessionSvc<UpdatePermissions.UpdatePermissionsInput>  {

    private static final Logger logger = LoggerFactory.getLogger(UpdatePermissions.class);

    HttpServletRequest httpRequest = null;

    public UpdatePermissions() {
    }

    @Override
    public String[] withSecurityKeys() {
        return new String[0]; // any user
    }

    /**
     * Must run before processRequest, which reads the parsed input back through getInput and casts
     * it to UpdatePermissionsInput.
     */
    public void setRequest(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        doLoadFromJsonParm(request, "parameters", UpdatePermissionsInput.class);
    }

    public Object processRequest() {
        UpdatePermissionsInput userInput = (UpdatePermissionsInput) getInput();
        String reportId = userInput.reportId;

        UpdatePermissionsResponse r = new UpdatePermissionsResponse();

        try {
            /* Prepare */
            LUser u = getUser();
            LContext c = getLContext();
            Connection conn = getConnection();
            LProperties props = getProps();

            ReportsStorage storage = ReportsStorage.build(conn,u,props,getLContext(),getDecoder());
            // The id is parsed with U.cint here, while FA.getReportOwner below receives the raw
            // string; only the first returned report is used.
            ReportsStorage.ManyReports mr = storage.fetchCompleteReportById(U.cint(userInput.reportId));
            Report report = null;
            if (mr.reports != null && mr.reports.size() > 0) {
                report = mr.reports.get(0);
            }

            // Caught by the catch below, so a missing report ends as an ERROR reply whose message
            // carries the requested id.
            if (report == null) {
                throw new TechException("No report found for ID: " + reportId);
            }

            r.currentUser = Str.s(u.getNumericUserId());
            r.isSSAR = FA.isSelfServiceReportingEnabled(u,c);
            // Example: a user with numeric id 5 on a report whose owner resolves to 5 is the
            // owner, so canEdit on the next line is true whatever keys they hold.
            r.isOwner = (u.getNumericUserId() == U.cint(FA.getReportOwner(reportId, conn)));
            // A non-owner needs both USR_REPORTS and the report's own editing key; USR_REPORTS
            // alone is not enough.
            r.canEdit = r.isOwner || (u.hasKey("USR_REPORTS") && u.hasKey(report.getEditingKey()));
            r.canPublish = u.hasKey("SQUERY_FORALL");
            r.canCreate = u.hasKey("SQUERY_ADD") || u.hasKey("USR_REPORTS");
            r.setup(OutputReply.Status.OK, 0);
        } catch (Exception x) {
            QmErrorTracker.notifyError(x,getLContext());
            r.setup(OutputReply.Status.ERROR,0, x.toString());
        }
        return r;
    }

    public static class UpdatePermissionsResponse extends OutputReply implements Serializable {
        public String currentUser;
        public boolean isOwner;
        public boolean isSSAR;
        public boolean canPublish;
        public boolean canEdit;
        public boolean canCreate;

        public UpdatePermissionsResponse() {
            currentUser = "";
            isSSAR = false;
            isOwner = false;
            canCreate = false;
            canEdit = false;
            canPublish = false;
        }

        /**
         * Each call sets status, runtime and message, and stamps srvTime with the current
         * wall-clock milliseconds.
         */
        public void setup(Status ok, int runtime, String message) {
            status = ok;
            runTimeMs = runtime;
            this.message = message;
            srvTime = System.currentTimeMillis();
        }
    }

    public static class UpdatePermissionsInput implements Serializable {
        public String reportId;
    }
}
