package ch.garlevan.app.queuemetrics.svc.qap;

import static it.garlevan.app.queuemetrics.PbxStandIn.Q1;
import static it.garlevan.app.queuemetrics.PbxStandIn.Q2;
import static it.garlevan.app.queuemetrics.PbxStandIn.originates;
import static it.garlevan.app.queuemetrics.PbxStandIn.sql;
import static it.garlevan.app.queuemetrics.PbxStandIn.sqlS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.PageScript;
import it.garlevan.app.queuemetrics.PbxStandIn;
import it.garlevan.app.queuemetrics.TestApp;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The QAP agent page with the PBX stand-in: start-up; PBX actions through
 * PlatformAction and the QAP services, each reaching the PBX and seen in the agent state the page
 * polls (sent again only when it changed) with the client and case its calls' variables name;
 * settings and preferences; clients, cases, memos and notifications.
 */
class QapPageTest {

    /**
     * Parses every reply that call receives.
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
    void pageStartsUpForTheAgentOnly() throws Exception {
        // A browser that has not logged on is given the logon form, with its AUTH_logon field,
        // instead of the agent page.
        assertTrue(new TestApp.Browser().get("TpfLoadPageQAP.do").body().contains("name=\"AUTH_logon\""));
        TestApp.Browser b = PbxStandIn.agent("211");
        String page = b.get("TpfLoadPageQAP.do").body();
        // The page embeds its start-up data HTML-escaped, which is why the quotes appear as
        // &quot;; the whole page is the failure message.
        assertTrue(page.contains("&quot;login_name&quot; : &quot;agent/211&quot;") && page.contains("id=\"qap-labels\""), page);
        // Hands the page, the name of its script bundle and the comment text expected in that
        // bundle to PageScript.check.
        PageScript.check(b, page, "bundle-qap.js", "// QAP agent page (qap_page.jsp");
    }

    @Test
    void pbxActionsReachThePbxAndTheAgentState() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("212");
        // The queue list names Q1 twice (Q1|Q2|Q1).
        ok(call(b, "PlatformAction", "{\"action\":\"join\",\"agentCode\":\"agent/212\",\"agentExtension\":\"SIP/212\",\"queue\":\""
                + Q1 + "|" + Q2 + "|" + Q1 + "\"}"));
        // Only two addmember commands are recorded for agent 212, so the repeated Q1 is joined
        // once.
        assertEquals(2, originates("addmember").stream().filter(o -> o.startsWith("QM_AGENT=212 ")).count());
        JsonNode st = call(b, "QAPInitialAgentState", "{}").get("agentState");
        assertEquals("2 2", st.get("loggedOn") + " " + st.get("queuesLoggedOn").size());
        // Nothing has changed since the initial state was read, so the polled state reports
        // stateUpdated false.
        assertEquals("false", call(b, "QAPAgentState", "{}").at("/agentState/stateUpdated").asText());

        ok(call(b, "PlatformAction", "{\"action\":\"pause\",\"agentCode\":\"agent/212\",\"agentExtension\":\"SIP/212\",\"queue\":\""
                + Q1 + "\",\"pause\":\"lunch\"}"));
        // The pause reaches the PBX as a single originate, carrying agent, extension, pause code,
        // login and source in this order.
        assertTrue(originates("pause").contains("QM_AGENT=212 QM_EXTENSION=SIP/212 QM_PAUSE=lunch QM_LOGIN=agent/212 QM_SOURCE=AGENT"));
        st = call(b, "QAPAgentState", "{}").get("agentState");
        // Traced values: loggedOn goes from 2 to 3 while the agent is paused, and the pause code
        // id is the "lunch" that was sent.
        assertEquals("true 3 lunch", st.get("stateUpdated") + " " + st.get("loggedOn") + " " + st.at("/pauseCode/id").asText());
        ok(call(b, "PlatformAction", "{\"action\":\"unpause\",\"agentCode\":\"agent/212\",\"agentExtension\":\"SIP/212\",\"queue\":\""
                + Q1 + "\"}"));
        // After the unpause, loggedOn is back to 2.
        assertEquals(2, call(b, "QAPAgentState", "{}").at("/agentState/loggedOn").asInt());

        // The dial-out becomes the agent's first call, and the outcome and the feature below are
        // applied to it through its uniqueId.
        ok(call(b, "QAPAgentDialout", "{\"extension\":\"SIP/212\",\"queue\":\"" + Q2 + "\",\"number\":\"5550212\"}"));
        String uid = call(b, "QAPAgentState", "{}").at("/agentState/agentsCalls/0/uniqueId").asText();
        ok(call(b, "QAPApplyOutcome", "{\"uniqueId\":\"" + uid + "\",\"outcome\":\"noans\"}"));
        ok(call(b, "QAPApplyFeature", "{\"action\":\"A\",\"uniqueId\":\"" + uid + "\",\"feature\":\"vip\",\"text\":\"t\"}"));
        JsonNode c = call(b, "QAPAgentState", "{}").at("/agentState/agentsCalls/0");
        // The call keeps the dialled number as its callerId, the outcome "noans", and "vip" as its
        // first feature.
        assertEquals("5550212 noans vip", c.get("callerId").asText() + " " + c.get("outcomeId").asText() + " "
                + c.at("/features/0/code").asText());

        // the PBX refuses a queue it does not have; an unknown action is refused before it
        assertEquals("ERROR", call(b, "PlatformAction", "{\"action\":\"join\",\"agentCode\":\"agent/212\","
                + "\"agentExtension\":\"SIP/212\",\"queue\":\"nosuchq\"}").get("status").asText());
        assertEquals("ERROR", call(b, "PlatformAction", "{\"action\":\"fly\",\"queue\":\"" + Q1 + "\"}").get("status").asText());
    }

    /**
     * QM_CLIENTID names the client; QM_CASEID the case and, without QM_CLIENTID, its client; a
     * reference to no client shows as it is.
     */
    @Test
    void callsShowTheClientAndCaseTheirVariablesName() throws Exception {
        // Client K-214 is inserted, then case C-214, which is linked to that client by the
        // subselect on external_ref.
        TestApp.Browser b = PbxStandIn.agent("214");
        sql("INSERT INTO qm_clients (name, external_ref) VALUES ('Client 214', 'K-214')");
        sql("INSERT INTO qm_cases (title, external_ref, client_id) VALUES ('Case 214', 'C-214',"
                + " (SELECT id FROM qm_clients WHERE external_ref = 'K-214'))");
        ok(call(b, "PlatformAction", "{\"action\":\"join\",\"agentCode\":\"agent/214\",\"agentExtension\":\"SIP/214\","
                + "\"queue\":\"" + Q1 + "\"}"));
        // The two numbers differ, so agentCall can find each call by its callerId.
        for (String n : new String[] {"5551214", "5552214"}) {
            ok(call(b, "QAPAgentDialout", "{\"extension\":\"SIP/214\",\"queue\":\"" + Q1 + "\",\"number\":\"" + n + "\"}"));
        }
        setVar(b, "5551214", "QM_CLIENTID", "K-214");
        setVar(b, "5552214", "QM_CASEID", "C-214");
        // Traced result: the call carrying QM_CLIENTID shows "Client 214|" (no case), and the call
        // carrying QM_CASEID shows the case and also its client, which gives "Client 214||Client
        // 214|Case 214".
        assertEquals("Client 214||Client 214|Case 214", names(b, "5551214") + "|" + names(b, "5552214"));
        setVar(b, "5551214", "QM_CLIENTID", "K-999");
        // A reference that matches no client is shown as the client name in lower case, "k-999",
        // with an empty case name.
        assertEquals("k-999|", names(b, "5551214"));
    }

