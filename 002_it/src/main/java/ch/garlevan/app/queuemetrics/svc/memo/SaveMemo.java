package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.FlagTask;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.NotesTask;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.app.queuemetrics.tasks.RecallTask;
import it.garlevan.app.queuemetrics.tasks.TodoTask;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This web service writes to the database a given memo. 
 */
public class SaveMemo extends JsonSvcV2_InSessionSvc<SaveMemo.SaveMemoInput> {

    private static final Logger logger = LoggerFactory.getLogger(SaveMemo.class);
    
    HttpServletRequest httpRequest = null;
    
    /** Keys are checked even on security service, */
    @Override
    public String [] withSecurityKeys() {
        return new String[] {""} ;
    }

    /**
     * In any svc we must implement this to bind the JSON input
     * to the correct classes. 
     */
    public void setRequest(HttpServletRequest httpRequest) throws TpfException {
        this.httpRequest = httpRequest;
        
        // This gets a parameter 'parameters' from the request,
        // and de-serializes it into an object of type 'SaveMemoInput'
        doLoadFromJsonParm(httpRequest, "parameters", SaveMemoInput.class);
    }

    public Object processRequest() throws TechException {
        // Prepare our input class
        // Prepare for the response
        SaveMemoInput input = (SaveMemoInput)getInput();
        SaveMemoResponse response = new SaveMemoResponse();
        // Stays -1 unless one of the saveTask calls below returns. A null memo or a type not
        // listed here still gives status OK with id -1.
        int savedMemoId = -1;
        
        try {
            // OK is set before saving. The catch overwrites it with ERROR, so the reply is OK only
            // if no save throws.
            response.setup(OutputReply.Status.OK, 0);
            
            // what kind of object we're dealing with ??    
            BasicTask t = input.memo;
            
            // test the Basic types
            if(t instanceof NotesTask) savedMemoId = ((NotesTask)t).saveTask(
                getConnection(),getUser());
            // Each test is a separate if, not else-if. They run in this order, and the last
            // matching save decides the id.
            if(t instanceof QATask) savedMemoId = ((QATask)t).saveTask(
                getConnection(),getUser());
            if(t instanceof TrainingTask) savedMemoId = ((TrainingTask)t).saveTask(
                getConnection(),getUser());
            if(t instanceof MeetingTask) savedMemoId = ((MeetingTask)t).saveTask(
                getConnection(),getUser());
            if(t instanceof FlagTask) savedMemoId = ((FlagTask)t).saveTask(
                getConnection(),getUser());
            if(t instanceof RecallTask) savedMemoId = ((RecallTask)t).saveTask(
                getConnection(),getUser());
            if(t instanceof TodoTask) savedMemoId = ((TodoTask)t).saveTask(
                getConnection(),getUser());
        } 
        catch(Exception tse) {
            // The client gets only the translated text for this key. The exception itself goes to
            // the error tracker.
            String msg=getDecoder().k("memo_filter_error");
            QmErrorTracker.notifyError(tse, getLContext());
            response.setup(OutputReply.Status.ERROR,0,msg);
        }
        
        // A saveTask that throws assigns nothing, so after a failure the id keeps its earlier
        // value, normally -1.
        response.savedMemoId = savedMemoId;
        
        return response;
    }
    
    /**
     * This defines which parameters we expect to get
     * from the given JSON service
     */
    public static class SaveMemoInput implements Serializable {
        /**
         * Declared as the base type. Only instances of the subclasses tested in processRequest are
         * saved.
         */
        public BasicTask memo;
    }
    
    /** 
     * This defines the result class that will be output by the service 
     */
    public static class SaveMemoResponse extends OutputReply implements Serializable {
        // we initialize to -1 if error ...
        public int savedMemoId=-1;
        
        /**
         * runTimeMs is stored as given; every caller here passes 0.
         */
        public void setup(Status status,  int runTimeMs, String message) {
            this.status=status;
            this.runTimeMs=runTimeMs;
            this.message=message;
            this.srvTime=System.currentTimeMillis();
        }
    }
}
