/*
 * JSON service that returns one memo by its task id. setRequest stores the request and hands its
 * "parameters" parameter to doLoadFromJsonParm along with the input class; processRequest then
 * reads getInput(). processRequest loads the matching tasks through TaskFactory and puts the first
 * one in the reply. If nothing is found, or if any exception occurs, the reply carries an ERROR
 * status and a translated message.
 */
package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AJAX interface for loading a memo by its id. <br>
 *
 */
public class MemoLoadById extends JsonSvcV2_InSessionSvc<MemoLoadById.MemoLoadByIdInput> {

    private final static Logger logger = LoggerFactory.getLogger(MemoLoadById.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }
    
    
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        doLoadFromJsonParm(rqst, "parameters", MemoLoadByIdInput.class);
    }
    
    
    public Object processRequest() throws TechException {

        MemoLoadByIdInput i = getInput();
        MemoLoadByIdResponse o = new MemoLoadByIdResponse();

        try {
            // The reply starts as OK and is overwritten with ERROR on either failure path below;
            // the two-argument setup comes from OutputReply.
            o.setup(OutputReply.Status.OK, 0);
            
            // The id is quoted with SQL.qq and passed as a WHERE fragment, so it is matched as a
            // string literal against task_id.
            BasicTask r[] = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(), " task_id = " + SQL.qq(i.id) );
            
            // Only the first returned task is used if several match.
            if ( r.length > 0 ){
                o.memo = r[0];
            } else {
                // An empty result is treated as an error, unlike the tree loader, which returns an
                // empty list.
                String error = getDecoder().k("memo_loadbyid_missing");
                logger.error(error);
                o.setup(OutputReply.Status.ERROR, 0, error);
            }            
            
        } catch (Exception e) {
            String error = getDecoder().k("memo_loadbyid_error");
            // The exception is reported to the error tracker, and the client receives only the
            // translated generic message.
            QmErrorTracker.notifyError(e, getLContext());
            o.setup(OutputReply.Status.ERROR, 0, error);
        }
        return o;

    }
    
   
    
    
 
     public static class MemoLoadByIdInput implements Serializable {
        public String id = "";
    }
    
    public static class MemoLoadByIdResponse extends OutputReply implements Serializable {
        public BasicTask memo = null;
                
        /**
         * Resets status, timing and message together, and stamps srvTime with the current clock
         * each time it is called, so the final call decides what is sent.
         */
        public void setup(Status s, int rt, String msg){
            status = s;
            runTimeMs = rt;
            message = msg;
            srvTime = System.currentTimeMillis();
        }                

    }
    
    
}
