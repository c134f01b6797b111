/*
 * Stores an edited or new QA form. The form bean is copied into QAE_ keys of the session context.
 * A ClassRunnerLite then runs the save, update-handling, delete and message classes in order, and
 * those classes share the same context. Afterwards a non-empty QAE_FORM_ALREADY_FILLED_MSG turns
 * the result into an error. The input comes either from the "parameters" JSON value, or from
 * setRequestWithoutInput followed by setParameters for callers that build the form in code. Any
 * exception becomes an ERROR reply carrying the exception text.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.HandleUpdatedForm;
import it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.app.queuemetrics.caricamento.QA.sendMessageToUser;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitQAForm extends JsonSvcV2_InSessionSvc<CommitQAForm.CommitQAFormInput> {

    private static final Logger logger = LoggerFactory.getLogger( CommitQAForm.class );

    HttpServletRequest httpRequest = null;
    
    /**
     * Keys are checked even on security service
     */
    @Override
    public String[] withSecurityKeys() {
        // QA_TRACK is declared here and tested again in processRequest before the processing
        // classes run.
        return new String[] { "QA_TRACK" };
    }

    /**
     * In any svc we must implement this to bind the JSON input
     * to the correct classes.
     */
    public void setRequest( HttpServletRequest httpRequest ) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm( httpRequest, "parameters", CommitQAFormInput.class );
    }
    
    /**
     * When we already have a session and want to bypass deserialization of
     * the input, i.e. when the input object is created programmatically,
     * we might want to use this
     */
    public void setRequestWithoutInput( HttpServletRequest httpRequest ) throws TpfException {
        this.httpRequest = httpRequest;
        // No JSON is read on this path, so setParameters must be called before processRequest
        // supplies the form.
        setHttpSession( httpRequest.getSession(), false );
    }

    /**
     * Pre-inject the parameters
     */
    public void setParameters( CommitQAFormInput params ) {
        this.setInput( params );
    }

    @SuppressWarnings( "rawtypes" )
    public Object processRequest() throws TechException {
        // Prepare our input class
        // Prepare for the response
        QAForm qaFormBean = ( ( CommitQAFormInput ) getInput() ).form;
        CommitQAFormResponse response = new CommitQAFormResponse();
        LContext c = this.getLContext();
        this.getDecoder();
        LUser u = this.getUser();
        // The runner is initialized with this call's request, servlet context and connection
        // before any class is run.
        ClassRunnerLite cr = new ClassRunnerLite();
        cr.init( httpRequest, getServletContext(), getConnection() );
        try {
            // An editing form selects mode "U" and a new form selects "I".
            c.putS( "QAE_mode", qaFormBean.isEditing()? "U" : "I");
            c.putS( "QAE_agent", qaFormBean.getAgent());
            c.putS( "QAE_agent_group_id", qaFormBean.getAgentGroupId());
            c.putS( "QAE_astclid", qaFormBean.getCallId());
            c.putI( "QAE_call_tst", qaFormBean.getCallTst());
            c.putS( "QAE_caller", qaFormBean.getCaller());
            c.putS( "QAE_queue", qaFormBean.getQueue());
            c.putS( "QAE_stcode", qaFormBean.getStatusCode());
            c.putI( "QAE_commentsEnabled", 1 );
            // An empty form data id is sent as "-1", e.g. "" becomes "-1" while "42" stays "42";
            // both keys get the same value. A null id throws and ends as an ERROR reply.
            c.putS( "QAE_qaDataID", qaFormBean.getFormDataId().length()>0? qaFormBean.getFormDataId() : "-1");
            c.putS( "QAE_loadById", qaFormBean.getFormDataId().length()>0? qaFormBean.getFormDataId() : "-1");
            c.putS( "QAE_tot_avg",qaFormBean.getAverage());
            
            // Each item writes two keys named after its code, e.g. code "Q1" with value "3" and na
            // true gives QAE_item_Q1="3" and QAE_item_mdty_Q1="true".
            for( QAItem qa: qaFormBean.getItems() ) {
                c.putS( "QAE_item_" + qa.getCode(), qa.getValue() );
                c.putS( "QAE_item_mdty_" + qa.getCode(), qa.isNa() ? "true" : "false" );
            }
            
            // Ratings are numbered from 1 in list order, so the second rating fills QAE_r2,
            // QAE_r_label2 and QAE_r_labelshort2.
            int cnt = 1;
            for( QARating rat : qaFormBean.getRatings() ) {
                c.putS( "QAE_r" + cnt, rat.getRating() );
                c.putS( "QAE_r_label" + cnt, rat.getLabel() );
                c.putS( "QAE_r_labelshort" + cnt, rat.getShortLabel() );
                cnt += 1;
            }

            // This check comes after the context keys are written but before any class runs; the
            // exception is caught below and becomes an ERROR reply.
            if( !u.hasKey( "QA_TRACK" )) {
                throw new TechException( "QA_TRACK security key is required" );
            }
            
            // The classes run in this fixed order, each reading the keys set above and any keys
            // written by the classes before it.
            cr.runClasses( Arrays.asList( new Class[] {
                    savePopupData.class,
                    HandleUpdatedForm.class,
                    deletePopupData.class,
                    sendMessageToUser.class,
                }) );
            
            String textMessage = c.getS( "QAE_FORM_ALREADY_FILLED_MSG" );
            
            // An empty message means the form was stored; any text means the processing classes
            // found the form already present.
            if( textMessage.length() == 0 ) {
                response.setup( OutputReply.Status.OK, 0 );
            }
            else {
                // The error is thrown so that it follows the same reporting path as the other
                // failures.
                throw new TechException(
                        "The QA form '" + qaFormBean.getFormName() +
                        "' for call with unique ID " + qaFormBean.getCallId() +
                        " is already present in the database" );
            }
        }
        catch( Exception pe ) {
            QmErrorTracker.notifyError( pe, "Error updating QA Form: ", getLContext() );
            // Unlike the comment services, the reply message is the exception's toString and is
            // not translated.
            response.setup( OutputReply.Status.ERROR, 0, pe.toString() );
        }

        return response;
    }

    /**
     * This defines which parameters we expect to get
     * from the given JSON service
     */
    public static class CommitQAFormInput implements Serializable {
        public QAForm form;
    }

    /**
     * This defines the result class that will be output by the service
     */
    public static class CommitQAFormResponse extends OutputReply implements Serializable {
        public QAForm form;

        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
