/*
 * Exercises the synchronizer end to end over HTTP against the test application and its database.
 * It logs in as admin and reads configurations from several source types. It compares an old
 * configuration with a new one to get an action set, commits actions through the services or the
 * wizard's steps, then checks the tables agenti_noti, code_possibili and arch_users over JDBC.
 * Those two tables are copied aside before all tests and restored after them. Most tests reseed
 * them with databaseWithOneOfThemAndStaleOnes first, and the helpers at the end reduce JSON or SQL
 * results to one-line strings for assertEquals.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.stubs.ami.AmiServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The synchronizer through its verbs, as the wizard's page calls them: read the configuration
 * (agents, queues, members) from each source, compare it with the database, commit the actions.
 */
class SynchronizerTest {

    /**
     * Shared mapper, used both to parse response bodies and to JSON-quote source strings before
     * they are put into request bodies.
     */
    static final ObjectMapper M = new ObjectMapper();
    /**
     * Run-specific suffix appended to the queue and agent names written to queue_log. It lets
     * summary keep only this run's rows of the database source, and summary turns it back into the
     * letter N so expected strings don't depend on the run.
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);

    /**
     * Two agent lines of id, password and name; the first ends with a ; comment. The file read
     * reports them as agent/101 and agent/102, and password 4321 is later used to log in as
     * agent/102.
     */
    static final String AGENTS_CONF = "[general]\npersistentagent = yes\n\n[agents]\n"
            + "agent => 101,1234,John Doe   ; the first agent\nagent => 102,4321,Jane Roe\n";
    /**
     * Queue sales lists 101 with penalty 0 and 102 with penalty 1. Queue support uses "member ="
     * rather than "member =>" and has a strategy line. It is still read as having Agent/102, and
     * the comparison creates that membership with penalty 0.
     */
    static final String QUEUES_CONF = "[general]\npersistentmembers = yes\n\n[sales]\nmember => Agent/101,0\n"
            + "member => Agent/102,1\n\n[support]\nstrategy = ringall\nmember = Agent/102\n";

    /** The files source "file:agents.conf,queues.conf,users.conf" of files holding 101, 102, sales, support. */
    static String confFiles() throws Exception {
        // A fresh temporary directory on each call, so every caller gets its own copies; the files
        // are not deleted afterwards.
        Path d = Files.createTempDirectory("sync");
        // Builds the file: prefix followed by three comma-separated entries: the agents path, the
        // queues path and the word empty. Tests that need the bare paths strip the first five
        // characters and split on commas.
        return "file:" + write(d.resolve("agents.conf"), AGENTS_CONF) + "," + write(d.resolve("queues.conf"), QUEUES_CONF) + ",empty";
    }