    /** The PBX writes the variable on the agent's call to the number. */
    private static void setVar(TestApp.Browser b, String number, String name, String value) throws Exception {
        // The variable is set with the infovar action on the call's uniqueId; optValues carries
        // the name and the value as a pair.
        ok(call(b, "PlatformAction", "{\"action\":\"infovar\",\"call\":\"" + agentCall(b, number).get("uniqueId").asText()
                + "\",\"queue\":\"" + Q1 + "\",\"optValues\":[\"" + name + "\",\"" + value + "\"]}"));
    }

    /**
     * Joins client and case name with "|", so a single equality can check both.
     */
    private static String names(TestApp.Browser b, String number) throws Exception {
        JsonNode c = agentCall(b, number);
        return c.get("clientName").asText() + "|" + c.get("caseName").asText();
    }

    /** The call to the number, in the whole state (as the page gets it at start). */
    private static JsonNode agentCall(TestApp.Browser b, String number) throws Exception {
        // QAPAgentState can report stateUpdated false when nothing changed, so the full initial
        // state is read on each lookup.
        for (JsonNode c : call(b, "QAPInitialAgentState", "{}").at("/agentState/agentsCalls")) {
            if (c.get("callerId").asText().equals(number)) {
                return c;
            }
        }
        // Throwing an AssertionError fails the calling test, naming the number that was not found.
        throw new AssertionError("no call to " + number);
    }

