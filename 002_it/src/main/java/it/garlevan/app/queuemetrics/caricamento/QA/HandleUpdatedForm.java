/*
 * Runs when a QA form is saved. In update mode, and only for a session user holding both QA_REMOVE
 * and QA_REPLACE, it records the stored grade as a call comment, then switches the context to add
 * mode with the old record ID in QAE_deleteId. Context, decoder and user come from session
 * attributes.
 */
package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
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

/** Handles what happens when a user updates an existing form
 */
public class HandleUpdatedForm implements TpfProcessorInterface
{

    public HandleUpdatedForm()
    {
        
    }

    @Override
    public void doRun(HttpServletRequest request, ServletContext oCtx, Connection oConn) throws UserException, OptiLockException, TechException
    {
         HttpSession oSes    = request.getSession();
         LContext    oC      = (LContext)oSes.getAttribute( "TPF_CONTESTO" );
         LDecoder    oDec    = (LDecoder)oSes.getAttribute( "TPF_DECODER" );
         LUser       oUser   = (LUser)oSes.getAttribute( "TPF_USER" );  
        
         // The mode is compared case-insensitively, so "u" also qualifies; any other mode, or a
         // missing key, leaves the context untouched.
         if ( oC.getS("QAE_mode").compareToIgnoreCase("U") == 0 )
         {
             if ( oUser.hasKey("QA_REMOVE") && oUser.hasKey("QA_REPLACE") ) 
             {                 
                 int iQADataId = oC.getI("QAE_qaDataID");
                 QAFormData oF = new QAFormData();
                 // The record is loaded by its QA data ID before anything changes, so the total
                 // average written into the comment reflects the grade as stored.
                 int iFormId = oF.init(oConn, -1, iQADataId, false);
                 QAPopupDO oPopup = new QAPopupDO();
                 oPopup.init( oF, null, oDec );
                 String sVal = oPopup.renderTotalAvg();
                 commentsHandler.addComment(oConn, oF.getCallId(), iFormId, oUser, oDec.k("qa_gradeedit_comment")+": "+sVal);
                 oC.putS("QAE_mode", "A");
                 oC.putI("QAE_deleteId", iQADataId);                 
             }
         }
    }
    
}
