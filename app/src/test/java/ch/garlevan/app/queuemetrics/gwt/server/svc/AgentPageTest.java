/*
 * Drives the agent page's services as agents 201 to 206 through TestApp browsers, while PbxStandIn
 * records the Originate requests it receives. Each action is checked twice: once as the variables
 * PbxStandIn got for its dialplan extension, and once in the JSON state the page polls. PbxStandIn
 * is set up once for the class and released at the end. The json and ok helpers require HTTP 200,
 * and ok also requires state OK. Each test uses its own agent number, so their rows and originates
 * can be told apart.
 */
package ch.garlevan.app.queuemetrics.gwt.server.svc;

import static it.garlevan.app.queuemetrics.PbxStandIn.Q1;
import static it.garlevan.app.queuemetrics.PbxStandIn.Q2;
import static it.garlevan.app.queuemetrics.PbxStandIn.originates;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.PageScript;
import it.garlevan.app.queuemetrics.PbxStandIn;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.agaw.BO.BroadcastMessages;
import it.garlevan.tpf.common.containers.LUser;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agent page with the PBX stand-in: start-up data, the page's script and its
 * background frame, settings; an agent logs on
 * to two queues, pauses with a code, unpauses, dials out, sets an outcome and a feature, saves a
 * preference and logs off, each reaching the PBX as the Originate of its dialplan extension for
 * that agent and queue and each seen in the state the page polls; broadcast messages.
 */
class AgentPageTest {

