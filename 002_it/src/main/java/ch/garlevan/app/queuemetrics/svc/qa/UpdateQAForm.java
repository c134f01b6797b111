/*
 * Provides a JSON service, restricted by the QA_TRACK key, that takes a QA form edited on the
 * client and returns it with its scores recomputed on the server. processRequest reads the input
 * loaded by setRequest, or given through setParameters, and passes it to doRunExternal.
 * doRunExternal first loads the stored form and its call data into the LContext through loadPopup.
 * It then writes the submitted item values and ratings into that same context. A QAPopupDO built
 * from the context then produces the recomputed form, whose results are copied back onto the
 * submitted one.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.caricamento.QA.loadPopup;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateQAForm extends JsonSvcV2_InSessionSvc<UpdateQAForm.UpdateQAFormInput> {

  private static final Logger logger = LoggerFactory.getLogger(UpdateQAForm.class);
  HttpServletRequest httpRequest= null;

  @Override
  public String[] withSecurityKeys() {
    return new String[] {"QA_TRACK"}; 
  }  
  
  public void setRequest( HttpServletRequest req) throws TpfException {
    this.httpRequest = req;
    // Loads the JSON found in the "parameters" request parameter as an UpdateQAFormInput.
    this.doLoadFromJsonParm(req, "parameters", UpdateQAFormInput.class);   
  }  
  
  /**
   * Attaches the session without reading any JSON, so setParameters must supply the input before
   * processRequest runs.
   */
  public void setRequestWithoutInput( HttpServletRequest req) throws TpfException {
    this.httpRequest = req;
    this.setHttpSession(req.getSession(), false);
  }
  
  public void setParameters( UpdateQAFormInput ui ){
    setInput(ui);
  }
  
  
  public Object processRequest() throws TechException {
    
    final UpdateQAFormInput input = (UpdateQAFormInput) getInput();
    final UpdateQAFormResponse response = new UpdateQAFormResponse();
    // Any exception is reported through QmErrorTracker and returned as an ERROR reply carrying
    // e.toString(), so the caller always gets a response object.
    try {      
      response.form= doRunExternal(input, this.getLContext(), this.getDecoder(), this.getUser(), this.getConnection());
      response.setup(OutputReply.Status.OK, 0);                 
    } catch( Exception e ){
      QmErrorTracker.notifyError(e, "Error updating QA Form: ", this.getLContext());
      response.setup(OutputReply.Status.ERROR, 0, e.toString());
    }
    
    return response;
  }
  
  
  /**
   * Call this to edit a form
   * @param input
   * @param ctx
   * @param dec
   * @param user
   * @param cn
   * @return
   */
  public static QAForm doRunExternal(final UpdateQAFormInput input, 
          LContext ctx, LDecoder dec, LUser user, Connection cn)
          throws UserException, TechException {

    final String astclid = input.callIdWithServerInfo;
    final QAForm qaForm = input.form;

    ctx.putS("QAE_astclid",astclid);
    // Only a compiled form has a form data id to load by; for other forms, loading relies on the
    // call id and form id alone.
    if(qaForm.isCompiled()){
      ctx.putS("QAE_loadById", qaForm.getFormDataId());
    }
    ctx.putI("QAE_formId", U.cint(qaForm.getFormId()));
    ctx.putI("QAE_loadInEditMode", 1 ); // So we load a compiled form


    // Must run before the reads below, because they take the call fields from the QAE_ keys that
    // this call leaves in the context.
    loadPopup.doRunExternal(ctx, dec, user, cn);
    qaForm.agent = ctx.getS("QAE_agent");
    qaForm.agentGroupId = ctx.getS("QAE_agent_group_id");
    qaForm.decodedAgent = ctx.getS("QAE_agent_hr");
    qaForm.callTst = ctx.getI("QAE_call_tst");
    qaForm.queue = ctx.getS("QAE_queue");
    qaForm.decodedQueue = ctx.getS("QAE_queue_hr");
    qaForm.caller = ctx.getS("QAE_caller");
    qaForm.statusCode = ctx.getS("QAE_stcode");
    qaForm.decodedStatusCode = ctx.getS("QAE_stcodeDesc");

    // Written after loadPopup, so the submitted values replace anything stored under the same
    // keys; each item is keyed by its code, and its N/A flag is written as "true" or "false" under
    // the mdty key.
    for(QAItem it : qaForm.getItems()){
      ctx.putS("QAE_item_"+it.getCode(), it.getValue() );
      ctx.putS("QAE_item_mdty_"+it.getCode(), it.isNa() ? "true" : "false");
    }

    // Ratings are numbered from 1 in the context keys, so the third rating is written to QAE_r3.
    int idx=1;
    for(QARating qar : qaForm.getRatings() ){
      ctx.putS("QAE_r"+idx,qar.getRating());
      ctx.putS("QAE_r_label"+idx,qar.getLabel());
      ctx.putS("QAE_r_labelshort"+idx,qar.getShortLabel());
      idx++;
    }

    // Now, re-calculate results
    QAPopupDO qapdo= new QAPopupDO();
    // Reads the context just filled, so its totals reflect the submitted values and not the stored
    // ones.
    qapdo.init(ctx,dec,user);
    final QAForm printed = qapdo.asQAForm();

    int n=0;
    // Matches sections by position, so the recomputed form must list at least as many sections in
    // the same order, or get(n) throws.
    for(QASection s : qaForm.getSections()){
      final QASection cs = printed.getSections().get(n);
      s.setLength(cs.getLength());
      s.setWeight(cs.getWeight());
      s.setAverage(cs.getAverage());
      s.setSum(cs.getSum());
      n++;
    }

    n=0;
    // Items are also matched by position, and each one takes back its computed value, status and
    // flags.
    for(QAItem i : qaForm.getItems() ){
      final QAItem printed_i = printed.getItems().get(n);
      i.setStatusLabel(printed_i.getStatusLabel());
      i.setStatus(printed_i.getStatus());
      i.setValue(printed_i.getValue());
      i.setValueType(printed_i.getValueType());
      i.setWeight(printed_i.getWeight());
      i.setDdRanges(printed_i.getDdRanges());
      i.setHasDependencyRule(printed_i.isHasDependencyRule());
      i.setDependencyRuleStatus(printed_i.isDependencyRuleStatus());
      i.setMandatory(printed_i.isMandatory());
      i.setNa(printed_i.isNa());
      i.setNonScoring(printed_i.isNonScoring());
      i.setExtraScore(printed_i.isExtraScore());
      i.setShortcut(printed_i.isShortcut());
      i.setSectionShortcut(printed_i.isSectionShortcut());
      n++;
    }

    qaForm.setRatings( printed.getRatings());
    qaForm.setTotSum(printed.getTotSum());
    qaForm.setTotMaxSum(printed.getTotMaxSum());
    qaForm.setAverage( printed.getAverage());

    return qaForm;
  }


  public static class UpdateQAFormInput implements Serializable {
    public QAForm form;
    public String callIdWithServerInfo;
  }


  public static class UpdateQAFormResponse extends OutputReply implements Serializable {
    public QAForm form;

    /**
     * Sets runTimeMs from the argument (0 at its call site) and stamps srvTime with the current
     * server time.
     */
    public void setup( Status st, int runTime, String msg){
      this.status = st;
      this.runTimeMs = runTime;
      this.message = msg;
      this.srvTime = System.currentTimeMillis();
    }
  }  
}
