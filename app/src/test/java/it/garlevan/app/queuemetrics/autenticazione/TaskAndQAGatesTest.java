/*
 * Creates users and tasks straight in the database, then follows the redirect through the logon
 * page with a separate browser session for each role. assertToLogon expects a 302 to qm_start.do
 * that carries AUTH_redirectTo and AUTH_redirectSig. throughLogon uses that path to log on as
 * admin and return the page it was sent back to. The grading hash comes from UrlSignature.sign
 * over the call id, form id, start date and queue, joined by newlines.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Task and QA-grading links (checkIfLogonNeededForTasks, checkIfLogonNeededForQAGrade) send a
 * visitor through the logon form and back; users without TASKS / QA_TRACK, or not among a task's
 * addressees, are sent to the logon page; a forged grading link is refused.
 */
class TaskAndQAGatesTest {

    @Test
    void taskLinkNeedsTasksAndAnAddressee() throws Exception {
        String agent = TestUsers.create("tasker", "pw", TestUsers.AGENTS);
        // Both users are agents with the same prefix, made unique by nanoTime. Only the second one
        // gets TASKS, below.
        String tasker = TestUsers.create("tasker", "pw", TestUsers.AGENTS);
        sql("UPDATE arch_users SET chiavi_utente = 'TASKS' WHERE login = '" + tasker + "'");
        // task(0, 0) names no user or class and is opened by admin below. task(1, 0) is addressed
        // to user 1, and the third is addressed to the agents' class.
        int forAll = task(0, 0);
        int forAdmin = task(1, 0);
        int forAgentsClass = task(1, TestUsers.AGENTS);

        String url = "qm_task_detail_view.do?TASK_tskid=" + forAll;
        assertTrue(throughLogon(url).contains("<span class=\"task-id\">" + forAll + "</span>"));

        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, agent, "pw"));
        // The agent lacks TASKS and is sent to the logon page even though the session is logged
        // on.
        assertToLogon(b.get(url));

        b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, tasker, "pw"));
        // The tasker is neither user 1 nor named in the task, so admin's task is refused.
        assertToLogon(b.get("qm_task_detail_view.do?TASK_tskid=" + forAdmin));
        // The tasker belongs to the agents' class, so the class-addressed task opens.
        assertEquals(200, b.get("qm_task_detail_view.do?TASK_tskid=" + forAgentsClass).statusCode());
        // An id 4242 above the newest task is expected not to exist, and the page shows an error
        // message instead of redirecting.
        assertTrue(b.get("qm_task_detail_view.do?TASK_tskid=" + (forAgentsClass + 4242)).body()
                .contains("Specified task ID not valid"));
    }

    @Test
    void gradingLinkNeedsItsHashAndQaTrack() throws Exception {
        String call = "qagate" + System.nanoTime();
        // The query string ends with "QAE_ID=" so that a hash or a forged value can be appended
        // directly.
        String q = "QAE_astclid=" + call + "&QAE_queue=q1&QAE_formId=3&QAE_CallStartDate=2024-01-02.10:00:00&QAE_ID=";
        // The signed text lists call, form id, start date and queue in that order, which differs
        // from the parameter order in the link.
        String hash = UrlSignature.sign(call + "\n3\n2024-01-02.10:00:00\nq1");
        assertTrue(throughLogon("qm_qa_gradecall.do?" + q + hash).contains("\"qagrade-call\">" + call + "<"));

        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, "admin", "admin"));
        // Putting a "1" in front of the valid hash changes it, and the link is refused.
        assertTrue(b.get("qm_qa_gradecall.do?" + q + "1" + hash).body().contains("This grading link is not valid."));
        // A plain concatenation of the four fields' String.hashCode values, computed without the
        // server's key, is refused as well.
        String unkeyed = "" + call.hashCode() + "3".hashCode() + "2024-01-02.10:00:00".hashCode() + "q1".hashCode();
        assertTrue(b.get("qm_qa_gradecall.do?" + q + unkeyed).body().contains("This grading link is not valid."));

        b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, TestUsers.create("qagate", "pw", TestUsers.AGENTS), "pw"));
        // A logged-on agent without QA_TRACK is sent to the logon page.
        assertToLogon(b.get("qm_qa_gradecall.do?" + q + hash));
    }

    @Test
    void memoLinkOpensItsMemoAfterLogon() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        // The memo id is the whole query string and survives the round trip through the logon.
        assertTrue(b.get("qm_memo_load.do?4242").body().contains("name=\"AUTH_password\""));
        HttpResponse<String> r = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        String back = r.headers().firstValue("Location").orElse("");
        assertTrue(back.endsWith("/qm/qm_memo_load.do?4242"), back);
        assertTrue(b.get(back.substring(back.indexOf("/qm/") + 4)).body().contains("\"externalMemoId\" : \"4242\""));
    }

    /** A visitor asks for the page, logs on as admin and is sent back to it; the page. */
    private static String throughLogon(String url) throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        // The link is followed from a fresh session, so the logon is required.
        String logon = assertToLogon(b.get(url));
        assertTrue(b.get(logon).body().contains("name=\"AUTH_password\""));
        HttpResponse<String> r = b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        assertEquals(302, r.statusCode());
        String back = r.headers().firstValue("Location").orElse("");
        // Adding 4 skips "/qm/", which gives a path relative to the test browser's base.
        return b.get(back.substring(back.indexOf("/qm/") + 4)).body();
    }

    /** The reply is the redirect to the logon page with a signed link back; its path. */
    private static String assertToLogon(HttpResponse<String> r) {
        assertEquals(302, r.statusCode());
        String to = r.headers().firstValue("Location").orElse("");
        assertTrue(to.contains("/qm/qm_start.do?AUTH_redirectTo=") && to.contains("&AUTH_redirectSig="), to);
        // The same cut as in throughLogon returns the logon page's path with its signed
        // parameters.
        return to.substring(to.indexOf("/qm/") + 4);
    }

    /** A new task sent by admin (user 1) to the user and class; its id. */
    private static int task(int toUser, int toClass) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO qm_tasks (task_type, to_user, to_class, title,"
                     + " sys_user_creazione, sys_dt_creazione) VALUES (100, ?, ?, 'j2', 1, NOW())", Statement.RETURN_GENERATED_KEYS)) {
            ps.setInt(1, toUser);
            ps.setInt(2, toClass);
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            // The insert adds one row, so the first generated key is its id.
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void sql(String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }
}
