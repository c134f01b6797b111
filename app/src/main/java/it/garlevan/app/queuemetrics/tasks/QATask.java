package it.garlevan.app.queuemetrics.tasks;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * A quality memo (task type 101): its pID is the id of the qa_data row (the filled-in QA form)
 * it is about, if any.
 */
public class QATask extends BasicTask {

    public QATask() {
        typeId = 101;
    }

    /**
     * A new quality memo (not saved yet) to the user, about the filled-in form with that qa_data id.
     */
    public static QATask about(int userTo, String title, String message, int qaDataId) {
        QATask t = new QATask();
        t.userTo = userTo;
        t.title = title;
        t.message = message;
        t.pFamily = "qa_data";
        t.pID = Integer.toString(qaDataId);
        return t;
    }

    /**
     * The qa_data id the task points to; 0 when the task is no QA task or points to no form.
     */
    public static int loadQadataIdByTakId(Connection conn, LDecoder dec, LUser user, int taskId) throws TechException {
        BasicTask t = TaskFactory.loadTask(conn, dec, user, taskId);
        if (!(t instanceof QATask)) {
            return 0;
        }
        return Math.max(U.cint(t.pID), 0);
    }
}
