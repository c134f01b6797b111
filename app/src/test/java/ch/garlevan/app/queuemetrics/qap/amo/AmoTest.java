/*
 * Drives Assisted Manual Outbound through the admin editors and the JSON services of the agent
 * page. Helper call posts the parameters to a .do service and parses the reply. The tests also
 * call AssistedManualOutboundManager and RealtimeThread directly, and check the outcome with SQL
 * through sql and sqlS. Every test shares one database and the PBX set up once in pbx() and
 * released in done(). Helpers amoQueue and list insert the queue, list and single number each test
 * needs. Every test uses its own names, because the helpers look rows up by name.
 */
package ch.garlevan.app.queuemetrics.qap.amo;

import static it.garlevan.app.queuemetrics.PbxStandIn.Q1;
import static it.garlevan.app.queuemetrics.PbxStandIn.originates;
import static it.garlevan.app.queuemetrics.PbxStandIn.sql;
import static it.garlevan.app.queuemetrics.PbxStandIn.sqlS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.app.queuemetrics.backend.threads.RealtimeThread;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.svc.qap.ReserveAMOCall;
import ch.garlevan.oss.slicedbread.MessagingConsole;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.PbxStandIn;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Assisted Manual Outbound: a list of a campaign made in the editors, numbers
 * uploaded, one reserved for an agent and dialled, its call spotted on the agent's state (its AMO
 * variables written to the queue log through the PBX), its outcome applied; a reservation left
 * too long recycled by the realtime task; then the rules of a number's life.
 */
class AmoTest {

    /**
     * One mapper shared by every test to parse the service replies.
     */
    static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void pbx() throws Exception {
        PbxStandIn.use();
    }

    @AfterAll
    static void done() throws Exception {
        PbxStandIn.release();
    }

    @Test
    void numbersAreReservedDialledSpottedAndGivenTheirOutcome() throws Exception {
        // The id of queue Q1, which the editors and the SQL checks use in place of its name.
        String q1 = sqlS("SELECT id_coda FROM code_possibili WHERE composizione_coda = ?", Q1);
        TestApp.Browser admin = PbxStandIn.admin();
        // The editor pages are opened in sequence before the form is posted, so the new list is
        // made under queue q1.
        admin.get("qm_cfg2_amo_lists_list.do?" + q1);
        admin.get("qm_cfg2_amo_lists_edit.do");
        admin.post("qm_cfg2_amo_lists_edit.do?S", "TABAMO_LISTS_list_name", "Spring", "TABAMO_LISTS_weight", "10");
        String list = sqlS("SELECT amo_list_id FROM amo_lists WHERE list_name = 'Spring' AND queue_id = ?", q1);
        admin.get("qm_cfg2_amo_numbers_list.do?" + list);
        admin.get("qm_cfg2_amo_numbers_edit.do");
        admin.post("qm_cfg2_amo_numbers_edit.do?S", "TABAMO_NUMBERS_number", "5559001", "TABAMO_NUMBERS_attributes", "NAME=Ann");
        assertTrue(admin.get("qm_cfg2_amo_numbers_list.do?" + list).body().contains("5559001"));

        TestApp.Browser b = PbxStandIn.agent("221");
        // Two numbers are uploaded. 5559002 is valid only in the far future, and the blank one is
        // rejected, so the reply gives 1 added and 1 rejected.
        JsonNode up = JSON.readTree(b.post("AmoUploadNumbers.do", "data", "{\"listId\":" + list + ",\"numbers\":[{\"number\":\"5559002\","
                + "\"validFrom\":\"2999-01-01 00:00:00\"},{\"number\":\" \"}]}").body());
        assertEquals("OK", up.get("status").asText());
        assertEquals(list + " 1 1", up.at("/out/listId").asText() + " " + up.at("/out/added").asText() + " "
                + up.at("/out/rejected").asText(), up.toString());
        // The added count of 2 covers the number made in the editor as well as the one uploaded.
        assertEquals("2 open", sqlS("SELECT CONCAT(dlr_numbers_added, ' ', dlr_state) FROM amo_lists WHERE amo_list_id = ?", list));

        // The only due number is 5559001, so it is reserved with its NAME attribute and list name,
        // and its state becomes dialed.
        JsonNode r = call(b, "ReserveAMOCall", "{\"currentAmoQueues\":[\"" + Q1 + "\"]}");
        assertEquals("NUMBER_RESERVED 5559001 Ann Spring", r.get("callMatched").asText() + " " + r.get("number").asText() + " "
                + r.at("/attributes/NAME").asText() + " " + r.get("listName").asText());
        String id = r.get("numberId").asText();
        assertEquals("dialed", sqlS("SELECT state FROM amo_numbers WHERE amo_number_id = ?", id));
        // the other number is not due yet
        assertEquals("CANNOT_RESERVE", call(b, "ReserveAMOCall", "{\"currentAmoQueues\":[\"" + Q1 + "\"]}").get("callMatched").asText());

        // The agent joins Q1 and dials the reserved number. The live state then links the agent's
        // call to the number's id.
        call(b, "PlatformAction", "{\"action\":\"join\",\"agentCode\":\"agent/221\",\"agentExtension\":\"SIP/221\",\"queue\":\"" + Q1 + "\"}");
        call(b, "QAPAgentDialout", "{\"extension\":\"SIP/221\",\"queue\":\"" + Q1 + "\",\"number\":\"5559001\"}");
        JsonNode c = call(b, "QAPAgentState", "{}").at("/agentState/agentsCalls/0");
        assertEquals(id, c.get("amoNumberId").asText());
        // The AMO id reaches the queue log through a write_info_var originate, and the number
        // records the call's unique id as current_uid while its state is placed.
        assertTrue(originates("write_info_var").stream().anyMatch(o -> o.contains("QM_VARNAME=AMO_ID QM_VARVALUE=" + id)));
        assertEquals("placed " + c.get("uniqueId").asText(), sqlS("SELECT CONCAT(state, ' ', current_uid) FROM amo_numbers"
                + " WHERE amo_number_id = ?", id));

        // a call with no unique id yet is no AMO number's call
        try (Connection conn = PbxStandIn.db()) {
            // spotCalls leaves amoNumberId empty for an AgentCall that has no unique id.
            assertEquals("", AssistedManualOutboundManager.spotCalls(conn, 1, List.of(new AgentCall())).get(0).amoNumberId);
        }

        // The outcome names the call's unique id and the number.
        String outcome = "{\"uniqueId\":\"" + c.get("uniqueId").asText() + "\",\"outcome\":\"noans\",\"amoId\":\"" + id + "\"}";
        call(b, "QAPApplyOutcome", outcome);
        assertEquals("todo 1 1", sqlS("SELECT CONCAT(state, ' ', retry_no, ' ', valid_from > NOW()) FROM amo_numbers WHERE amo_number_id = ?", id));
        call(b, "QAPApplyOutcome", outcome);
        assertEquals("todo 1 1", sqlS("SELECT CONCAT(state, ' ', retry_no, ' ', valid_from > NOW()) FROM amo_numbers WHERE amo_number_id = ?", id),
                "the same outcome posted again");
        JsonNode again = call(b, "ReserveAMOCall", "{\"existingAmoId\":\"" + id + "\"}");
        assertEquals("TODO KO noans", again.get("numState").asText() + " " + again.at("/previousAttempts/0/reason").asText() + " "
                + again.at("/previousAttempts/0/statusCode").asText());
    }

