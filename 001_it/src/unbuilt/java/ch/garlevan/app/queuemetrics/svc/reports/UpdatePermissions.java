/*
 * Computes, for one report id, what the session user may do with that report and returns the
 * answers as boolean flags. setRequest reads reportId from the "parameters" JSON. processRequest
 * loads the complete report to get its editing key, asks FA for the owner and the self-service
 * setting, and tests the user's keys. Any failure becomes an ERROR reply.
 */
package ch.garlevan.app.queuemetrics.svc.reports;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePermissions
    extends JsonSvcV2_InSessionSvc<UpdatePermissions.UpdatePermissionsInput> {
  private static final Logger logger = LoggerFactory.getLogger(UpdatePermissions.class);
  
  HttpServletRequest httpRequest = null;

  @Override
  public String[] withSecurityKeys() {
    String[] s = new String[0];
    return s;
  }

  public void setRequest(HttpServletRequest httpRequest) throws TpfException {
    this.httpRequest = httpRequest;
    this.doLoadFromJsonParm(httpRequest, "parameters", UpdatePermissionsInput.class);
  }

  public Object processRequest() {
    UpdatePermissionsInput input = getInput();
    String reportId = input.reportId;
    
    UpdatePermissionsResponse svcResp = new UpdatePermissionsResponse();
    try {   
      LUser user = this.getUser();
      LContext ctx = this.getLContext();
      Connection conn = this.getConnection();

      ReportsStorage ourStore = ReportsStorage.build(conn, user, getProps(), getLContext());
      // U.cint turns the id text into an int for the lookup; the raw string is still used for the
      // owner query and the error message.
      ReportsStorage.ManyReports oldReport = ourStore.fetchCompleteReportById(U.cint(input.reportId));
      Report newReport = null;
      // A null or empty report list leaves newReport null, so the next line raises a TechException
      // and the reply becomes ERROR.
      if (oldReport.reports != null && oldReport.reports.size() > 0) newReport = oldReport.reports.get(0);
      if (newReport == null) throw new TechException("No report found for ID: " + reportId);
      
      svcResp.currentUser = user.getUserId();
      svcResp.isSSAR = FA.isSelfServiceReportingEnabled(user, ctx);
      svcResp.isOwner   = user.getUserId().equals(FA.getReportOwner(reportId, conn));
      // The owner can always edit. Anyone else needs both USR_REPORTS and the report's own editing
      // key.
      svcResp.canEdit  = svcResp.isOwner || (
                           user.hasKey("USR_REPORTS") && user.hasKey(newReport.getEditingKey())
                        );
      svcResp.canPublish = user.hasKey("SQUERY_FORALL");
      // Either key is enough to create.
      svcResp.canCreate  = user.hasKey("SQUERY_ADD") || user.hasKey("USR_REPORTS");
      
      svcResp.setup(OutputReply.Status.OK, 0);
    } catch (Exception ex) {
      // Flags set before the failure keep their values; for example, currentUser is already filled
      // if the FA calls throw.
      svcResp.setup(OutputReply.Status.ERROR, 0, ex.toString());
    }
    
    return svcResp;
  }
  
  public static class UpdatePermissionsResponse extends OutputReply implements Serializable {
    
    public String currentUser = "";
    public boolean isSSAR = false;
    public boolean isOwner = false;
    public boolean canCreate = false;
    public boolean canEdit = false;
    public boolean canPublish = false;
    
    public void setup(Status s, int rt, String m) {
      this.status = s;
      this.runTimeMs = rt;
      this.message = m;
      this.srvTime = System.currentTimeMillis();
    }
  }
  
  public static class UpdatePermissionsInput 
      implements Serializable {
    public String reportId;
  }

}
