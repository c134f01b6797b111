/*
 * Writes Asterisk-style agents.conf, users.conf, queues.conf and a queue_log into a temp directory
 * and points the auto-mode wizard at them by path, logging on through the user and pass
 * parameters. The wizard page lists proposed agents and queues, each row ending in the action it
 * would take: add, or update for what the database already holds. Posting ConfWizardConfirm.do in
 * the same session applies that proposal, and the tests then read the tables it writes and log on
 * as the new agents. A source file that can't be read stops every proposal.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The configuration wizard in auto mode (it logs on itself) proposes the agents and queues of
 * Asterisk .conf files and of a queue_log, marking those the database holds already; confirmed,
 * it adds them.
 */
class ConfWizardInAutoModeTest {

    @Test
    void proposesAgentsAndQueuesFromConfFilesAndFromAQueueLog() throws Exception {
        TestApp.base();
        // Seeds Agent/wz201 so the wizard shows it as update rather than add; it is deleted again
        // at the end of the test.
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.execute("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES ('Agent/wz201', 'Known')");
        }
        Path d = Files.createTempDirectory("confwiz");
        // Each agent line is number, password, full name; the "; known" part is not taken into the
        // name, which shows as "Ann Known".
        String agents = write(d.resolve("agents.conf"), "[agents]\nagent => wz201,11,Ann Known ; known\nagent => wz202,22,Bob New\n");
        // hasagent = no under [general] is overridden by [6001], which becomes Agent/6001, while
        // 6002 sets nothing and is not proposed.
        String users = write(d.resolve("users.conf"), "[general]\nhasagent = no\n[6001]\nfullname = Carl User\nsecret = 33\n"
                + "hasagent = yes\n[6002]\nfullname = No Agent\n");
        String queues = write(d.resolve("queues.conf"), "[general]\n[wq1]\nmember => Agent/wz201,0\n[wq2]\nmember => Agent/wz202,2\n");
        // Pipe-separated queue_log lines; the third field is the queue (lq1, lq2) and the fourth
        // the agent.
        String qlog = write(d.resolve("queue_log"), "1700000005|c1|lq1|Agent/301|CONNECT|4|c1|2\n"
                + "1700000009|c2|lq2|Agent/302|CONNECT|4|c2|2\n");

        String page = new TestApp.Browser().get("ConfWizardInAutoMode.do?user=admin&pass=admin&stype=file&agents=" + agents
                + "&users=" + users + "&queues=" + queues).body();
        // wz201 already sits in agenti_noti, so its first action is update; wz202 is new, so both
        // actions are add.
        assertTrue(page.contains("<td>Agent/wz201</td><td>Ann Known</td><td></td><td>update</td><td>add</td>")
                && page.contains("<td>Agent/wz202</td><td>Bob New</td><td></td><td>add</td><td>add</td>")
                && page.contains("<td>Agent/6001</td><td>Carl User</td>") && !page.contains("6002"), page);
        assertTrue(page.contains("<td>wq1</td><td>wq1</td><td>Agent/wz201</td><td>add</td>")
                && page.contains("<td>wq2</td><td>wq2</td><td>Agent/wz202</td><td>add</td>"), page);

