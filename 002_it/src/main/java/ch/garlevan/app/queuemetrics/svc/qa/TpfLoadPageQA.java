/*
 * Prepares the context for the QA form page that the TPF engine runs through doRun. It takes the
 * context, decoder and user from the HTTP session. When the user has neither the QA_TRACK nor the
 * TASKS key, it sets up a redirection and marks the destination NOAUTH. Otherwise it fills a
 * QASystemSettings from one of two sources: a saved qa_data row, found by form data id or through
 * a task, or the QAENV_ call values of a new form. It then writes that object and the full
 * translation map into the context as JSON. The static day and '@' helpers are separate utilities
 * for subclasses and the package.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonService;
import ch.garlevan.app.queuemetrics.gwt.server.tpf.LoadAgentPageGwt;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TpfLoadPageQA implements TpfProcessorInterface {

  private static final Logger logger = LoggerFactory.getLogger(TpfLoadPageQA.class);

  /**
   * Holds the last request passed to doRun, and nothing in this class reads it back.
   */
  HttpServletRequest request = null;
  
  /**
   * Called by the TPF engine.
   * @param req
   * @param sc
   * @param cn
   * @throws it.garlevan.tpf.common.exceptions.UserException
   * @throws it.garlevan.tpf.common.exceptions.OptiLockException
   * @throws it.garlevan.tpf.common.exceptions.TechException
   */
  @Override
  public void doRun( HttpServletRequest req, ServletContext sc, Connection cn )
          throws UserException, OptiLockException, TechException {
    request = req;

    HttpSession session = req.getSession();
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser user = (LUser) session.getAttribute("TPF_USER");

    // Runs before the key check, so this prefix is removed from the context on both the NOAUTH and
    // the AUTH paths.
    ctx.eliminaPrefisso("SERVICE_query_tokenized");
    String instancePath = Web.getWebappURI(req);

    // Either key alone is enough to pass, and the page is refused only when both are missing.
    if(!user.hasKey("QA_TRACK") && !user.hasKey("TASKS")){
      logger.error("User not logged on or missing security keys");

      UrlSignature.setupRedirectionInContext(ctx, instancePath);
      ctx.putS("SYS_DESTINAZIONE", "NOAUTH");
    } else {
      ctx.putS("SYS_DESTINAZIONE", "AUTH");

      Map language = dec.getCompleteTranslation();

      QASystemSettings qaSettings = new QASystemSettings();
      qaSettings.setupUser(user);

      // An existing form is opened either using the FormDataId or the TaskId
      int externalQaFormId = ctx.getI("QAENV_qaFormDataId");
      // A positive task id wins over QAENV_qaFormDataId, because the task's stored form id
      // replaces it below; a result of zero or less then leads to a new, empty form.
      int externalTaskId = ctx.getI("QAENV_taskId");
      int externalFormId = ctx.getI("QAENV_formId");
      String external_interactionId= ctx.getS("QAENV_interactionId");
      if(externalTaskId>0){
        // There is a task associated to ID. We may or may NOT have a form as well
        externalQaFormId= QATask.loadQadataIdByTakId(cn, dec, user, externalTaskId);
        logger.info("Task {} points to QA form {}", externalTaskId, externalQaFormId);
      }
      
      // Check if we have a form. If we do, we use that to perform a lookup.
      // The result will be a FULL form - meaning we show a form with all items already
      // set from what was saved in the database
      if(externalQaFormId>0) {
        qaSettings.loadFromFilledFormId(cn, externalQaFormId);
        logger.info("Form {} loaded as {}", externalQaFormId, qaSettings);
      } else {
        String caller = ctx.getS("QAENV_caller");
        String agent = ctx.getS("QAENV_agent");
        String statusCode = ctx.getS("QAENV_statusCode");
        String queue = ctx.getS("QAENV_queue");
        String callTst = ctx.getS("QAENV_callTst");
        // Keeps the text after the last '-', so "OK-1500000000-1500000000.12" gives
        // "1500000000.12"; with no '-' the whole string is kept.
        String uniqueIdWithServerInfo= external_interactionId.split("-")[external_interactionId.split("-").length-1];
        qaSettings.interactionId= external_interactionId;
        qaSettings.formId= Str.s(externalFormId);
        qaSettings.caller= caller;
        qaSettings.agent= agent;
        // Looks up the agent's group in the DATI_agenti table held in the context, rather than
        // taking it from the request.
        qaSettings.agentGroup= FA.retrieveAgentGroupId(ctx.getLt("DATI_agenti"), agent);
        qaSettings.statusCode= statusCode;
        qaSettings.queue= queue;
        qaSettings.uniqueIdWithServerInfo = uniqueIdWithServerInfo;
        qaSettings.callTst= callTst;
      }
      
      // Both values go into the context as JSON strings, ready for the page to embed them.
      ctx.putS("QA_LanguageLabels", BaseJsonService.toJson(language));
      ctx.putS("QA_cfg", BaseJsonService.toJson(qaSettings));
    }
  }

  /**
   * Returns the first half that Str.splitInTwo produces when it splits on "@".
   */
  protected static String beforeAtSign(String val){
    return (String) Str.splitInTwo(val, "@").first;
  }

  /**
   * Returns the second half that Str.splitInTwo produces when it splits on "@".
   */
  protected static String afterAtSign(String val){
    return (String) Str.splitInTwo(val, "@").last;
  }


  protected static String nextDay( long now ){
    return addDays( now, 1);
  }

  protected static String nextDay(){
    return nextDay( System.currentTimeMillis() );
  }

  protected static String prevDay( long now ){
    return addDays( now, -1);
  }

  protected static String prevDay(){
    return prevDay( System.currentTimeMillis() );
  }


  /**
   * Shifts the time by days times 86,400,000 ms and formats the result as "yyyy-MM-dd HH:mm:ss";
   * the long literal keeps the product in long arithmetic, so days = -1 subtracts exactly one
   * day's milliseconds.
   */
  protected static String addDays( long now, int days){
    return U.gtData("yyyy-MM-dd HH:mm:ss", new Date( now + days*(24*60*60*1000L) ) );
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////

  public static class QASystemSettings extends LoadAgentPageGwt.GwtEnvironmentSetup{

    /**
     * The fields start as "" rather than null, so a field that is never set is serialized as an
     * empty string; qaFormDataId keeps "" for new forms.
     */
    public String interactionId="";
    public String uniqueIdWithServerInfo ="";
    public String callTst="";
    public String caller="";
    public String agent="";
    public String agentGroup="";
    public String queue="";
    public String statusCode="";
    public String formId="";    
    public String qaFormDataId="";

    /**
     * The parameter is a qa_data.qadata_id, while the formId field is set from the row's form_id
     * column; exactly one matching row is required, and zero or several throw TechException.
     */
    public void loadFromFilledFormId(Connection cn, int formId) throws TechException {
      String sql= 
          "select call_id, call_tst, call_caller, call_agent, call_agent_group_id, call_queue, call_status_code, form_id\n" +
          "from qa_data \n" +
          "where qadata_id = " + SQL.qq(formId);

      LTitledTable ltt= SQL.selectLtt(cn, sql);
      if(ltt.numRows()!=1) throw new TechException("Wrong number of rows found for qadata_id = "+formId);
      // Rebuilds interactionId as "OK-<call_tst>-<call_id>", so taking its last '-' segment gives
      // back call_id, the value passed here as uniqueIdWithServerInfo.
      init(
        "OK-" + ltt.getS(0, "call_tst") +"-"+ ltt.getS(0, "call_id"),
        ltt.getS(0, "call_id"),
        ltt.getS(0, "call_tst"),
        ltt.getS(0, "call_caller"),
        ltt.getS(0, "call_agent"),
        ltt.getS(0, "call_agent_group_id"),
        ltt.getS(0, "call_queue"),
        ltt.getS(0, "call_status_code"),
        ltt.getS(0, "form_id"),
        Str.s(formId));
    }

    public void init(
        String interactionId,
        String uniqueIdWithServerInfo,
        String callTst,
        String caller,
        String agent,
        String agentGroup,
        String queue,
        String statusCode,
        String formId,
        String qaFormDataId){
            
      this.interactionId= interactionId;
      this.uniqueIdWithServerInfo= uniqueIdWithServerInfo;
      this.callTst= callTst;
      this.caller= caller;
      this.agent= agent;
      this.agentGroup= agentGroup;
      this.queue= queue;
      this.statusCode= statusCode;
      this.formId= formId;
      this.qaFormDataId= qaFormDataId;
    }


    @Override
    public String toString() {
      return"QASystemSettings{"
          + "interactionId='" + interactionId + '\''
          + ", uniqueIdWithServerInfd='" + uniqueIdWithServerInfo + '\''
          + ", callTst='" + callTst + '\''
          + ", caller='" + caller + '\''
          + ", agent='" + agent + '\''
          + ", agentGroup='" + agentGroup + '\''
          + ", queue='" + queue + '\''
          + ", statusCode='" + statusCode + '\''
          + ", formId='" + formId + '\''
          + ", qaFormDataId='" + qaFormDataId + '\''
          + '}';
    }
  }
}
