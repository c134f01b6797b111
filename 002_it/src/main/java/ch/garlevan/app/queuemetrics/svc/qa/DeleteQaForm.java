package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.deletePopupData;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes a stored QA form by its data id, by running deletePopupData in mode A.
 */
public class DeleteQaForm extends JsonSvcV2_InSessionSvc<DeleteQaForm.DeleteQaFormInput> {

    private static final Logger logger = LoggerFactory.getLogger( DeleteQaForm.class );

    HttpServletRequest httpRequest = null;
    
    /**
     * Keys are checked even on security service
     */
    @Override
    public String[] withSecurityKeys() {
        // Both keys are declared for the service. processRequest does not test them again itself.
        return new String[] { "QA_TRACK", "QA_REMOVE" };
    }

    /**
     * In any svc we must implement this to bind the JSON input
     * to the correct classes.
     */
    public void setRequest( HttpServletRequest httpRequest ) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm( httpRequest, "parameters", DeleteQaFormInput.class );
    }
    
    /**
     * When we already have a session and want to bypass deserialization of
     * the input, i.e. when the input object is created programmatically,
     * we might want to use this
     */
    public void setRequestWithoutInput( HttpServletRequest httpRequest ) throws TpfException {
        // Binds the session without reading any request input. Call setParameters before
        // processRequest to supply the id.
        this.httpRequest = httpRequest;
        setHttpSession( httpRequest.getSession(), false );
    }

    /**
     * Pre-inject the parameters
     */
    public void setParameters( DeleteQaFormInput params ) {
        this.setInput( params );
    }

    public Object processRequest() throws TechException {
        // Prepare our input class
        // Prepare for the response
        String qaDataId = ( ( DeleteQaFormInput ) getInput() ).formDataId;
        DeleteQaFormResponse response = new DeleteQaFormResponse();
        LContext c = this.getLContext();
        this.getDecoder();
        this.getUser();
        try {
            // deletePopupData gets the mode and id only through the context, so both must be set
            // before the run.
            c.putS( "QAE_mode", "A" );
            c.putS( "QAE_deleteId", qaDataId );
            
            ClassRunnerLite cr = new ClassRunnerLite();
            cr.init( httpRequest, getServletContext(), getConnection() );
            cr.runClass( deletePopupData.class );
            response.setup( OutputReply.Status.OK, 0 );
        }
        catch( Exception pe ) {
            QmErrorTracker.notifyError( pe, "Error editing QA Form: ", getLContext() );
            // The client gets pe.toString(), meaning the exception class and message, not a
            // translated text.
            response.setup( OutputReply.Status.ERROR, 0, pe.toString() );
        }

        return response;
    }

    /**
     * This defines which parameters we expect to get
     * from the given JSON service
     */
    public static class DeleteQaFormInput implements Serializable {
        public String formDataId;
    }

    /**
     * This defines the result class that will be output by the service
     */
    public static class DeleteQaFormResponse extends OutputReply implements Serializable {
        public void setup(Status status, int runTimeMs, String message) {
            this.status = status;
            this.runTimeMs = runTimeMs;
            this.message = message;
            this.srvTime = System.currentTimeMillis();
        }
    }
}
