package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QM.tskAddNote: sends a note about a call (task type 100, about CALL / the call id) to the
 * agent's user (the user whose login is the agent's code); the sender needs TASKS. Block tasks:
 * TaskId, To, then the task sent.
 */
public class QmAddTaskNoteService extends AnyService {

    public Map tskAddNote(String inUsername, String inPassword, String inCallId, String inAgent, String inLocationId,
                          String inPhoneNumber, String inStartTime, String inNoteText) {
        return answer(a -> {
            logOn(inUsername, inPassword, "TASKS");
            Map<String, Object> t = new HashMap<>();
            t.put("title", "Call " + inCallId);
            t.put("message", inNoteText);
            t.put("pFamily", "CALL");
            t.put("pID", inCallId);
            a.put("tasks", send(conn, getLUser(), 100, "", inAgent, t));
        });
    }

    /**
     * Saves a task of the type with the fields (names of BasicTask) for each user of the list
     * (logins separated by "," or "|"; empty: the agent's user); rows TaskId, To.
     */
    static List<List<String>> send(Connection conn, LUser from, int typeId, String users, String agent,
                                   Map<String, Object> fields) throws TechException, OptiLockException {
        List<List<String>> r = rows(new String[]{"TaskId", "To"});
        for (String login : (Str.s(users).trim().isEmpty() ? agent : users).split("[,|]")) {
            LTitledTable u = select(conn, "SELECT user_id FROM arch_users WHERE login = ?", login.trim());
            if (u.numRows() == 0) {
                throw new TechException("Unknown user " + login.trim());
            }
            Map<String, Object> m = new HashMap<>(fields);
            m.put("typeId", "" + typeId);
            m.put("userTo", u.getI(0, 0));
            BasicTask t = GarlevanJsonSerializer.getMapper().convertValue(m, BasicTask.class);
            r.add(new ArrayList<>(List.of("" + t.saveTask(conn, from), login.trim())));
        }
        return r;
    }
}