    /**
     * One mapper shared by every test, for service responses and for the QAP settings.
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
    void startUpDataAndSettings() throws Exception {
        // The start-up data is HTML-escaped JSON embedded in the page, hence the &quot; in the
        // searched strings.
        TestApp.Browser b = PbxStandIn.agent("201");
        String page = b.get("LoadAgentPageGwt.do").body();
        assertTrue(page.contains("&quot;agent_extension&quot; : &quot;SIP/201&quot;")
                && page.contains("&quot;platform_feature_ADDMEMBER&quot; : true")
                && page.contains("&quot;platform_feature_SPY_INBOUND&quot; : false"), page);
        PageScript.check(b, page, "bundle-gwtReactMiddleware.js", "// agent page (agent_page.jsp");
        // The background URL is absolute; the base is stripped off so the same browser can fetch
        // the path, and the frame must name Agent 201.
        Matcher bg = Pattern.compile("agent_background_url&quot; : &quot;" + Pattern.quote(TestApp.base()) + "([^&]+)&quot;").matcher(page);
        assertTrue(bg.find(), page);
        assertTrue(b.get(bg.group(1)).body().contains("Agent 201"));

        JsonNode s = json(b.get("SvcAgentSettings.do"));
        // Each queue is given as id, level and AMO flag: Q1 is the agent's MAIN queue, Q2 has
        // level UNKNOWN, and only Q1 is AMO.
        assertEquals(Q1 + " MAIN true|" + Q2 + " UNKNOWN false", queue(s, Q1) + "|" + queue(s, Q2));
        assertEquals("lunch", s.at("/pausePossibili/0/id").asText());
        // other tests may add feature codes of their own
        assertTrue(s.at("/outcomesPossibili/0/featureCodes").findValuesAsText("code").contains("vip"), s.toString());
        assertEquals("201 sip-pw", s.at("/phoneSettings/username").asText() + " " + s.at("/phoneSettings/password").asText());
    }

    @Test
    void agentLogsOnPausesDialsSetsOutcomeAndLogsOff() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("202");
        // a names the agent, x the extension, and qj the queues to join as JSON ids.
        ok(b.post("SvcDoLogin.do", "a", "agent/202", "x", "SIP/202", "qj", "[{\"id\":\"" + Q1 + "\"},{\"id\":\"" + Q2 + "\"}]"));
        // One addmember Originate per queue is expected, each carrying agent, extension, queue,
        // login and source.
        List<String> adds = originates("addmember");
        assertTrue(adds.contains("QM_AGENT=202 QM_EXTENSION=SIP/202 QM_QUEUE=" + Q1 + " QM_LOGIN=agent/202 QM_SOURCE=AGENT")
                && adds.contains("QM_AGENT=202 QM_EXTENSION=SIP/202 QM_QUEUE=" + Q2 + " QM_LOGIN=agent/202 QM_SOURCE=AGENT"), "" + adds);
        JsonNode st = json(b.get("SvcAgentState.do"));
        // After logging on, loggedOn is 2 and both queues are listed.
        assertEquals("2 [\"" + Q1 + "\",\"" + Q2 + "\"]", st.get("loggedOn") + " " + st.get("queuesLoggedOn"));

        // pc 1 with p lunch pauses with that code; pc 0 later unpauses.
        ok(b.post("SvcDoPause.do", "a", "agent/202", "x", "SIP/202", "pc", "1", "p", "lunch"));
        assertTrue(originates("pause").contains("QM_AGENT=202 QM_EXTENSION=SIP/202 QM_PAUSE=lunch QM_LOGIN=agent/202 QM_SOURCE=AGENT"));
        st = json(b.get("SvcAgentState.do"));
        // While paused, loggedOn is 3 and the pause code shows by its name, Lunch.
        assertEquals("3 Lunch", st.get("loggedOn") + " " + st.at("/pauseCode/nome").asText());
        ok(b.post("SvcDoPause.do", "a", "agent/202", "x", "SIP/202", "pc", "0"));
        assertEquals(2, json(b.get("SvcAgentState.do")).get("loggedOn").asInt());

        // The dial-out shows as the agent's first call with its callerId, queue and ongoing flag;
        // its uniqueId is reused to set the outcome and the feature.
        ok(b.post("SvcDoAgentDialout.do", "x", "SIP/202", "q", Q2, "n", "5550202"));
        JsonNode call = json(b.get("SvcAgentState.do")).at("/agentsCalls/0");
        assertEquals("5550202 " + Q2 + " true", call.get("callerId").asText() + " " + call.get("queueId").asText() + " " + call.get("ongoing"));
        String uid = call.get("uniqueId").asText();
        // Outcome sold shows by its name, Sold; the feature gets code vip with free text gold.
        ok(b.post("SvcDoOutcome.do", "o", "sold", "u", uid));
        ok(b.post("SvcDoFeature.do", "fc", "vip", "fa", "A", "ftxt", "gold", "u", uid));
        call = json(b.get("SvcAgentState.do")).at("/agentsCalls/0");
        assertEquals("Sold vip gold", call.get("outcome").asText() + " " + call.at("/features/0/code").asText() + " "
                + call.at("/features/0/freeText").asText());

        // polling: nothing new after the last row, the whole state when there is
        int max = json(b.get("SvcAgentState.do")).get("max_tst").asInt();
        JsonNode poll = json(b.post("SvcAgentState_ActivePolling.do", "ap", "{\"minTst\":" + (max + 5) + ",\"channels\":[\"agent/202\"]}"));
        assertEquals("false", poll.get("stateUpdated").asText());
        poll = json(b.post("SvcAgentState_ActivePolling.do", "ap", "{\"minTst\":" + (max - 600) + ",\"channels\":[\"agent/202\"]}"));
        assertEquals("true 2", poll.get("stateUpdated").asText() + " " + poll.get("loggedOn"));

        ok(b.post("SvcDoSavePreference.do", "upk", "agent.layout", "upv", "wide"));
        // The preference is stored in user_prefs against the agent's user_id.
        assertEquals("wide", PbxStandIn.sqlS("SELECT value FROM user_prefs WHERE preference = 'agent.layout'"
                + " AND entity_identifier = (SELECT user_id FROM arch_users WHERE login = 'agent/202')"));

        // ql with the same queues logs off: two removemember originates for agent 202, and
        // loggedOn falls back to 1.
        ok(b.post("SvcDoLogin.do", "a", "agent/202", "x", "SIP/202", "ql", "[{\"id\":\"" + Q1 + "\"},{\"id\":\"" + Q2 + "\"}]"));
        assertEquals(2, originates("removemember").stream().filter(o -> o.startsWith("QM_AGENT=202 ")).count());
        assertEquals(1, json(b.get("SvcAgentState.do")).get("loggedOn").asInt());
    }

    /** The PBX refuses them: nothing changes on its queues. */
    @Test
    void logOnWithNoAgentOrToAnUnknownQueueIsRefused() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("203");
        // An empty agent code and an unknown queue both get status 500, and loggedOn stays 0.
        assertEquals(500, b.post("SvcDoLogin.do", "a", "", "x", "SIP/203", "qj", "[{\"id\":\"" + Q1 + "\"}]").statusCode());
        assertEquals(500, b.post("SvcDoLogin.do", "a", "agent/203", "x", "SIP/203", "qj", "[{\"id\":\"nosuchq\"}]").statusCode());
        assertEquals(0, json(b.get("SvcAgentState.do")).get("loggedOn").asInt());
        // A browser with no session gets status 542 instead of a state.
        assertEquals(542, new TestApp.Browser().get("SvcAgentState.do").statusCode());
    }

    @Test
    void broadcastMessagesReachTheAgentsOfTheirQueues() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("204");
        // Messages are sent as admin straight through BroadcastMessages on a database connection.
        try (Connection c = PbxStandIn.db()) {
            BroadcastMessages bm = new BroadcastMessages(c);
            LUser admin = new LUser("1", "admin", "", "", "1", "", "", "1");
            bm.send(admin, "Meeting", "at three", Q1);
            // Addressed only to an unknown queue and another agent, so agent 204 never receives
            // it.
            bm.send(admin, "Others", "not for you", "nosuchq|agent/999");
            bm.send(admin, "Personal", "", "agent/204");
        }
        // The agent asks for Q1's messages. Its personal message comes first and the Q1 message
        // second; a message with text shows as title: text, and fromUser is the sender's login.
        JsonNode m = json(b.post("SvcAgentMessages.do", "qj", "[\"" + Q1 + "\"]"));
        assertEquals("Personal|Meeting: at three|admin", m.at("/0/msg").asText() + "|" + m.at("/1/msg").asText() + "|"
                + m.at("/1/fromUser").asText());
        assertEquals(2, m.size());
    }

    /**
     * default.pausecoderequired false: both pages offer a pause without a code, which reaches the PBX; true: their
     * start-up data says so, and their scripts refuse an empty code; a pause without a code shows no empty code.
     */
    @Test
    void aPauseNeedsACodeOnlyWhenOneIsRequired() throws Exception {
        TestApp.Browser b = PbxStandIn.agent("205");
        // With the property off, an empty pause code p is accepted, reaches the PBX as an empty
        // QM_PAUSE, and the agent is paused (loggedOn 3).
        assertTrue(b.get("LoadAgentPageGwt.do").body().contains("&quot;cfg_pauseCodeReqd&quot; : false"));
        ok(b.post("SvcDoLogin.do", "a", "agent/205", "x", "SIP/205", "qj", "[{\"id\":\"" + Q1 + "\"}]"));
        ok(b.post("SvcDoPause.do", "a", "agent/205", "x", "SIP/205", "pc", "1", "p", ""));
        assertTrue(originates("pause").contains("QM_AGENT=205 QM_EXTENSION=SIP/205 QM_PAUSE= QM_LOGIN=agent/205 QM_SOURCE=AGENT"));
        assertEquals(3, json(b.get("SvcAgentState.do")).get("loggedOn").asInt());
        ok(b.post("SvcDoPause.do", "a", "agent/205", "x", "SIP/205", "pc", "0"));
        // PlatformAction.do, the second route for a pause, accepts an empty code the same way.
        assertTrue(b.post("PlatformAction.do", "parameters", "{\"action\":\"pause\",\"agentCode\":\"agent/205\",\"agentExtension\":"
                + "\"SIP/205\",\"queue\":\"" + Q1 + "\",\"pause\":\"\"}").body().contains("\"status\":\"OK\""));
        assertEquals(3, json(b.get("SvcAgentState.do")).get("loggedOn").asInt());

        // Set through the properties editor and commented out again in finally, so later tests see
        // the property off.
        PbxStandIn.admin().post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "default.pausecoderequired=true");
        try {
            assertTrue(b.get("LoadAgentPageGwt.do").body().contains("&quot;cfg_pauseCodeReqd&quot; : true")
                    && b.get("TpfLoadPageQAP.do").body().contains("&quot;cfg_pauseCodeReqd&quot; : true"));
        } finally {
            PbxStandIn.admin().post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "#default.pausecoderequired=");
        }
        // The bundles are checked as text: each must leave out the empty choice when a code is
        // required, refuse an empty code, and show the code name only when there is one.
        for (String[] bundle : new String[][] {{"bundle-gwtReactMiddleware.js", "env"}, {"bundle-qap.js", "cfg"}}) {
            String js = b.get("img/esbuild/default/" + bundle[0]).body();
            assertTrue(js.contains(bundle[1] + ".cfg_pauseCodeReqd ? [] : [{id: '', nome: t('art_pausecode_none')}]")
                    && js.contains(bundle[1] + ".cfg_pauseCodeReqd && !$('ag-pausecode').value")
                    && js.contains("if (s.loggedOn === 3 && s.pauseCode && s.pauseCode.nome) {"), bundle[0]);
        }
    }

    /** The features editor offers the outcomes as a multiple choice; a feature tied there to two of them, one whose
     * code has capitals, is offered with each, on the agent page and the QAP page, whose scripts offer the features
     * of the outcome chosen. */
    @Test
    void aFeatureTiedToOutcomesInCapitalsIsOfferedWithEach() throws Exception {
        // UPSOLD is stored in capitals, whereas the settings key outcomes by lowercase code, as
        // offered.get("upsold") shows.
        PbxStandIn.sql("INSERT INTO call_status (status_code, status_descr) VALUES ('UPSOLD', 'Upsold')");
        TestApp.Browser admin = PbxStandIn.admin();
        String form = admin.get("qm_cfg2_features_edit.do").body();
        assertTrue(form.contains("<select multiple name=\"TABCALL_FEATURES_relev_outcomes\">") && form.contains("\"UPSOLD\">Upsold<"), form);
        String f = "TABCALL_FEATURES_relev_outcomes";
        // Three values are posted for the multiple choice; the saved column is UPSOLD|sold, so the
        // empty value is dropped and the others are joined with '|' in order.
        admin.post("qm_cfg2_features_edit.do?S", "TABCALL_FEATURES_feat_code", "extra", "TABCALL_FEATURES_feat_descr", "Extra",
                f, "", f, "UPSOLD", f, "sold");
        assertEquals("UPSOLD|sold", PbxStandIn.sqlS("SELECT relev_outcomes FROM call_features WHERE feat_code = 'extra'"));
        TestApp.Browser b = PbxStandIn.agent("206");
        // The QAP page's settings sit under agentSettings; the same checks run on both pages'
        // settings.
        JsonNode qap = JSON.readTree(b.post("QAPAgentSettings.do", "parameters", "{}").body()).get("agentSettings");
        for (JsonNode s : new JsonNode[] {json(b.get("SvcAgentSettings.do")), qap}) {
            java.util.Map<String, List<String>> offered = new java.util.HashMap<>();
            s.get("outcomesPossibili").forEach(o -> offered.put(o.get("code").asText(), o.get("featureCodes").findValuesAsText("code")));
            // extra must be offered with upsold and sold, but not with noans.
            assertTrue(offered.get("upsold").contains("extra") && offered.get("sold").contains("extra")
                    && !offered.get("noans").contains("extra"), offered.toString());
        }
        for (String bundle : new String[] {"bundle-gwtReactMiddleware.js", "bundle-qap.js"}) {
            String js = b.get("img/esbuild/default/" + bundle).body();
            assertTrue(js.contains("outcomesPossibili.filter(o => lc(o.code) === lc($('ag-outcome').value))")
                    && js.contains("$('ag-outcome').addEventListener('change', showFeatures);"), bundle);
        }
    }

    /**
     * Finds the queue by id in codePossibili and formats its id, level and AMO flag; returns an
     * empty string when the queue is absent.
     */
    private static String queue(JsonNode settings, String id) {
        for (JsonNode q : settings.get("codePossibili")) {
            if (q.get("id").asText().equals(id)) {
                return id + " " + q.get("level").asText() + " " + q.get("isAMO").asText();
            }
        }
        return "";
    }

    /**
     * Fails on any status but 200, with the body as the failure message.
     */
    static JsonNode json(HttpResponse<String> r) throws Exception {
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readTree(r.body());
    }

    private static void ok(HttpResponse<String> r) throws Exception {
        assertEquals("OK", json(r).get("state").asText(), r.body());
    }
}
