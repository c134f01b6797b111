/*
 * Exercises saved queries over HTTP. Users are created straight in the database with a chosen key
 * list. Then saveQuery.do, qm_query_load.do, deleteQuery.do and the home page are called, and
 * regexes read the hidden SQUERY_id and SQUERY_optilock values back out of the HTML. An edit
 * reuses the lock value read from the edit form. Names carry System.nanoTime() so repeated runs on
 * one database do not collide.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A user saves the current query, opens it for editing (its recipe is back in the context)
 * and deletes it. A private query stays the owner's; one for all users opens for others who may
 * run reports. The home page lists the user's queries, and follows a rename and a delete.
 */
class SavedQueriesTest {

    /**
     * Creates a class-3 user, overwrites its chiavi_utente with the space-separated keys and logs
     * the browser on, failing at once if the logon does not reach the home page. Returns the
     * login.
     */
    static String userWithKeys(TestApp.Browser b, String keys) throws Exception {
        String login = TestUsers.create("sq", "pw", 3);
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("UPDATE arch_users SET chiavi_utente = ? WHERE login = ?")) {
            ps.setString(1, keys);
            ps.setString(2, login);
            ps.executeUpdate();
        }
        assertTrue(TestUsers.logsOn(b, login, "pw"));
        return login;
    }

    /** Saves a new query on queues q1 and q2; the id it got. */
    static String save(TestApp.Browser b, String name, String forAll) throws Exception {
        // An empty id and an empty lock ask for a new row. The queues are one pipe-separated
        // value.
        HttpResponse<String> r = b.post("saveQuery.do", "SQUERY_id", "", "SQUERY_optilock", "", "SQUERY_name", name,
                "SQUERY_type", "rep", "SQUERY_secKeys", "", "SQUERY_forAllUsers", forAll, "SQUERY_keepdates", "0",
                "CODA_queuesIn", "q1|q2");
        Matcher m = Pattern.compile("name=\"SQUERY_id\" value=\"(\\d+)\"").matcher(r.body());
        // When no id field is found the whole body is returned, so a caller can search it for the
        // error message, as the empty-name check does.
        return m.find() ? m.group(1) : r.body();
    }

    @Test
    void queryIsSavedLoadedAndDeleted() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        userWithKeys(b, "SQUERY_ADD QUEUE_AN");
        assertTrue(save(b, "", "0").contains("Please give the query a name."));

        String name = "mine" + System.nanoTime();
        String id = save(b, name, "0");
        // A second save with another name and other queues replaces what the session holds, so the
        // load below must bring q1|q2 back from the stored query.
        b.post("saveQuery.do", "SQUERY_id", "", "SQUERY_name", "second", "CODA_queuesIn", "other");
        // The "e" before the id opens the query for editing, which fills the form with its id,
        // name and lock.
        HttpResponse<String> r = b.get("qm_query_load.do?e" + id);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("name=\"CODA_queuesIn\" value=\"q1|q2\""), r.body());
        assertTrue(r.body().contains("name=\"SQUERY_name\" value=\"" + name + "\""), r.body());
        assertTrue(r.body().contains("name=\"SQUERY_id\" value=\"" + id + "\""), r.body());

        assertEquals(200, b.get("deleteQuery.do?" + id).statusCode());
        // Once deleted, the id can no longer be loaded and the server answers 500.
        assertEquals(500, b.get("qm_query_load.do?e" + id).statusCode());
    }

    @Test
    void privateQueriesStayTheOwnersAndSharedOnesNeedQueueAnalysis() throws Exception {
        TestApp.Browser owner = new TestApp.Browser();
        userWithKeys(owner, "SQUERY_ADD SQUERY_FORALL QUEUE_AN");
        String mine = save(owner, "private" + System.nanoTime(), "0");
        // "0" keeps a query private and "1" shares it; sharing needs the owner's SQUERY_FORALL
        // key.
        String shared = save(owner, "shared" + System.nanoTime(), "1");

        TestApp.Browser other = new TestApp.Browser();
        userWithKeys(other, "QUEUE_AN");
        assertEquals(500, other.get("qm_query_load.do?e" + mine).statusCode());
        HttpResponse<String> r = other.get("qm_query_load.do?e" + shared);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("name=\"CODA_queuesIn\" value=\"q1|q2\""), r.body());
        // The shared query opens for another user without its id field, so the form cannot save
        // over it.
        assertFalse(r.body().contains("name=\"SQUERY_id\" value=\"" + shared + "\""), r.body()); // may not edit it
        TestApp.Browser adder = new TestApp.Browser();
        userWithKeys(adder, "SQUERY_ADD QUEUE_AN");
        assertEquals(500, adder.get("deleteQuery.do?" + shared).statusCode()); // nor delete it
        // The lock is read from the owner's current form, so the adder's save below is refused for
        // lack of rights rather than for a stale lock.
        Matcher lock = Pattern.compile("name=\"SQUERY_optilock\" value=\"(\\d+)\"").matcher(owner.get("qm_query_load.do?e" + shared).body());
        assertTrue(lock.find());
        String taken = "taken" + System.nanoTime();
        assertEquals(500, adder.post("saveQuery.do", "SQUERY_id", shared, "SQUERY_optilock", lock.group(1), "SQUERY_name", taken,
                "SQUERY_type", "rep").statusCode());   // nor overwrite it
        // The shared query still has its old name after the refused overwrite.
        assertFalse(other.get("qm_query_load.do?e" + shared).body().contains(taken));

        TestApp.Browser noReports = new TestApp.Browser();
        userWithKeys(noReports, "REALTIME");
        // A user with only REALTIME has no right to run reports, so even the shared query is
        // refused.
        assertEquals(500, noReports.get("qm_query_load.do?e" + shared).statusCode());
    }

    @Test
    void homePageListsTheQueriesAndFollowsRenameAndDelete() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        String login = userWithKeys(b, "SQUERY_ADD QUEUE_AN");
        String name = "home" + System.nanoTime();
        String id = save(b, name, "0");
        TestApp.Browser again = new TestApp.Browser();
        // A new session logs on again, so the home page below is built after the query was saved.
        assertTrue(TestUsers.logsOn(again, login, "pw"));
        assertTrue(again.get("qm_start.do").body().contains("data-qid=\"" + id + "\" class=\"qm-query-link\" href=\"javascript:"
                + "startTransaction('qm_query_load','" + id + "')\">" + name + "</a>"));

        String edit = again.get("qm_query_load.do?e" + id).body();
        Matcher lock = Pattern.compile("name=\"SQUERY_optilock\" value=\"(\\d+)\"").matcher(edit);
        assertTrue(lock.find(), edit);
        again.post("saveQuery.do", "SQUERY_id", id, "SQUERY_optilock", lock.group(1), "SQUERY_name", "renamed" + name,
                "SQUERY_type", "rep", "CODA_queuesIn", "q1|q2");
        String home = again.get("qm_start.do").body();
        // Both checks include the > and </a> around the name, because "renamed" + name still
        // contains the old name as a suffix.
        assertTrue(home.contains(">renamed" + name + "</a>") && !home.contains(">" + name + "</a>"), home);
        again.get("deleteQuery.do?" + id);
        // After the delete the name must not appear anywhere on the home page.
        assertFalse(again.get("qm_start.do").body().contains(name));
    }
}
