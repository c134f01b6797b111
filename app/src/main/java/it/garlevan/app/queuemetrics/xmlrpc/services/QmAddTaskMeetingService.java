package it.garlevan.app.queuemetrics.xmlrpc.services;

import java.util.HashMap;
import java.util.Map;

/**
 * QM.tskAddMeeting: books a meeting (task type 103: its name as title, from its date, with whom
 * and how long as message, about CALL / the call id) for the users listed, or else for the agent's
 * user; the sender needs TASKS. Block tasks as QM.tskAddNote.
 */
public class QmAddTaskMeetingService extends AnyService {

    public HashMap tskAddMeeting(String inUsername, String inPassword, String inCallId, String inAgent,
                                 String inLocationId, String inPhoneNumber, String inStartTime, String inMeetingName,
                                 String inMeetingDate, String inUserFullName, String inUsers, String inDurationMins) {
        return answer(a -> {
            logOn(inUsername, inPassword, "TASKS");
            Map<String, Object> t = new HashMap<>();
            t.put("title", inMeetingName);
            t.put("message", inUserFullName + " - " + inDurationMins + " min");
            t.put("pFamily", "CALL");
            t.put("pID", inCallId);
            int from = epoch(inMeetingDate);
            if (from > 0) {
                t.put("validFrom", from * 1000L);
            }
            a.put("tasks", QmAddTaskNoteService.send(conn, getLUser(), 103, inUsers, inAgent, t));
        });
    }
}
