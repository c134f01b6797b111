/*
 * Drives one QA grading through the JSON verbs, with fixtures inserted by raw SQL and results
 * checked both in the replies and in qa_data and qm_tasks. The admin session and, later, an agent
 * session post to the same verbs, and formOf picks the test's form from each LoadQAData reply.
 * UpdateQAForm only recomputes; CommitQAForm stores, so the edited values must pass through
 * UpdateQAForm before every commit. One nanoTime suffix keeps form, items, agent and call apart
 * from other runs.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * On the QA page of a call a form is filled (recomputed with its items), commented
 * and committed, which tells the agent through a QA memo; then it is reopened and committed
 * again (the old grading replaced, its score kept as a comment), its comments deleted and the
 * grading deleted.
 */
class QAPageTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void formIsGradedRecomputedCommittedEditedAndDeleted() throws Exception {
        // A single suffix names the form, its two items, the agent and the call.
        String n = Long.toString(System.nanoTime());
        String agent = "Agent/" + n, callId = "17000." + n;
        // One section of two items, A weighted 2 and B weighted 1, with rating bands at 40, 70 and
        // 90.
        int form = sql("INSERT INTO qa_forms (nome_form, seckey_input, section_1, section_1_len, item_1, item_2, rating_1,"
                + " rating_2, rating_3) VALUES ('Form" + n + "', 'QA_TRACK', 'S', 2, 'A" + n + "', 'B" + n + "', 40, 70, 90)");
        sql("INSERT INTO qa_forms_items (item_code, weight) VALUES ('A" + n + "', 2), ('B" + n + "', 1)");
        // Classe 2 and no password yet; the agent is enabled only later.
        int agentUser = sql("INSERT INTO arch_users (login, real_name, classe) VALUES ('" + agent + "', 'QA agent', 2)");

        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        // The call id is what follows OK-<timestamp>- in the interaction id, and the page must
        // echo it.
        String page = b.get("qm_qa_load.do?QAENV_interactionId=OK-1700000000-" + callId + "&QAENV_agent=" + agent
                + "&QAENV_queue=q1&QAENV_caller=555&QAENV_callTst=1700000000&QAENV_formId=" + form).body();
        assertTrue(page.contains("<td class=\"qa-uniqueIdWithServerInfo\">" + callId + "</td>"), page);
        String load = "{\"callId\":\"" + callId + "\",\"agent\":\"" + agent + "\",\"tstEnter\":\"1700000000\",\"queue\":\"q1\","
                + "\"caller\":\"555\",\"formId\":\"" + form + "\"}";

        JsonNode f = formOf(call(b, "LoadQAData", load), form);
        ((ObjectNode) f.path("items").get(0)).put("value", "80");
        ((ObjectNode) f.path("items").get(1)).put("value", "50");
        // Worked example: values 80 and 50 give 80·2 + 50·1 = 210 of 300, which is 100 times the
        // total weight 3, so the average is 70.0.
        f = call(b, "UpdateQAForm", "{\"form\":" + f + ",\"callIdWithServerInfo\":\"" + callId + "\"}").path("form");
        assertEquals("210 300 70.0 3", f.path("totSum").asText() + " " + f.path("totMaxSum").asText() + " "
                + f.path("average").asText() + " " + f.path("items").get(0).path("status").asText());
        assertEquals("OK", call(b, "AddQaComment", "{\"callId\":\"" + callId + "\",\"comment\":\"fine\"}").path("status").asText());
        assertEquals("OK", call(b, "CommitQAForm", "{\"form\":" + f + "}").path("status").asText());
        // Committing the same form again is refused as already present.
        assertTrue(call(b, "CommitQAForm", "{\"form\":" + f + "}").path("message").asText().contains("already present"));
        // The commit leaves one type 101 memo to the agent, reading "<call id>: 70.0".
        assertEquals("1 " + callId + ": 70.0", sqlRow("SELECT COUNT(*), MAX(message) FROM qm_tasks WHERE task_type = 101"
                + " AND to_user = " + agentUser));