    @Test
    void realtimeTaskRecyclesReservationsLeftTooLong() throws Exception {
        // The realtime task must be registered before its AMO step can be run by hand.
        assertNotNull(MessagingConsole.getConsole().findByDescription(Task.REALTIME));
        int q = amoQueue("recycle");
        Connection conn = PbxStandIn.db();
        LUser agent = new LUser("1", "admin", "", "", "1", "", "", "1");
        AssistedManualOutboundManager m = AssistedManualOutboundManager.buildWithSyslog(agent);
        int list = list(q, "old", "5558001");
        String id = m.reserve(conn, agent, Collections.singletonList(q)).numberId;
        // Backdating the last change by an hour makes the reservation count as left too long.
        sql("UPDATE amo_numbers SET sys_dt_modifica = NOW() - INTERVAL 1 HOUR WHERE amo_number_id = ?", id);

        new RealtimeThread().processAMO(conn, new LUser());
        assertEquals("todo", sqlS("SELECT state FROM amo_numbers WHERE amo_number_id = ?", id));
        assertEquals("RECYCLED_RESERVED", m.lookupAMOCallById(conn, id).previousAttempts.get(0).reason.name());
        assertEquals("1", sqlS("SELECT COUNT(*) FROM arch_syslog WHERE action = 5002 AND text1 = ?", "#" + list));
        conn.close();
    }

