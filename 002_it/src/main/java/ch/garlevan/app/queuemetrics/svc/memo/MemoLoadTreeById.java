/*
 * JSON service that loads a memo together with its parent and the memos that point to it.
 * setRequest stores the request and loads the "parameters" JSON into the input, which
 * processRequest then reads through getInput(). A single query fetches every task whose id is the
 * given id or the given related_to, plus every task whose related_to equals the given id. Any
 * exception is reported to QmErrorTracker and turned into an ERROR reply.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AJAX interface for loading a memo, its parent and its related memos by id. <br>
 *
 */
public class MemoLoadTreeById extends JsonSvcV2_InSessionSvc<MemoLoadTreeById.MemoLoadTreeByIdInput> {

    private final static Logger logger = LoggerFactory.getLogger(MemoLoadTreeById.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }
    
    
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        doLoadFromJsonParm(rqst, "parameters", MemoLoadTreeByIdInput.class);
    }
    
    
    public Object processRequest() throws TechException {

        MemoLoadTreeByIdInput i = getInput();
        MemoLoadTreeByIdResponse o = new MemoLoadTreeByIdResponse();

        try {
            // Set before the query so that a successful load, even one returning no rows, is sent
            // as OK with an empty list.
            o.setup(OutputReply.Status.OK, 0);
            
            // For example, id "7" and related_to "3" select task 7, task 3 and every task whose
            // related_to is 7; both values are quoted with SQL.qq.
            BasicTask r[] = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(), " task_id IN (" + SQL.qq(i.id) + "," + SQL.qq(i.related_to) + ")"
                    + " OR related_to = " + SQL.qq(i.id)
                    );
            // Wraps the array as a fixed-size list; the result keeps whatever order TaskFactory
            // returned.
            o.memos = Arrays.asList(r);
            
        } catch (Exception e) {
            String error = getDecoder().k("memo_loadbyid_error");
            // The exception goes to the error tracker, while the client gets only the translated
            // message and keeps the empty default list.
            QmErrorTracker.notifyError(e, getLContext());
            o.setup(OutputReply.Status.ERROR, 0, error);
        }
        return o;

    }
    
   
    
    
 
     public static class MemoLoadTreeByIdInput implements Serializable {
        /**
         * related_to is the parent's id; it is used only inside the IN list, never compared with
         * the related_to column.
         */
        public String id = "";
        public String related_to = "";
    }
    
    public static class MemoLoadTreeByIdResponse extends OutputReply implements Serializable {
        public List<BasicTask> memos = Collections.emptyList();
                
        /**
         * Sets status, run time and message together and stamps srvTime with the current time.
         */
        public void setup(Status s, int rt, String msg){
            status = s;
            runTimeMs = rt;
            message = msg;
            srvTime = System.currentTimeMillis();
        }                

    }
    
    
}
