/*
 * Updates one task chosen by id and saves it. Each input field is applied only when it is
 * non-empty: the operation letter changes the status and triggers a status notification, message
 * replaces the message, and notes replaces the notes. The task is then saved in every case. Input
 * comes from setRequest, or from setRequestWithoutInput followed by setParameters. Any failure,
 * including an unknown task id, gives an ERROR reply with a decoded message.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a way to update the contents of a task previously
 * selected and loaded by the user.
 * 
 * The note can be also closed or moved to pending status.
 */
public class QAPProcessNote extends JsonSvcV2_InSessionSvc<QAPProcessNote.QAPProcessNoteInput> {

    private static final Logger logger = LoggerFactory
            .getLogger(QAPProcessNote.class);
    HttpServletRequest httpRequest = null;

    @Override
    public String[] withSecurityKeys() {
        String[] l = { "" };
        return l;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        httpRequest = request;
        doLoadFromJsonParm(request, "parameters", QAPProcessNoteInput.class);
    }

    /**
     * Binds the session only; setParameters must then supply the input before processRequest is
     * called.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        this.httpRequest = request;
        setHttpSession(request.getSession(), false);
    }

    protected void setParameters(QAPProcessNoteInput userPreferencesInput) {
        setInput(userPreferencesInput);
    }    
    
    public Object processRequest() throws TechException {

        QAPProcessNoteInput input = (QAPProcessNoteInput) getInput();
        QAPProcessNoteResponse output = new QAPProcessNoteResponse();

        try {

            output.setup(OutputReply.Status.OK, 0);
            // load task
            BasicTask task = TaskFactory.loadTask(this.getConnection(), this.getDecoder(), this.getUser(), U.cint(input.taskId));
            
            // The status is set and the notification sent before saveTask, so notifyTaskStatus
            // runs even if the save then fails.
            if (input.operation.length()>0) {               
                task.setTaskStatus(getNewTaskStatus(input.operation));                
                task.notifyTaskStatus(getConnection(),getLContext(), getUser() );
            }
            // An empty string means "keep the current value" for both message and notes, so
            // neither can be cleared through this service.
            if (input.message.length()>0) {
                task.setMessage(input.message);
            }
            
            if (input.notes.length()>0) {
                task.setNotes(input.notes);
            }
            
            // Saves even when every field was empty, so the task is written back unchanged.
            task.saveTask(getConnection(), getUser());


        } catch (Exception e) {
            String msg = this.getDecoder().k("qap_process_note_error");
            QmErrorTracker.notifyError(e, getLContext());
            output.setup(OutputReply.Status.ERROR, 0, msg);
        }

        return output;
    }
    
    /**
     * Maps an operation letter to a task status; unknown operations close the task.
     */
    private int getNewTaskStatus(String operation) {
        
        // The comparison ignores case, so "U" and "u" both give 0. A longer string such as "up"
        // matches none of the letters and falls through to the default of 2.
        if (operation.compareToIgnoreCase("u") == 0) {
            return 0;
        }
        
        if (operation.compareToIgnoreCase("p") == 0) {
            return 1;
        }
        
        if (operation.compareToIgnoreCase("d") == 0) {
            return 2;
        }
        
        if (operation.compareToIgnoreCase("r") == 0) {
            return 3;
        }
        
        if (operation.compareToIgnoreCase("j") == 0) {
            return 4;
        }
        
        return 2;
                
    }
    
    

    public static class QAPProcessNoteInput implements Serializable {
        /**
         * Every field defaults to an empty string, so fields missing from the JSON skip their
         * update step.
         */
        public String taskId = "";
        public String operation = "";
        public String message = "";
        public String notes = "";
    }

    public static class QAPProcessNoteResponse extends OutputReply
            implements Serializable {

        /**
         * Sets the status, run time and message, and stamps srvTime with the current time in
         * milliseconds; the reply carries no other data.
         */
        public void setup(Status st, int rt, String msg) {
            this.status = st;
            this.runTimeMs = rt;
            this.message = msg;
            this.srvTime = System.currentTimeMillis();
        }
    }


}