    @Test
    void settingsPreferencesClientsCasesMemosAndNotifications() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("213");
        // The first pause code offered is "lunch", the code the pause test sends.
        assertEquals("lunch", call(b, "QAPAgentSettings", "{}").at("/agentSettings/pausePossibili/0/id").asText());
        // The preference is saved through a form post of key (upk) and value (upv), then read back
        // under that same key.
        b.post("SvcDoSavePreference.do", "upk", "qap.theme", "upv", "dark");
        assertEquals("dark", call(b, "QAPGetUserPreferences", "{}").at("/userPreferences/qap.theme").asText());

        sql("INSERT INTO qm_clients (name, external_ref) VALUES ('Client 213', 'K-213')");
        sql("INSERT INTO qm_cases (title, external_ref, client_id) VALUES ('Case 213', 'C-213',"
                + " (SELECT id FROM qm_clients WHERE external_ref = 'K-213'))");
        assertTrue(call(b, "QAPLoadClients", "{}").get("clients").toString().contains("\"K-213\""));
        // The case is looked up by its external_ref and comes back under "c".
        assertEquals("Case 213", call(b, "QAPLoadCase", "{\"external_ref\":\"C-213\"}").at("/c/title").asText());

        // The task is addressed to agent/213's user_id, and that task's id is then read back by
        // to_user.
        String me = sqlS("SELECT user_id FROM arch_users WHERE login = 'agent/213'");
        sql("INSERT INTO qm_tasks (task_type, to_user, title, message, sys_dt_creazione) VALUES (100, ?, 'Call back', 'm', NOW())", me);
        String task = sqlS("SELECT task_id FROM qm_tasks WHERE to_user = ?", me);
        assertEquals(task, call(b, "QAPFetchMemos", "{}").at("/memos/0/taskId").asText());
        // The notification's message is the task's title.
        assertEquals("Call back", call(b, "QAPFetchNotifications", "{\"knownQueues\":[\"" + Q1 + "\"]}")
                .at("/notifications/0/msg").asText());
        // Processing the note with operation "d" writes "done" into the notes column of the task.
        ok(call(b, "QAPProcessNote", "{\"taskId\":\"" + task + "\",\"operation\":\"d\",\"notes\":\"done\"}"));
        assertEquals("done", sqlS("SELECT notes FROM qm_tasks WHERE task_id = ?", task));
    }

    @Test
    void anUnknownCaseIsNamedAsSuch() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("215");
        // The status is OK even for an unknown case; "null" appears whether "c" is a JSON null or
        // missing, because string concatenation of a Java null also gives "null".
        assertEquals("OK null", call(b, "QAPLoadCase", "{\"external_ref\":\"C-none\"}").get("status").asText() + " "
                + call(b, "QAPLoadCase", "{\"external_ref\":\"C-none\"}").get("c"));
        // The page carries the message text, and the script turns a reply without "c" into that
        // message's key.
        assertTrue(b.get("TpfLoadPageQAP.do").body().contains("qap_case_unknown&quot; : &quot;There is no such case.&quot;"));
        assertTrue(b.get("img/esbuild/default/bundle-qap.js").body().contains("return r.c ? undefined : t('qap_case_unknown');"));
    }

    static JsonNode call(TestApp.Browser b, String service, String parameters) throws Exception {
        HttpResponse<String> r = b.post(service + ".do", "parameters", parameters);
        // A status other than 200 fails the test, with the body as the message.
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readTree(r.body());
    }

    private static void ok(JsonNode reply) {
        // The whole reply is the failure message, so an ERROR shows its details.
        assertEquals("OK", reply.get("status").asText(), reply.toString());
    }
}
