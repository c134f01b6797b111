/*
 * Runs the call outcome pages and the location list against the live app as admin. Record ids and
 * lock values are read back out of the returned forms with field(), and locations and agents are
 * planted over JDBC with insert(). The outcome tests save with an empty status id to create a
 * record, and with the saved id and sys_optilock value to change it. Deleting takes two requests
 * to the delete page.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The legacy call outcome pages (qm_cfg_outcomes and siblings) and the location list
 * (qm_cfg_locations).
 */
class OutcomesAndLocationsPagesTest {

    @Test
    void outcomeIsCreatedChangedAndDeletedOnTheSecondPush() throws Exception {
        TestApp.Browser b = admin();
        String code = "OK" + System.nanoTime();
        b.get("qm_cfg_outcome_load.do?0");
        // An empty status id makes the save create a record; the page it returns carries the new
        // id and lock value used below.
        String body = b.post("qm_cfg_outcome_save.do", "TABCALL_STATUS_status_id", "", "TABCALL_STATUS_status_code", code,
                "TABCALL_STATUS_status_descr", "First", "TABCALL_STATUS_isSale", "1").body();
        String id = field(body, "TABCALL_STATUS_status_id");
        assertTrue(b.get("qm_cfg_outcomes.do").body().contains("<td>" + code + "</td><td>First</td><td></td><td>0</td><td>1</td>"));

        // saving the record again with its own code passes the duplicate check
        body = b.post("qm_cfg_outcome_save.do", "TABCALL_STATUS_status_id", id, "TABCALL_STATUS_status_code", code,
                "TABCALL_STATUS_status_descr", "Second", "TABCALL_STATUS_sys_optilock", field(body, "TABCALL_STATUS_sys_optilock")).body();
        // The second save sends back the sys_optilock value read from the first page, and the
        // returned form shows the new description.
        assertTrue(body.contains("value=\"Second\""), body);

        // The first delete request only asks for confirmation and the record stays listed; the
        // second deletes it, so that page no longer names the code.
        assertTrue(b.get("qm_cfg_outcome_delete.do?" + id).body().contains("push Delete one more time"));
        assertTrue(b.get("qm_cfg_outcomes.do").body().contains(code));
        assertFalse(b.get("qm_cfg_outcome_delete.do?" + id).body().contains(code));
    }

    @Test
    void missingFieldsAndDuplicateCodesAreRefused() throws Exception {
        TestApp.Browser b = admin();
        String code = "DUP" + System.nanoTime();
        // Creates the code that the third save below collides with.
        b.post("qm_cfg_outcome_save.do", "TABCALL_STATUS_status_id", "", "TABCALL_STATUS_status_code", code, "TABCALL_STATUS_status_descr", "d");
        // The '<' right after the message tells it apart from the description message, which
        // starts with the same words.
        assertTrue(save(b, "", "x").contains("Please enter a status code<"));
        assertTrue(save(b, code + "x", "").contains("Please enter a status code description"));
        assertTrue(save(b, code, "other").contains("You cannot have two entries with the same status codes"));
    }

    /**
     * Two locations, the first with two agents pointing at it by id, must list agent counts of 2
     * and 0.
     */
    @Test
    void locationsCountTheirAgents() throws Exception {
        TestApp.base();
        String loc = "LOC" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            int withAgents = insert(c, "INSERT INTO locations (loc_name, loc_description) VALUES (?, 'two')", loc + "a");
            insert(c, "INSERT INTO locations (loc_name, loc_description) VALUES (?, 'none')", loc + "b");
            for (String a : new String[]{"x", "y"}) {
                insert(c, "INSERT INTO agenti_noti (nome_agente, location) VALUES (?, " + withAgents + ")", "Agent/" + loc + a);
            }
        }
        String body = admin().get("qm_cfg_locations.do").body();
        assertTrue(body.contains("<td>" + loc + "a</td><td>two</td><td>2</td>") && body.contains("<td>" + loc + "b</td><td>none</td><td>0</td>"), body);
    }

    private static String save(TestApp.Browser b, String code, String descr) throws Exception {
        return b.post("qm_cfg_outcome_save.do", "TABCALL_STATUS_status_id", "", "TABCALL_STATUS_status_code", code,
                "TABCALL_STATUS_status_descr", descr).body();
    }

    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /**
     * Reads an input's value attribute from the page, failing the test with the page as message
     * when the field is missing.
     */
    private static String field(String body, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(body);
        assertTrue(m.find(), body);
        return m.group(1);
    }

    /**
     * Runs an insert with one string parameter and returns the generated key, which for locations
     * is the id the agents point to.
     */
    private static int insert(Connection c, String sql, String value) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, value);
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return rs.getInt(1);
        }
    }
}
