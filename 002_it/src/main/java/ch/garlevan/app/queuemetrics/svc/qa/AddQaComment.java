/*
 * Adds a QA comment to a call through a JSON service. setRequest parses the "parameters" request
 * value into an AddQaCommentInput. processRequest checks the QA_TRACK key and then calls
 * addComment. addComment copies the input into QAE_ context keys and runs commentsHandler, which
 * reads those keys. Because addComment is static and takes the context, user, decoder, servlet
 * context and connection, other code can call it directly. Any exception becomes an ERROR reply
 * with a translated message.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddQaComment extends JsonSvcV2_InSessionSvc<AddQaComment.AddQaCommentInput>{

    private static final Logger logger = LoggerFactory.getLogger(AddQaComment.class);
    
    HttpServletRequest httpRequest = null;    
     /** Keys are checked even on security service, */
    @Override
    public String [] withSecurityKeys() {
        // QA_TRACK is declared here and checked again inside processRequest before any comment is
        // written.
        return new String[] {"QA_TRACK"} ;
    }
    
    /**
     * In any svc we must implement this to bind the JSON input
     * to the correct classes. 
     */
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", AddQaCommentInput.class);
    }

    public Object processRequest() throws TechException {
        // Prepare our input class
        // Prepare for the response
        AddQaCommentInput input = (AddQaCommentInput)getInput();
        AddQaCommentResponse response = new AddQaCommentResponse();
        this.getLContext();
        
        if(!getUser().hasKey("QA_TRACK")) {
            // This message is a fixed English text and is not passed through the decoder.
            response.setup(OutputReply.Status.ERROR,0,"Missing Key: QA_TRACK");
        }
        else {
            try {
                addComment(getLContext(),getUser(),getDecoder(),getServletContext(),getConnection(),input);
                response.setup(OutputReply.Status.OK,0);
            } catch(Exception pe) {
                // The reply carries only the translated generic text, while the exception itself
                // goes to the error tracker.
                String slt = getDecoder().k("#QA COMMENT ERROR");
                QmErrorTracker.notifyError(pe,getLContext());
                response.setup(OutputReply.Status.ERROR,0,slt);
            }
        }
        
        return response;
    }

    public static void addComment(LContext c,LUser u,LDecoder d,ServletContext svlt,Connection conn,AddQaCommentInput input) 
        throws TechException,UserException, OptiLockException {
        
        // The call id is written in both modes, so commentsHandler always knows which call the
        // comment belongs to.
        c.putS("QAE_astclid",input.callId);
        // Only the exact value "COMMENT_CALL" selects a call-level comment; any other value is
        // treated as an item comment, which needs formId and itemId. A null commentType throws
        // here and ends as an ERROR reply.
        if(input.commentType.equals("COMMENT_CALL")) {
            c.putS("QAE_mode","C");
            c.putS("QAE_comment", input.comment);
        }
        else {
            c.putS("QAE_mode","Q");
            c.putS("QAE_itemCommentTextArea", input.comment);
            c.putS("QAE_formId", input.formId);
            c.putS("QAE_commentItemId", input.itemId);
        }
        
        // commentsHandler works from the keys just written, so they must all be set before this
        // call; keys from the other mode are not cleared here.
        new commentsHandler().doRunExternal(c, u, d, svlt, conn);
    }
    
    /**
     * This defines which parameters we expect to get
     * from the given JSON service
     */
    public static class AddQaCommentInput implements Serializable {
        /**
         * The fields default to a call comment with empty ids and text, and these values apply
         * whenever the parsed input leaves a field unset.
         */
        public String commentType="COMMENT_CALL";
        public String callId="";
        public String formId="";
        public String itemId="";
        public String comment="";
    }
    
    /** 
     * This defines the result class that will be output by the service 
     */
    public static class AddQaCommentResponse extends OutputReply implements Serializable {
        /**
         * This overload carries an error message; the OK replies use the two-argument setup.
         */
        public void setup(Status status,  int runTimeMs, String message) {
            this.status=status;
            this.runTimeMs=runTimeMs;
            this.message=message;
            this.srvTime=System.currentTimeMillis();
        }
    }
}