    /**
     * Reads the same kind of configuration from five source types and checks each through summary:
     * files, a queue_log file, the queue_log table, a URL and the AMI stub.
     */
    @Test
    void readsTwoAgentsAndTwoQueuesFromEachSource() throws Exception {
        TestApp.Browser b = admin();
        // Pipe-separated records of time, call id, queue, agent, verb and data fields. Agents 1N
        // and 2N each CONNECT in queue saN and suN, so the expected result makes each of them a
        // member of that queue.
        String qlog = "1700000000|NONE|NONE|Agent/1" + N + "|AGENTLOGIN|SIP/101\n"
                + "1700000001|c1|sa" + N + "|NONE|ENTERQUEUE||555\n"
                + "1700000005|c1|sa" + N + "|Agent/1" + N + "|CONNECT|4|c1|2\n"
                + "1700000009|c2|su" + N + "|Agent/2" + N + "|CONNECT|4|c2|2\n";
        // Only Sales lists a known agent, and Support has no known_agents key. Queue names come
        // from queue_name, so the expected result is [Sales Support] with members [Agent/101] and
        // [].
        String json = "{\"tenants\":[{\"tenant_id\":\"\",\"agents\":[{\"agent_id\":\"Agent/101\",\"agent_name\":\"John\"},"
                + "{\"agent_id\":\"Agent/102\",\"agent_name\":\"Jane\"}],\"queues\":["
                + "{\"queue_name\":\"Sales\",\"queue_composition\":\"sales\",\"queue_inbound\":true,\"known_agents\":"
                + "[{\"agent_id\":\"Agent/101\",\"queue_composition\":\"sales\",\"agent_penalty\":0}]},"
                + "{\"queue_name\":\"Support\",\"queue_composition\":\"support\",\"queue_inbound\":false}]}]}";
        // Port 0 lets the system pick a free port; the actual port is read back with
        // getAddress().getPort() when the URL is built.
        HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        srv.createContext("/config.json", x -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before writing, and close ends
            // the exchange.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        srv.start();
        // The AMI stub also listens on port 0 with the credentials qm/qmsecret and the queues
        // sales and support. Try-with-resources closes the stub, the connection and the statement
        // even if an assertion fails.
        try (AmiServer pbx = AmiServer.start(0, "qm", "qmsecret", List.of("sales", "support"), null);
             Connection c = db(); Statement st = c.createStatement()) {
            for (String l : qlog.split("\n")) {
                // A limit of -1 keeps empty fields, so the ENTERQUEUE line keeps its empty data1
                // field at index 5 and its 555 at index 6.
                String[] f = l.split("\\|", -1);
                // Missing data fields become empty strings. For example, the AGENTLOGIN line has
                // six fields, so it is stored with data1 'SIP/101' and empty data2 and data3,
                // while the CONNECT lines fill all three.
                st.execute("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3)"
                        + " VALUES ('P001', " + f[0] + ", '" + f[1] + "', '" + f[2] + "', '" + f[3] + "', '" + f[4]
                        + "', '" + f[5] + "', '" + (f.length > 6 ? f[6] : "") + "', '" + (f.length > 7 ? f[7] : "") + "')");
            }
            // The summary format is agents, then queues, then one bracket of members per queue in
            // queue order. Agent ids come back as lowercase agent/ while member ids keep Agent/.
            String file = "[agent/101 agent/102] [sales support] [Agent/101 Agent/102] [Agent/102]";
            assertEquals(file, summary(read(b, "SOURCETYPE_FILE", confFiles()), ""));
            // Inserts a bare "agent =>" line before 102. Both agents are still read, and with no
            // queues file the member part is empty, which leaves "[] " with a trailing space after
            // the join.
            String gapped = write(Files.createTempFile("agents", ".conf"), AGENTS_CONF.replace("agent => 102", "agent =>\nagent => 102"));
            assertEquals("[agent/101 agent/102] [] ", summary(read(b, "SOURCETYPE_FILE", "file:" + gapped + ",empty,empty"), ""),
                    "an empty agent line between the two");
            String fromLog = "[agent/1N agent/2N] [saN suN] [Agent/1N] [Agent/2N]";
            // The queue_log file source uses the quef: prefix and must give the same agents,
            // queues and members as the table.
            assertEquals(fromLog, summary(read(b, "SOURCETYPE_QUEUELOG",
                    "quef:" + write(Files.createTempFile("queue_log", ""), qlog)), ""));
            // The database source takes an empty source string. Passing N drops any agents, queues
            // and member brackets from rows that are not this run's.
            assertEquals(fromLog, summary(read(b, "SOURCETYPE_QUEUELOGDB", ""), N));
            assertEquals("[agent/101 agent/102] [Sales Support] [Agent/101] []",
                    summary(read(b, "SOURCETYPE_URL", "http://127.0.0.1:" + srv.getAddress().getPort() + "/config.json"), ""));
            // Manager URI in the form tcp:user:secret@host:port, shared by the direct AstManager
            // connection and the amis: source below.
            String manager = "tcp:qm:qmsecret@127.0.0.1:" + pbx.getPort();
            AstManager m = new AstManager();
            m.connectFromUri(manager);
            // Each entry is queue|extension|agent and is sent as an Originate to
            // Local/addmember@queuemetrics carrying the QM_QUEUE, QM_EXTENSION and QM_AGENT
            // variables. This puts 101 in sales and 102 in support.
            for (String member : new String[]{"sales|SIP/101|101", "support|SIP/102|102"}) {
                String[] f = member.split("\\|");
                m.sendCommand(MgrAction.Originate("Local/addmember@queuemetrics", "addmember", "queuemetrics", "",
                        "QM_QUEUE=" + f[0] + "|QM_EXTENSION=" + f[1] + "|QM_AGENT=" + f[2]));
            }
            m.disconnect();
            // The amis: source adds ",Single" to the manager URI.
            assertEquals("[agent/101 agent/102] [sales support] [Agent/101] [Agent/102]",
                    summary(read(b, "SOURCETYPE_AMI_SINGLE", "amis:" + manager + ",Single"), ""));
        } finally {
            // Stops the HTTP server with no grace delay, whether or not the assertions passed.
            srv.stop(0);
            try (Connection c = db(); Statement st = c.createStatement()) {
                // Removes this test's four queue_log rows: call ids c1, c2 and NONE, with times
                // from 1700000000 to 1700000009.
                st.execute("DELETE FROM queue_log WHERE call_id IN ('c1', 'c2', 'NONE') AND time_id < 1700000010");
            }
        }
    }

    /** The agents and queues of the other tests, kept aside while these tests empty the tables. */
    @BeforeAll
    static void keepTheOthersRows() throws Exception {
        // Other tests' rows of both tables are copied into sync_kept_ tables. Any copy already
        // present is dropped first, because CREATE TABLE fails when the table exists.
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String t : new String[]{"agenti_noti", "code_possibili"}) {
                st.execute("DROP TABLE IF EXISTS sync_kept_" + t);
                st.execute("CREATE TABLE sync_kept_" + t + " AS SELECT * FROM " + t);
            }
        }
    }

    /**
     * Restores both tables. Deleting before reinserting avoids duplicates, and the copy is dropped
     * afterwards. It also removes the arch_users rows that a commit may have created for agent/101
     * and agent/102.
     */
    @AfterAll
    static void putBackTheOthersRows() throws Exception {
        try (Connection c = db(); Statement st = c.createStatement()) {
            for (String t : new String[]{"agenti_noti", "code_possibili"}) {
                st.execute("DELETE FROM " + t);
                st.execute("INSERT INTO " + t + " SELECT * FROM sync_kept_" + t);
                st.execute("DROP TABLE sync_kept_" + t);
            }
            st.execute("DELETE FROM arch_users WHERE login IN ('agent/101', 'agent/102')");
        }
    }

    /** The database holds agent 101 (another name), a stale 999, 998 protected from delete, queue sales without
     * members, a stale queue old, Team protected, and All made of queues. */
    static void databaseWithOneOfThemAndStaleOnes() throws Exception {
        // Starts from empty tables and no users for 101 or 102, so every test compares against
        // exactly this seed.
        try (Connection c = db(); Statement st = c.createStatement()) {
            st.execute("DELETE FROM agenti_noti");
            st.execute("DELETE FROM code_possibili");
            st.execute("DELETE FROM arch_users WHERE login IN ('agent/101', 'agent/102')");
            // Agent/101 has the old name Johnny and a vnc_url that an update must keep. Agent/999
            // is unprotected and Agent/998 is protected from delete.
            st.execute("INSERT INTO agenti_noti (nome_agente, descr_agente, vnc_url, protected_from_delete) VALUES"
                    + " ('Agent/101', 'Johnny', 'vnc://101', 0), ('Agent/999', 'Stale', '', 0), ('Agent/998', 'Kept', '', 1)");
            // sales has no members, old holds Agent/999, Team is protected from update and delete,
            // and All has composition sales|team.
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, protected_from_update,"
                    + " protected_from_delete) VALUES ('sales', 'sales', '', 0, 0), ('old', 'old', 'Agent/999', 0, 0),"
                    + " ('Team', 'team', 'Agent/998', 1, 1), ('All', 'sales|team', '', 0, 0)");
        }
    }

    /**
     * Compares the database with the files in mode CR_UPD_DEL_USR, commits the result and checks
     * the tables. It then checks that commits naming protected rows are refused by both commit
     * services.
     */
    @Test
    void comparesWithTheDatabaseAndCommitsAddChangeAndDelete() throws Exception {
        TestApp.Browser b = admin();
        databaseWithOneOfThemAndStaleOnes();
        JsonNode current = read(b, "SOURCETYPE_CURRENT", "");
        JsonNode fromFiles = read(b, "SOURCETYPE_FILE", confFiles());
        // The compare service takes oldCfg, newCfg and mode in one JSON body and answers with an
        // actionSet split into create, delete and update lists.
        JsonNode set = json(b.post("SyncCompareConfigurationInSessionSvc.do", "configurationInput",
                "{\"oldCfg\":" + current + ",\"newCfg\":" + fromFiles + ",\"mode\":\"CR_UPD_DEL_USR\"}")).get("actionSet");
        // Expected: create agent 102 with its user, the two sales memberships and queue support;
        // delete 999 and old; rename 101 from Johnny to John Doe. No action names 998, Team or
        // All.
        assertEquals("[Create agent agent/102 (Jane Roe) and its user, Create membership of Agent/101 in queue sales (penalty 0),"
                        + " Create membership of Agent/102 in queue sales (penalty 1), Create queue support (support)]"
                        + " [Delete agent agent/999 (Stale), Delete queue old (old)] [Update agent agent/101 (John Doe)]",
                descriptions(set.get("createInstructions")) + " " + descriptions(set.get("deleteInstructions"))
                        + " " + descriptions(set.get("updateInstructions")));
        // The support membership appears only as a child of the fourth create action, the one that
        // creates queue support.
        assertEquals("[Create membership of Agent/102 in queue support (penalty 0)]",
                descriptions(set.get("createInstructions").get(3).get("children")));

        // The action set is sent back unchanged; OK with an empty errorMap means every action was
        // applied.
        JsonNode done = json(b.post("SyncCommitActionsInSessionSvc.do", "actionsInput", "{\"actionSet\":" + set + "}"));
        assertEquals("OK {}", done.get("status").asText() + " " + done.get("errorMap"));
        // Rows come back as name:description ordered by nome_agente. The new agent is stored as
        // agent/102, 999 is gone and the protected 998 remains.
        assertEquals("Agent/101:John Doe agent/102:Jane Roe Agent/998:Kept", agentsInDb());
        // Each row reads name:members:agenti_spilloff_1. Queue old is gone, support holds
        // Agent/102, and Team and All are unchanged.
        assertEquals("All:: sales:Agent/101:Agent/102 support:Agent/102: Team:Agent/998:", queuesInDb());
        // The update kept 101's vnc_url, and only agent/102 has a user, with classe 2.
        assertEquals("vnc://101 agent/102:2", rows("SELECT vnc_url FROM agenti_noti WHERE nome_agente = 'Agent/101'") + " "
                + rows("SELECT CONCAT(login, ':', classe) FROM arch_users WHERE login IN ('agent/101', 'agent/102')"));
        // A separate Browser logs in as the new user with the password from AGENTS_CONF, which
        // shows the created user can log on.
        assertTrue(new TestApp.Browser().post("qm_start2.do", "AUTH_logon", "agent/102", "AUTH_password", "4321")
                .body().contains("class=\"welcome\""));

        // the database's protections hold whatever the actions say
        String deleteKept = "{\"actionSet\":{\"deleteInstructions\":[{\"kind\":\"agent\",\"type\":\"DELETE\","
                + "\"agent\":{\"agent_id\":\"Agent/998\"}},{\"kind\":\"agentOnQueue\",\"type\":\"DELETE\","
                + "\"agentOnQueue\":{\"agent_id\":\"Agent/998\",\"queue_composition\":\"team\"}}]}}";
        // Deleting the protected agent and its team membership yields one error for each action
        // and no change.
        JsonNode refused = json(b.post("SyncCommitActionsInSessionSvc.do", "actionsInput", deleteKept)).get("errorMap");
        assertEquals("[Agent agent/998 is protected from delete, Queue team is protected from update]",
                M.convertValue(refused, java.util.Map.class).values().toString());
        // The single-call service, which takes the credentials in the same request, must refuse
        // with the same errorMap.
        assertEquals(refused, json(b.post("SyncCommitActionsSingleSvc.do", "AUTH_logon", "admin", "AUTH_password", "admin",
                "actionsInput", deleteKept)).get("errorMap"));
        assertEquals("Agent/101:John Doe agent/102:Jane Roe Agent/998:Kept", agentsInDb());
        assertEquals("All:: sales:Agent/101:Agent/102 support:Agent/102: Team:Agent/998:", queuesInDb());
    }

    /**
     * Names Sales and sales with compositions 100 and 200 collapse to one set entry, so equals and
     * hashCode treat the two queues as the same.
     */
    @Test
    void queuesEqualByNameOrCompositionHashAlike() {
        SQueue a = new SQueue(), c = new SQueue();
        a.setQueue_name("Sales");
        a.setQueue_composition("100");
        c.setQueue_name("sales");
        c.setQueue_composition("200");
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(a, c)).size());
    }

    /**
     * Sends oldCfg and newCfg in separate chunks. Each chunk but the last must answer OK_PARTIAL,
     * and the last must give the same 4 creates, 2 deletes and 1 update as the unchunked
     * comparison.
     */
    @Test
    void chunkedComparisonAnswersWhenTheLastChunkComes() throws Exception {
        TestApp.Browser b = admin();
        databaseWithOneOfThemAndStaleOnes();
        String svc = "SyncCompareConfigurationInSessionSvc.do", chunk = "{\"oldCfg\":%s,\"newCfg\":%s,\"chunkNumber\":%d,\"nOfChunks\":%d}";
        String first = String.format(chunk, read(b, "SOURCETYPE_CURRENT", ""), "{}", 1, 2);
        String last = String.format(chunk, "{}", read(b, "SOURCETYPE_FILE", confFiles()), 2, 2);
        // a chunk sent twice is counted once, and an unfinished send of 3 chunks is dropped when a send of 2 starts
        for (String[] send : new String[][]{{first, first, last}, {String.format(chunk, "{}", "{}", 1, 3),
                String.format(chunk, "{}", "{}", 2, 3), first, last}}) {
            // The message "post n" identifies which post in the sequence failed to answer
            // OK_PARTIAL.
            for (int i = 0; i < send.length - 1; i++) {
                assertEquals("OK_PARTIAL", json(b.post(svc, "configurationInput", send[i])).get("status").asText(), "post " + (i + 1));
            }
            JsonNode r = json(b.post(svc, "configurationInput", send[send.length - 1]));
            assertEquals("OK 4 2 1", r.get("status").asText() + " " + r.at("/actionSet/createInstructions").size() + " "
                    + r.at("/actionSet/deleteInstructions").size() + " " + r.at("/actionSet/updateInstructions").size());
        }
    }

    /**
     * Drives the wizard: step 1 reads the files, step 2 lists actions and one is toggled off, and
     * step 3 commits the enabled ones.
     */
    @Test
    void wizardPageReadsComparesAndCommitsTheEnabledActions() throws Exception {
        TestApp.Browser b = admin();
        databaseWithOneOfThemAndStaleOnes();
        assertTrue(b.get("SynchronizerHandler.do").body().contains("name=\"SYNC_readerType\""));
        // Drops the file: prefix and splits on commas, giving the agents path, the queues path and
        // the word empty.
        String[] files = confFiles().substring(5).split(",");
        String page = b.post("SynchronizerHandler.do?StepID_1", "SYNC_readerType", "0", "SYNC_fileAgents", files[0],
                "SYNC_fileQueues", files[1], "SYNC_fileUsers", "", "SYNC_check_1", "1", "SYNC_check_2", "1",
                "SYNC_check_3", "0", "SYNC_check_4", "0").body();
        assertTrue(page.contains("<td>agent/102</td><td>Jane Roe</td><td>Agent</td>"), page);
        page = b.get("SynchronizerHandler.do?StepID_2").body();
        // Captures the first number of the toggle link for the checked delete of agent 999; the
        // second number is given as 0 when toggling.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("toggle-(\\d+)-\\d+\">\\[x\\]</a> Delete agent agent/999").matcher(page);
        assertTrue(m.find(), page);
        // With SYNC_check_3 at 0, no update action is listed; the next test sets it to 1 and gets
        // "Update agent".
        assertTrue(page.contains("Create membership of Agent/102 in queue support") && !page.contains("Update agent"), page);
        // The toggle request flips the action to [ ], so step 3 must leave Agent/999 in place.
        page = b.get("SynchronizerHandler.do?toggle-" + m.group(1) + "-0").body();
        assertTrue(page.contains("[ ]</a> Delete agent agent/999"), page);
        page = b.get("SynchronizerHandler.do?StepID_3").body();
        assertTrue(page.contains("<td>agent/102</td>"), page);
        // 101 keeps Johnny because no update was listed, and 999 stays because its delete was
        // toggled off. Queue old is still deleted.
        assertEquals("Agent/101:Johnny agent/102:Jane Roe Agent/998:Kept Agent/999:Stale", agentsInDb());
        assertEquals("All:: sales:Agent/101:Agent/102 support:Agent/102: Team:Agent/998:", queuesInDb());
    }

    /** An update writes the names that the source knows and keeps what it doesn't: a queues.conf's queue name, a
     * queue_log's, the aliases, auto answer and direction that files and queue_log don't give, a JSON source's missing names. */
    @Test
    void anUpdateKeepsTheNamesAndFieldsThatTheSourceDoesntKnow() throws Exception {
        // Seeds a queue Assistenza with composition support and direction outbound, an agent 103,
        // and aliases and auto answer on 101. Then it checks which fields each source may
        // overwrite.
        TestApp.Browser b = admin();
        databaseWithOneOfThemAndStaleOnes();
        try (Connection c = db(); Statement st = c.createStatement()) {
            st.execute("INSERT INTO code_possibili (nome_coda, composizione_coda, agenti_membri, q_direction) VALUES"
                    + " ('Assistenza', 'support', 'Agent/102', 'outbound')");
            st.execute("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('Agent/103', 'Franco')");
            st.execute("UPDATE agenti_noti SET aliases = '101b|Franco.R', auto_answer = 1 WHERE nome_agente = 'Agent/101'");
        }
        String[] files = confFiles().substring(5).split(",");
        // Checks 1 and 3 only; the wizard then proposes the rename of 101 but no queue or
        // membership update, and no deletes.
        b.post("SynchronizerHandler.do?StepID_1", "SYNC_readerType", "0", "SYNC_fileAgents", files[0], "SYNC_fileQueues", files[1],
                "SYNC_fileUsers", "", "SYNC_check_1", "1", "SYNC_check_2", "0", "SYNC_check_3", "1", "SYNC_check_4", "0");
        String page = b.get("SynchronizerHandler.do?StepID_2").body();
        assertTrue(page.contains("Update agent agent/101 (John Doe)") && !page.contains("Update queue")
                && !page.contains("Update membership"), page);
        b.get("SynchronizerHandler.do?StepID_3");
        assertEquals("Agent/101:John Doe agent/102:Jane Roe Agent/103:Franco Agent/998:Kept Agent/999:Stale", agentsInDb());
        // Assistenza keeps its name and members rather than being renamed to support, and old
        // stays because deletes were off.
        assertEquals("All:: Assistenza:Agent/102: old:Agent/999: sales:Agent/101:Agent/102 Team:Agent/998:", queuesInDb());
        assertEquals("101b|Franco.R:1 outbound", rows("SELECT CONCAT(aliases, ':', auto_answer) FROM agenti_noti WHERE nome_agente"
                + " = 'Agent/101'") + " " + rows("SELECT q_direction FROM code_possibili WHERE nome_coda = 'Assistenza'"));
        String qlog = write(Files.createTempFile("queue_log", ""), "1700000005|c1|support|Agent/101|CONNECT|4|c1|2\n");
        String current = read(b, "SOURCETYPE_CURRENT", "").toString();
        // In UPDATEONLY mode, a queue_log source naming Agent/101 in support yields no updates,
        // since it gives neither agent names nor queue names.
        JsonNode set = json(b.post("SyncCompareConfigurationInSessionSvc.do", "configurationInput", "{\"oldCfg\":" + current
                + ",\"newCfg\":" + read(b, "SOURCETYPE_QUEUELOG", "quef:" + qlog) + ",\"mode\":\"UPDATEONLY\"}")).get("actionSet");
        assertEquals("[]", descriptions(set.get("updateInstructions")));
        // Neither agents nor queues carry names. Agent/103 and support exist already, while
        // Agent/104 and hotline do not.
        String unnamed = "{\"tenants\":[{\"agents\":[{\"agent_id\":\"Agent/103\"},{\"agent_id\":\"Agent/104\"}],"
                + "\"queues\":[{\"queue_composition\":\"support\"},{\"queue_composition\":\"hotline\"}]}]}";
        set = json(b.post("SyncCompareConfigurationInSessionSvc.do", "configurationInput", "{\"oldCfg\":" + current
                + ",\"newCfg\":" + unnamed + ",\"mode\":\"CR_UPD\"}")).get("actionSet");
        // New items use their id or composition as their name, and existing ones keep Franco and
        // Assistenza, so no updates result.
        assertEquals("[Create agent agent/104 (agent/104), Create queue hotline (hotline)] []",
                descriptions(set.get("createInstructions")) + " " + descriptions(set.get("updateInstructions")));
    }

    /** A mistyped agents.conf is an error of the service and of the wizard: no agent is proposed for deletion,
     * nor are the actions of the good read before it listed or carried out. */
    @Test
    void aFileThatCantBeReadIsAnErrorNotAnEmptySource() throws Exception {
        TestApp.Browser b = admin();
        databaseWithOneOfThemAndStaleOnes();
        String[] files = confFiles().substring(5).split(",");
        // A path that was never written, since only agents.conf exists in that directory.
        String typo = files[0] + "x";
        // A good read first makes step 2 propose deleting 999, so the later check shows the failed
        // read cleared that proposal.
        b.post("SynchronizerHandler.do?StepID_1", "SYNC_readerType", "0", "SYNC_fileAgents", files[0], "SYNC_fileQueues",
                files[1], "SYNC_fileUsers", "", "SYNC_check_1", "1", "SYNC_check_2", "1", "SYNC_check_3", "0", "SYNC_check_4", "0");
        assertTrue(b.get("SynchronizerHandler.do?StepID_2").body().contains("Delete agent agent/999"));
        HttpResponse<String> r = b.post("SyncReadConfigurationInSessionSvc.do", "sourceInput", "{\"sourceType\":\"SOURCETYPE_FILE\","
                + "\"source\":" + M.writeValueAsString("file:" + typo + "," + files[1] + ",empty") + "}");
        // The read service answers 500 with a message naming the unreadable path.
        assertTrue(r.statusCode() == 500 && r.body().contains("\"message\":\"Cannot read the file " + typo), r.body());
        r = b.post("SyncReadConfigurationInSessionSvc.do", "sourceInput", "{\"sourceType\":\"SOURCETYPE_QUEUELOG\",\"source\":"
                + M.writeValueAsString("quef:" + typo) + "}");
        assertTrue(r.statusCode() == 500 && r.body().contains("Cannot read the queue_log " + typo), r.body());
        // The wizard shows the same message in its error paragraph instead of treating the agents
        // file as empty.
        String page = b.post("SynchronizerHandler.do?StepID_1", "SYNC_readerType", "0", "SYNC_fileAgents", typo, "SYNC_fileQueues",
                files[1], "SYNC_fileUsers", "", "SYNC_check_1", "1", "SYNC_check_2", "1", "SYNC_check_3", "0", "SYNC_check_4", "0").body();
        assertTrue(page.contains("<p class=\"error\" id=\"sync_read_error\">Cannot read the file " + typo + "</p>"), page);
        page = b.get("SynchronizerHandler.do?StepID_2").body();
        assertTrue(!page.contains("Delete agent"), page);
        b.get("SynchronizerHandler.do?StepID_3");
        // After committing, the seed's agents are untouched: 101 keeps Johnny and 999 is not
        // deleted.
        assertEquals("Agent/101:Johnny Agent/998:Kept Agent/999:Stale", agentsInDb());
    }

    @Test
    void unknownSourceAndEmptySelectionAreRefused() throws Exception {
        TestApp.Browser b = admin();
        // An unknown source type answers 500 with status ERROR; with no sourceType at all, the
        // message is "Unknown source type".
        HttpResponse<String> r = b.post("SyncReadConfigurationInSessionSvc.do", "sourceInput", "{\"sourceType\":\"SOURCETYPE_PBX\"}");
        assertTrue(r.statusCode() == 500 && r.body().contains("\"status\":\"ERROR\""), r.body());
        r = b.post("SyncReadConfigurationInSessionSvc.do", "sourceInput", "{}");
        assertTrue(r.statusCode() == 500 && r.body().contains("Unknown source type"), r.body());
        r = b.post("SyncCompareConfigurationSingleSvc.do", "AUTH_logon", "admin", "AUTH_password", "admin", "configurationInput", "{}");
        assertTrue(r.statusCode() == 500 && r.body().contains("Nothing to compare"), r.body());
        // A negative chunk count still answers 200, since json asserts it, but with status
        // INVALID_SYNC_INPUT.
        assertEquals("INVALID_SYNC_INPUT", json(b.post("SyncCompareConfigurationInSessionSvc.do", "configurationInput",
                "{\"nOfChunks\":-1}")).get("status").asText());
        assertEquals("{\"actionSet\":\"No actions to commit\"}",
                json(b.post("SyncCommitActionsInSessionSvc.do", "actionsInput", "{}")).get("errorMap").toString());
        // the wizard's page, with no file given
        r = b.post("SynchronizerHandler.do?StepID_1", "SYNC_readerType", "0", "SYNC_fileAgents", "", "SYNC_fileQueues", "",
                "SYNC_fileUsers", "");
        // With no files, the wizard answers 200 with a message rather than an error status.
        assertTrue(r.statusCode() == 200 && r.body().contains("The source gave no agents and no queues."), r.body());
    }

    /**
     * One "name:description" per agent, ordered by nome_agente and joined by spaces.
     */
    static String agentsInDb() throws Exception {
        return rows("SELECT CONCAT(nome_agente, ':', descr_agente) FROM agenti_noti ORDER BY nome_agente");
    }

    /**
     * One "name:members:agenti_spilloff_1" per queue, ordered by nome_coda.
     */
    static String queuesInDb() throws Exception {
        return rows("SELECT CONCAT(nome_coda, ':', agenti_membri, ':', agenti_spilloff_1) FROM code_possibili ORDER BY nome_coda");
    }

    /**
     * Flattens a configuration into "[agents] [queues] [members of queue 1] [members of queue
     * 2]...". For example, agents agent/1123 and agent/2123, with N equal to 123, come out as
     * "[agent/1N agent/2N]".
     */
    static String summary(JsonNode cfg, String n) {
        List<String> agents = new ArrayList<>(), queues = new ArrayList<>(), members = new ArrayList<>();
        for (JsonNode t : cfg.get("tenants")) {
            for (JsonNode a : t.get("agents")) {
                agents.add(a.get("agent_id").asText());
            }
            for (JsonNode q : t.get("queues")) {
                queues.add(q.get("queue_name").asText());
                List<String> m = new ArrayList<>();
                for (JsonNode aoq : q.get("known_agents")) {
                    m.add(aoq.get("agent_id").asText());
                }
                // Each queue's members become one bracket without commas, such as "[Agent/101
                // Agent/102]".
                members.add(m.toString().replace(",", ""));
            }
        }
        // An empty n keeps everything; otherwise only names ending with n and member brackets
        // containing n remain.
        if (!n.isEmpty()) {
            agents.removeIf(a -> !a.endsWith(n));
            queues.removeIf(q -> !q.endsWith(n));
            members.removeIf(m -> !m.contains(n));
        }
        // Removes the list commas and replaces this run's N with the letter N, so expected strings
        // stay the same from run to run.
        return (agents + " " + queues + " " + String.join(" ", members)).replace(",", "").replace(N, "N");
    }

    /**
     * Posts sourceType and source, with the source JSON-quoted so that paths are escaped. It fails
     * on any status other than OK and returns only the configuration node.
     */
    static JsonNode read(TestApp.Browser b, String type, String source) throws Exception {
        JsonNode r = json(b.post("SyncReadConfigurationInSessionSvc.do", "sourceInput",
                "{\"sourceType\":\"" + type + "\",\"source\":" + M.writeValueAsString(source) + "}"));
        assertEquals("OK", r.get("status").asText(), r.toString());
        return r.get("configuration");
    }

    /**
     * Collects the description of each action, in list order, as "[a, b]".
     */
    static String descriptions(JsonNode actions) {
        List<String> l = new ArrayList<>();
        actions.forEach(a -> l.add(a.get("description").asText()));
        return l.toString();
    }

    /**
     * Logs in as admin before returning the Browser; the tests' InSession calls go through that
     * same Browser.
     */
    static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /**
     * Asserts HTTP 200 with the body as the failure message, so a failed call shows the server's
     * answer.
     */
    static JsonNode json(HttpResponse<String> r) throws Exception {
        assertEquals(200, r.statusCode(), r.body());
        return M.readTree(r.body());
    }

    /**
     * Calls TestApp.base() first, then opens a new connection; callers close it with
     * try-with-resources.
     */
    static Connection db() throws Exception {
        TestApp.base();
        return DriverManager.getConnection(TestApp.JDBC_URI);
    }

    /**
     * Joins the first column of every row with spaces: an empty result gives "", and a NULL value
     * appears as "null".
     */
    static String rows(String sql) throws Exception {
        List<String> l = new ArrayList<>();
        try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                l.add(rs.getString(1));
            }
        }
        return String.join(" ", l);
    }

    /**
     * Creates or overwrites the file in ISO-8859-1 and returns its path as a string, so it can be
     * put into a source.
     */
    static String write(Path p, String text) throws Exception {
        Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
        return p.toString();
    }
}