    /** Retries grow by the campaign's stepping; after MAX_ATTEMPTS failed calls a number is given up. */
    @Test
    void aNumberIsRetriedThenGivenUpAndTheListCompletes() throws Exception {
        int q = amoQueue("rules");
        int list = list(q, "rules", "5557001");
        LUser agent = new LUser("1", "admin", "", "", "1", "", "", "1");
        AssistedManualOutboundManager m = AssistedManualOutboundManager.buildWithSyslog(agent);
        try (Connection conn = PbxStandIn.db()) {
            // Each round makes the number due, then reserves it, dials it and registers no answer.
            for (int i = 1; i <= AssistedManualOutboundManager.MAX_ATTEMPTS; i++) {
                // The number is made due by hand, so each round does not wait out the back-off.
                sql("UPDATE amo_numbers SET valid_from = NOW() WHERE amo_list_id = ?", list);
                ReserveAMOCall.Response r = m.reserve(conn, agent, Collections.singletonList(q));
                assertEquals(ReservationAttempt.NUMBER_RESERVED, r.callMatched);
                m.dial(conn, agent, r.numberId);
                m.outcomeRegistered(conn, agent, r.numberId, "noans");
                if (i < AssistedManualOutboundManager.MAX_ATTEMPTS) {
                    // exponential: 1, 2, 4 times the wait
                    assertEquals(String.valueOf(AssistedManualOutboundManager.RETRY_AFTER_S << (i - 1)), sqlS(
                            "SELECT ROUND(TIMESTAMPDIFF(SECOND, NOW(), valid_from), -1) FROM amo_numbers WHERE amo_number_id = ?", r.numberId));
                }
            }
            // After the last failed call, the number is ko with retry_no 3. The list counts it as
            // completed and moves to completed, and so does the queue's AMO state. Any further
            // reservation on the queue reports TERMINATED.
            assertEquals("ko 3", sqlS("SELECT CONCAT(state, ' ', retry_no) FROM amo_numbers WHERE amo_list_id = ?", list));
            assertEquals("completed 1", sqlS("SELECT CONCAT(dlr_state, ' ', dlr_numbers_completed) FROM amo_lists WHERE amo_list_id = ?", list));
            assertEquals("completed", sqlS("SELECT amo_dlr_state FROM code_possibili WHERE id_coda = ?", q));
            assertEquals(ReservationAttempt.TERMINATED, m.reserve(conn, agent, Collections.singletonList(q)).callMatched);
        }
    }

    /**
     * The QAP page sends the agent's own AMO queues: on none, no number is reserved, though a campaign has one due,
     * and the page says that the agent is on no AMO queue.
     */
    @Test
    void anAgentOnNoAmoQueueReservesNothing() throws Exception {
        // The queue has a due number, so nothing but the empty queue list keeps it from being
        // reserved.
        int list = list(amoQueue("noq"), "noq", "5556001");
        TestApp.Browser b = PbxStandIn.agent("222");
        assertEquals("[]", call(b, "QAPInitialAgentState", "{}").at("/agentState/queuesLoggedOn").toString());
        assertEquals("TERMINATED", call(b, "ReserveAMOCall", "{\"currentAmoQueues\":[]}").get("callMatched").asText());
        assertEquals("todo", sqlS("SELECT state FROM amo_numbers WHERE amo_list_id = ?", list));
        // The page bundle sends only the ids of the AMO queues the agent is on, and answers
        // NO_QUEUE itself when there are none. The page text carries the matching message.
        assertTrue(b.get("img/esbuild/default/bundle-qap.js").body().contains("{currentAmoQueues: amoOn.map(q => q.id)}) : {callMatched: 'NO_QUEUE'};")
                && b.get("TpfLoadPageQAP.do").body().contains("qap_amo_NO_QUEUE&quot; : &quot;You are on no AMO queue"));
    }

    /**
     * Makes an AMO-enabled queue with exponential stepping whose composizione_coda equals its
     * name, and returns its id.
     */
    private static int amoQueue(String name) throws Exception {
        sql("INSERT INTO code_possibili (nome_coda, composizione_coda, amo_enabled, amo_stepping) VALUES (?, ?, 1, 'exp')", name, name);
        return Integer.parseInt(sqlS("SELECT id_coda FROM code_possibili WHERE composizione_coda = ?", name));
    }

    /**
     * Makes a list holding one number that is due at once. The list is looked up by name, so each
     * name must be new to the database.
     */
    private static int list(int queue, String name, String number) throws Exception {
        sql("INSERT INTO amo_lists (queue_id, list_name) VALUES (?, ?)", queue, name);
        int list = Integer.parseInt(sqlS("SELECT amo_list_id FROM amo_lists WHERE list_name = ?", name));
        sql("INSERT INTO amo_numbers (amo_list_id, number) VALUES (?, ?)", list, number);
        return list;
    }

    /**
     * Posts the JSON as the "parameters" field to the service's .do URL, and returns the parsed
     * reply.
     */
    static JsonNode call(TestApp.Browser b, String service, String parameters) throws Exception {
        return JSON.readTree(b.post(service + ".do", "parameters", parameters).body());
    }
}
