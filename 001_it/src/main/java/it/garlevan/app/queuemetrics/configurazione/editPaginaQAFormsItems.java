package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

// ----------------------------------------------------------------------------
/**
 * This class is the entry point for saving a QA form
 *
 * The form can be saved when modifying records as well as offering basic "reorder"
 * functions.
 * In order to support easy reordering we're processing commands in two phase.
 * First step does removes and moves. Second step appends and moves up or down.
 */
public class editPaginaQAFormsItems implements TpfProcessorInterface {

   /**
    * Rebuilds the form from the per-item commands posted back by mostraPaginaQAFormsItems,
    * validates it and saves it with the optimistic-lock token read when the page was shown.
    */
   public void doRun(HttpServletRequest request, ServletContext application,
         Connection db) throws UserException, OptiLockException, TechException {

      /** get the stuff from session */
      HttpSession s=request.getSession();
      LContext ctx=(LContext)s.getAttribute("TPF_CONTESTO");
      LDecoder dec=(LDecoder)s.getAttribute("TPF_DECODER");
      LUser usr=(LUser)s.getAttribute("TPF_USER");

      int formId=ctx.getI("QFI_formId");
      final String optilock=ctx.getS("QFI_optilock");
      // A zero id means no form was passed, so nothing is loaded or saved.
      if (formId==0) throw new UserException("The FormId cannot be zero!");

      /** First, we fill the structure up with data, without loading  */
      QAFormInfo fi=new QAFormInfo();
      // Sections 0 to 9 match the ten sections the display page writes. QFI_SEC_LEN_ tells how
      // many items each section posted.
      for (int sect=0; sect<10; sect++) {
         int len=ctx.getI("QFI_SEC_LEN_"+sect);
         // The name is set before this section's items are processed, because phase 1 looks the
         // section up by name.
         fi.setName(sect,ctx.getS("QFI_SEC_"+sect));
         for (int item=0; item<len; item++) {
            String cmd=ctx.getS("QFI_"+sect+"_"+item+"_cmd");
            String cv=ctx.getS("QFI_"+sect+"_"+item+"_cv");
            String rule=ctx.getS("QFI_"+sect+"_"+item+"_rule");
            String extscore=ctx.getS("QFI_"+sect+"_"+item+"_extscore");
            String nonscoring=ctx.getS("QFI_"+sect+"_"+item+"_nonscoring");
            // Phase 1 re-adds every kept item and handles removals. Moves to another section wait
            // for phase 2.
            processCommand_phase1(fi,cmd,cv,rule,extscore,nonscoring);
         }
      }

      // second pass to adjust the menu entries
      for (int sect=0; sect<10; sect++) {
         int len=ctx.getI("QFI_SEC_LEN_"+sect);
         for (int item=0; item<len; item++) {
            String cmd=ctx.getS("QFI_"+sect+"_"+item+"_cmd");
            String cv=ctx.getS("QFI_"+sect+"_"+item+"_cv");
            String rule=ctx.getS("QFI_"+sect+"_"+item+"_rule");
            String extscore=ctx.getS("QFI_"+sect+"_"+item+"_extscore");
            String nonscoring=ctx.getS("QFI_"+sect+"_"+item+"_nonscoring");
            processCommand_phase2(fi,cmd,cv,rule,extscore,nonscoring);
         }
      }

      // finally, the 'append'
      processCommand_phase1(fi,ctx.getS("QFI_top_cmd"),
            ctx.getS("QFI_top_cv"), "" ,"","");
      // Only an "M<n>" choice in the top combo has any effect, and only here in phase 2. The
      // default "nil" and the bare "X" entry are not two characters long, and "-" means no item,
      // so both calls skip them.
      processCommand_phase2(fi,ctx.getS("QFI_top_cmd"),
            ctx.getS("QFI_top_cv"), "" ,"","");

      // just before proceeding if everything is OK, we need to
      // check the dependent rules...
      if (!fi.checkDependentRules()) {
         // Dependent rules are checked on the whole form, after items are moved and appended.
         throw new UserException("Error when checking dependent rules. Please review your submission.");
      }

      // This runs after the append, so newly added items count towards the limit.
      if (!fi.limitsEnforced()) {
         throw new UserException("Too many items added. Maximum 130.");
      }
      
      fi.DBSave(db, usr, formId, optilock);

   }

   // --------------------------------------------------------------------------------
   /**
    * First phase: keeps, moves or removes an item within its section.
    *
    * @throws UserException if the item is present more than once
    */
   private void processCommand_phase1(QAFormInfo fi, String cmd, String cv, String rule, String ext, String nonscoring) throws UserException {
      // A command must be one letter plus one section digit, e.g. "U3"; anything else is ignored.
      if (cmd.length()!=2) return;
      // An empty value or "-" means no item was chosen, so the row is skipped.
      if (cv.length()==0) return;
      if (cv.equalsIgnoreCase("-")) return;

      int section=U.cint( cmd.substring(1,2) );

      // X, U and D all keep the item in its current section in phase 1; U and D get a second
      // action in phase 2. The duplicate check stops one item code appearing twice in the form.
      if (cmd.startsWith("X") || cmd.startsWith("U") || cmd.startsWith("D")) {
         if (fi.alreadyPresent(cv)) throw new UserException("The item '"+cv+"' cannot be present more than once.");
         fi.performAction(1004, fi.getSectionName(section), cv, rule, ext, nonscoring);
      }
      if (cmd.startsWith("R")) {
         fi.performAction(1003, fi.getSectionName(section), cv, rule, ext, nonscoring);
      }
   }

   /**
    * Second phase: moves to another section, then move up or down. Each command triggers at most
    * one action.
    */
   private void processCommand_phase2(QAFormInfo fi, String cmd, String cv, String rule, String ext, String nonscoring) throws UserException {
      if (cmd.length()!=2) return;
      if (cv.length()==0) return;
      if (cv.equalsIgnoreCase("-")) return;

      int section=U.cint( cmd.substring(1,2) );

      if (cmd.startsWith("M")) {
         // A moved item was not re-added in phase 1, so this only fails if the code is already
         // used elsewhere.
         if (fi.alreadyPresent(cv)) throw new UserException("The item '"+cv+"' cannot be present more than once.");
         fi.performAction(1004, fi.getSectionName(section), cv, rule, ext, nonscoring);
      }
      else
      if (cmd.startsWith("U")) {
         fi.performAction(1000, fi.getSectionName(section), cv, rule, ext, nonscoring);
      }
      else
      if (cmd.startsWith("D")) {
         fi.performAction(1001, fi.getSectionName(section), cv, rule, ext, nonscoring);
      }
   }

}
///~