        // From a queue_log the agent has no name, so its code is shown as the name, with QueueLog
        // as source.
        page = new TestApp.Browser().get("ConfWizardInAutoMode.do?user=admin&pass=admin&stype=qlog&qlog=" + qlog).body();
        assertTrue(page.contains("<td>Agent/301</td><td>Agent/301</td><td>QueueLog</td><td>add</td><td>add</td>")
                && page.contains("<td>lq2</td><td>lq2</td><td>Agent/302</td><td>add</td>"), page);
        // A wrong password proposes nothing.
        page = new TestApp.Browser().get("ConfWizardInAutoMode.do?user=admin&pass=wrong&stype=qlog&qlog=" + qlog).body();
        assertTrue(!page.contains("Agent/301"), page);
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.execute("DELETE FROM agenti_noti WHERE nome_agente = 'Agent/wz201'");
        }
    }

    @Test
    void confirmedItAddsAgentsUsersQueueAndMembers() throws Exception {
        // n is "c" plus up to six digits, so each run gets its own agents and queue.
        String n = "c" + System.nanoTime() % 1000000;
        Path d = Files.createTempDirectory("confwiz");
        // The second agent has an empty password field.
        String agents = write(d.resolve("agents.conf"), "[agents]\nagent => " + n + "1,4455,Carl Moss\nagent => " + n + "2,,Dana Roe\n");
        String users = write(d.resolve("users.conf"), "[general]\n");
        String queues = write(d.resolve("queues.conf"), "[general]\n[q" + n + "]\nmember => Agent/" + n + "1,0\nmember => Agent/"
                + n + "2,1\n");
        String wizard = "ConfWizardInAutoMode.do?user=admin&pass=admin&stype=file&agents=" + agents + "&users=" + users + "&queues=" + queues;
        TestApp.Browser b = new TestApp.Browser();
        String page = b.get(wizard).body();
        assertTrue(page.contains("<td>Agent/" + n + "1</td><td>Carl Moss</td><td></td><td>add</td><td>add</td>"), page);

        // Confirm uses browser b, whose session holds the proposal just shown; the rows now read
        // update.
        page = b.post("ConfWizardConfirm.do").body();
        assertTrue(page.contains("The agents, their users and the queues were added and updated.")
                && page.contains("<td>Agent/" + n + "2</td><td>Dana Roe</td><td></td><td>update</td><td>update</td>"), page);
        assertEquals("Agent/" + n + "1|Carl Moss|Agent/" + n + "2|Dana Roe", rows("SELECT nome_agente, descr_agente FROM agenti_noti"
                + " WHERE nome_agente LIKE 'Agent/" + n + "%' ORDER BY nome_agente"));
        assertEquals("Agent/" + n + "1|Carl Moss|AGENTS|Agent/" + n + "2|Dana Roe|AGENTS", rows("SELECT login, real_name, nome_classe"
                + " FROM arch_users JOIN arch_classes ON classe = id_classe WHERE login LIKE 'Agent/" + n + "%' ORDER BY login"));
        // The member with penalty 0 goes to agenti_membri and the one with penalty 1 to
        // agenti_spilloff_1.
        assertEquals("Agent/" + n + "1|Agent/" + n + "2", rows("SELECT agenti_membri, agenti_spilloff_1 FROM code_possibili"
                + " WHERE composizione_coda = 'q" + n + "'"));
        assertTrue(new TestApp.Browser().post("qm_start2.do", "AUTH_logon", "Agent/" + n + "1", "AUTH_password", "4455").body()
                .contains("class=\"welcome\""));
        // With no password in agents.conf, the user logs on with its agent number: for n = "c123",
        // Agent/c1232 uses "c1232".
        assertTrue(new TestApp.Browser().post("qm_start2.do", "AUTH_logon", "Agent/" + n + "2", "AUTH_password", n + "2").body()
                .contains("class=\"welcome\""));

        page = new TestApp.Browser().get(wizard).body();
        // Everything now exists, so a new run proposes no add.
        assertTrue(page.contains("<td>Agent/" + n + "1</td>") && !page.contains("<td>add</td>"), page);
    }

    @Test
    void aFileThatCantBeReadProposesNothingAndSaysSo() throws Exception {
        Path d = Files.createTempDirectory("confwiz");
        String queues = write(d.resolve("queues.conf"), "[general]\n[wq9]\nmember => Agent/wz209,0\n");
        String users = write(d.resolve("users.conf"), "[general]\n");
        TestApp.Browser b = new TestApp.Browser();
        // Only queues.conf and users.conf were written, so agent.conf can't be read; the page
        // proposes nothing, not even wq9, and offers no confirm link.
        String page = b.get("ConfWizardInAutoMode.do?user=admin&pass=admin&stype=file&agents=" + d.resolve("agent.conf")
                + "&users=" + users + "&queues=" + queues).body();
        assertTrue(page.contains("A file of the sources could not be read, so nothing is proposed:")
                && page.contains("<td>file</td><td>Cannot read the file " + d.resolve("agent.conf") + "</td>")
                && !page.contains("wq9") && !page.contains("ConfWizardConfirm.do"), page);
        // With nothing proposed in the session, confirm has nothing to apply.
        assertTrue(b.post("ConfWizardConfirm.do").body().contains("There is nothing to confirm"));
        page = b.get("ConfWizardInAutoMode.do?user=admin&pass=admin&stype=qlog&qlog=" + d.resolve("queue_logx")).body();
        assertTrue(page.contains("A file of the sources could not be read, so nothing is proposed:")
                && page.contains("Cannot read the queue_log " + d.resolve("queue_logx")), page);
    }

    static String rows(String sql) throws Exception {
        return it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows(sql);
    }

    static String write(Path p, String text) throws Exception {
        // The path is returned as text so it can go straight into the wizard's query string.
        Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
        return p.toString();
    }
}
