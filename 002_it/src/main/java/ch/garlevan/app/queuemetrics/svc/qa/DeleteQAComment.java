/*
 * Deletes QA comments of a call through a JSON service. processRequest checks the QA_TRACK key and
 * then calls the static deleteComment. deleteComment sets the call id and, depending on
 * deleteType, runs commentsHandler once in mode "E" or once per listed comment id in mode "D". All
 * data passes to the handler through QAE_ keys of the shared context. Any exception becomes an
 * ERROR reply with a translated message.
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
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteQAComment extends JsonSvcV2_InSessionSvc<DeleteQAComment.DeleteQaCommentInput>{

    private static final Logger logger = LoggerFactory.getLogger(DeleteQAComment.class);
    
    HttpServletRequest httpRequest = null;    
     /** Keys are checked even on security service, */
    @Override
    public String [] withSecurityKeys() {
        // QA_TRACK is declared here and checked again in processRequest before anything is
        // deleted.
        return new String[] {"QA_TRACK"} ;
    }
    
    /**
     * In any svc we must implement this to bind the JSON input
     * to the correct classes. 
     */
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        doLoadFromJsonParm(httpRequest, "parameters", DeleteQaCommentInput.class);
    }

    public Object processRequest() throws TechException {
        // Prepare our input class
        // Prepare for the response
        DeleteQaCommentInput input = (DeleteQaCommentInput)getInput();
        DeleteQaCommentResponse response = new DeleteQaCommentResponse();
        this.getLContext();
        
        if(!getUser().hasKey("QA_TRACK")) {
            // This message is a fixed English text and is not passed through the decoder.
            response.setup(OutputReply.Status.ERROR,0,"Missing Key: QA_TRACK");
        }
        else {
            try {
                deleteComment(getLContext(),getUser(),getDecoder(),getServletContext(),getConnection(),input);
                response.setup(OutputReply.Status.OK,0);
            } catch(Exception pe) {
                // The exception goes to the error tracker, while the caller sees only the
                // translated generic text.
                String slt = getDecoder().k("#QA COMMENT ERROR");
                QmErrorTracker.notifyError(pe,getLContext());
                response.setup(OutputReply.Status.ERROR,0,slt);
            }
        }
        
        return response;
    }

    public static void deleteComment(LContext c,LUser u,LDecoder d,ServletContext svlt,Connection conn,DeleteQaCommentInput input) 
        throws TechException,UserException, OptiLockException {
        
        // The call id is set once and stays the same for every handler run below.
        c.putS("QAE_astclid",input.callId);
        // Only the exact value "DELETE_ALL" takes this path; the default "DELETE_LIST" and any
        // other value use the id list.
        if (input.deleteType.equals("DELETE_ALL")) {
        	c.putS("QAE_mode", "E");
        	new commentsHandler().doRunExternal(c, u, d, svlt, conn);
        } else {
        	// The ids are processed one by one. If a run throws, the loop stops, the ids before it
        	// have already been handled, and the caller gets an ERROR reply. An empty list, which
        	// is the default, runs no handler and still yields OK.
        	for ( String cmt : input.commentIds) {
        		commentsHandler ch = new commentsHandler();
        		c.putS("QAE_mode","D");
        		// The mode and comment id are rewritten on each pass, so after the loop the
        		// context holds the last id.
        		c.putS("QAE_CommentId", cmt);
                          
                ch.doRunExternal(c, u, d, svlt, conn);
        	}
        }
    }
    /**
     * This defines which parameters we expect to get
     * from the given JSON service
     */
    public static class DeleteQaCommentInput implements Serializable {
        /**
         * When the input leaves these fields unset, the service deletes by list with an empty call
         * id and an empty list.
         */
        public String deleteType="DELETE_LIST";
        public String callId="";
        public List<String> commentIds = Collections.emptyList();
        
    }
    
    /** 
     * This defines the result class that will be output by the service 
     */
    public static class DeleteQaCommentResponse extends OutputReply implements Serializable {
        /**
         * This overload carries an error message; the OK reply uses the two-argument setup.
         */
        public void setup(Status status,  int runTimeMs, String message) {
            this.status=status;
            this.runTimeMs=runTimeMs;
            this.message=message;
            this.srvTime=System.currentTimeMillis();
        }
    }
}
