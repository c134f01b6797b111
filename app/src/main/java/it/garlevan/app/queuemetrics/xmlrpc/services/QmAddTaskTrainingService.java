package it.garlevan.app.queuemetrics.xmlrpc.services;

import java.util.HashMap;
import java.util.Map;

/**
 * QM.tskAddTraining: assigns a training (task type 102: the course as title, the survey as
 * message, the group's description as notes, about CBT / the template id, due by the deadline)
 * to the users listed, or else to the agent's user; the sender needs TASKS. Block tasks as
 * QM.tskAddNote.
 */
public class QmAddTaskTrainingService extends AnyService {

    public HashMap tskAddTraining(String inUsername, String inPassword, String inCallId, String inAgent,
                                  String inLocationId, String inPhoneNumber, String inStartTime, String inTemplateId,
                                  String inCourseName, String inSurveyName, String inGroupDescription, String inUsers,
                                  String inDeadline) {
        return answer(a -> {
            logOn(inUsername, inPassword, "TASKS");
            Map<String, Object> t = new HashMap<>();
            t.put("title", inCourseName);
            t.put("message", inSurveyName);
            t.put("notes", inGroupDescription);
            t.put("pFamily", "CBT");
            t.put("pID", inTemplateId);
            int due = epoch(inDeadline);
            if (due > 0) {
                t.put("expiresOn", due * 1000L);
            }
            a.put("tasks", QmAddTaskNoteService.send(conn, getLUser(), 102, inUsers, inAgent, t));
        });
    }
}