        // the agent (TASKS, not QA_TRACK) opens the grading from that memo, its rating bands shown
        sql("UPDATE arch_users SET password = 'pw', pversion = 1, abilitato = 1, chiavi_utente = 'TASKS' WHERE user_id = " + agentUser);
        TestApp.Browser ag = new TestApp.Browser();
        ag.post("qm_start2.do", "AUTH_logon", agent, "AUTH_password", "pw");
        String task = sqlRow("SELECT MAX(task_id) FROM qm_tasks WHERE task_type = 101 AND to_user = " + agentUser);
        // The agent's session reports the AGENT and TASKS keys.
        assertTrue(ag.get("qm_qa_load.do?QAENV_taskId=" + task).body().contains("\"login_keys\" : \"AGENT TASKS\""));
        JsonNode mine = formOf(call(ag, "LoadQAData", load), form);
        assertEquals("80 [true, true, true, true]", mine.path("items").get(0).path("value").asText() + " "
                + mine.path("ratings").findValuesAsText("visible"));

        f = formOf(call(b, "LoadQAData", load), form);
        String dataId = f.path("formDataId").asText();
        // the grading just read is of this call only: another call of the same agent's form is new
        JsonNode other = formOf(call(b, "LoadQAData", load.replace(callId, callId + "9").replace(agent, agent + "9")), form);
        assertEquals(agent + "9 false", other.path("agent").asText() + " " + other.path("isCompiled").asText());
        assertEquals("OK", call(b, "EditQaForm", "{\"formDataId\":\"" + dataId + "\"}").path("status").asText());
        f = formOf(call(b, "LoadQAData", load), form);
        assertTrue(f.path("isEditing").asBoolean());
        ((ObjectNode) f.path("items").get(1)).put("value", "100");
        // With B at 100 the sum is 80·2 + 100 = 260 of 300, an average of 86.67, stored as 86.7.
        f = call(b, "UpdateQAForm", "{\"form\":" + f + ",\"callIdWithServerInfo\":\"" + callId + "\"}").path("form");
        assertEquals("OK", call(b, "CommitQAForm", "{\"form\":" + f + "}").path("status").asText());

        f = formOf(call(b, "LoadQAData", load), form);
        // Two comments: "fine", and the replaced grading's 70.0 score kept as text.
        assertEquals("86.7 2", f.path("average").asText() + " " + f.path("comments").size());
        assertTrue(f.path("comments").toString().contains(": 70.0\""), f.toString());
        // Committing after EditQaForm replaces the row, so the call still has one.
        assertEquals("1", sqlRow("SELECT COUNT(*) FROM qa_data WHERE call_id = '" + callId + "'"));
        String ids = "[\"" + f.path("comments").get(0).path("id").asText() + "\",\"" + f.path("comments").get(1).path("id").asText() + "\"]";
        assertEquals("OK", call(b, "DeleteQAComment", "{\"callId\":\"" + callId + "\",\"commentIds\":" + ids + "}").path("status").asText());
        assertEquals("OK", call(b, "DeleteQaForm", "{\"formDataId\":\"" + f.path("formDataId").asText() + "\"}").path("status").asText());
        f = formOf(call(b, "LoadQAData", load), form);
        assertEquals("false 0", f.path("isCompiled").asText() + " " + f.path("comments").size());
        assertEquals("0", sqlRow("SELECT COUNT(*) FROM qa_data WHERE call_id = '" + callId + "'"));
    }

    /**
     * Asserts the reply is OK and returns the form with the given id, or fails naming the reply.
     */
    private static JsonNode formOf(JsonNode reply, int form) {
        assertEquals("OK", reply.path("status").asText(), reply.toString());
        for (JsonNode f : reply.path("forms")) {
            if (f.path("formId").asInt() == form) {
                return f;
            }
        }
        throw new AssertionError("no form " + form + " in " + reply);
    }

    private static JsonNode call(TestApp.Browser b, String verb, String parameters) throws Exception {
        return JSON.readTree(b.post(verb + ".do", "parameters", parameters).body());
    }

    /** Runs the insert; the id it made. */
    private static int sql(String insert) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.executeUpdate(insert, Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = st.getGeneratedKeys();
            // Returns the first generated key, or 0 when the statement made none, as with an
            // update.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /** The cells of the first row, separated by " ". */
    private static String sqlRow(String select) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(select)) {
            rs.next();
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Joins the row's cells with single spaces; a SQL NULL prints as "null".
                sb.append(i > 1 ? " " : "").append(rs.getString(i));
            }
            return sb.toString();
        }
    }
}
