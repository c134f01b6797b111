/*
 * Checks the AMI diagnostic pages against the AmiServer that PbxStandIn starts once for the class
 * and releases after it. One test chooses a manager from the properties and runs the query first
 * with the right password, then a wrong one. It checks both the HTML and the actions the server
 * received. The other test seeds fb_actions and reads the web-loader queue as admin and as an
 * agent.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import static it.garlevan.app.queuemetrics.PbxStandIn.Q1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.PbxStandIn;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.stubs.ami.AmiServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The AMI diagnostics against the PBX stand-in: the manager addresses
 * of the properties, a query of the PBX's queues, agents and dialplan with the check of the
 * dialplan extensions the properties name, a refused logon; the web-loader action queue.
 */
class AmiDiagnosticsTest {

    /**
     * Shared by both tests; its port is the one the choose page must offer and the run page is
     * posted to.
     */
    static AmiServer ami;

    @BeforeAll
    static void pbx() throws Exception {
        ami = PbxStandIn.use();
    }

    @AfterAll
    static void done() throws Exception {
        PbxStandIn.release();
    }

    @Test
    void chooseAndQueryThePbx() throws Exception {
        TestApp.Browser b = PbxStandIn.admin();
        String page = b.get("dbtest_ami_choose.do").body();
        assertTrue(page.contains("<td>callfile.dir</td>") && page.contains("select('qm','qmsecret','127.0.0.1','" + ami.getPort() + "')")
                && page.contains(">ASTERISK<"), page);

        // With the right credentials the page must report the dialog as OK, find
        // callfile.addmember, show no ERR row, list queue Q1 and include the pause extension read
        // from the dialplan.
        page = b.post("dbtest_ami_run.do", "DBTEST_ami_login", "qm", "DBTEST_ami_pass", "qmsecret", "DBTEST_ami_srv", "127.0.0.1",
                "DBTEST_ami_port", "" + ami.getPort()).body();
        assertTrue(page.contains("<td>OK</td><td>Asterisk dialog was OK</td>") && page.contains("callfile.addmember is OK")
                && !page.contains("<td>ERR</td>") && page.contains("<td>Q: " + Q1 + "</td>") && page.contains("exten=pause,1,"), page);
        // The action names the server logged show the page asked for queue status, agents and
        // configuration and then logged off.
        List<String> got = ami.getActions().stream().map(a -> a.name).collect(Collectors.toList());
        assertTrue(got.containsAll(List.of("QueueStatus", "Agents", "GetConfig", "Logoff")), "" + got);

        // Only a wrong password is posted; the page must report a failed AMI query carrying the
        // Auth error.
        page = b.post("dbtest_ami_run.do", "DBTEST_ami_pass", "wrong").body();
        assertTrue(page.contains("<td>ERR</td><td>Problem: AMI query failed<hr>") && page.contains("Auth error"), page);
    }

    @Test
    void webLoaderActionQueue() throws Exception {
        // A waiting pause action for agent/231 on Q1, whose creating user 1 the page must show as
        // admin.
        PbxStandIn.sql("INSERT INTO fb_actions (serverid, operation, agent, queue, status, sys_dt_creazione, sys_user_creazione)"
                + " VALUES ('s1', 'pause', 'agent/231', ?, 'wait', NOW(), 1)", Q1);
        String page = PbxStandIn.admin().get("dbtest_ami_queue.do").body();
        assertTrue(page.contains("<td>s1</td><td>pause</td><td></td><td>agent/231</td><td>" + Q1 + "</td><td>WAIT. </td>")
                && page.contains("<td>admin</td>"), page);
        // An agent session is refused the same page with 403.
        assertEquals(403, PbxStandIn.agent("231").get("dbtest_ami_queue.do").statusCode());
    }
}
