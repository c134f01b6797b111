/*
 * Drives the diagnostics pages through TestApp.Browser and checks their HTML, seeding the shared
 * database directly over JDBC with the sql helper. The first test logs on as admin and writes
 * queue_log rows under a partition name unique to the run, so no other data can match. It then
 * reads those rows back through the inspector, its search, the table-size page and the
 * configuration page. The second test stores default.viewTechInfo=false and expects the update
 * page to answer 500, then removes the property in a finally block. PropsCache is reset after each
 * property write because the pages read properties through that cache.
 */
package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The diagnostics pages need a logged-on user; the inspector shows the queue_log rows of the
 * chosen partition (and of the search text), the table-size page the tables, the configuration
 * page the stored properties; default.viewTechInfo=false closes them (and the update verb).
 */
class DiagnosticsPagesTest {

    @Test
    void inspectorTableSizesAndConfiguration() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        // Before logon the inspector answers with the logon form, recognised here by its password
        // field.
        assertTrue(b.get("dbtest_inspector.do").body().contains("name=\"AUTH_password\""));
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");

        // The nanosecond counter keeps the partition distinct between runs; e.g. a counter of
        // 12345678901 gives 345678901 after the modulo, so part is "D345678901".
        String part = "D" + (System.nanoTime() % 1000000000L);
        long now = System.currentTimeMillis() / 1000;
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES (?, ?, ?, 'q1', 'Agent/1', 'CONNECT')",
                part, now - 60, part + "-c1");
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES (?, ?, ?, 'q2', 'Agent/2', 'PAUSE')",
                part, now - 30, part + "-c2");
        // This row goes to part + "x", a partition sharing the prefix, so it must be neither
        // counted nor found for part.
        sql("INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb) VALUES (?, ?, ?, 'q1', 'Agent/1', 'CONNECT')",
                part + "x", now, part + "-other");

        // The partition list shows each partition with its row count, 2 here because only c1 and
        // c2 are under part.
        assertTrue(b.get("dbtest_inspector.do").body().contains("<td>" + part + "</td><td>2</td>"));
        // An empty search text must return both rows of part and nothing from the sibling
        // partition.
        String body = b.post("dbtest_inspector_search.do", "DBTEST_qry_part", part, "DBTEST_qry_mode", "L", "DBTEST_qry_query", "").body();
        assertTrue(body.contains(part + "-c1") && body.contains(part + "-c2"), body);
        assertFalse(body.contains(part + "-other"), body);
        // The text q2 matches only the c2 row, whose queue is q2, so c1 must drop out.
        body = b.post("dbtest_inspector_search.do", "DBTEST_qry_part", part, "DBTEST_qry_mode", "L", "DBTEST_qry_query", "q2").body();
        assertTrue(body.contains(part + "-c2") && !body.contains(part + "-c1"), body);

        body = b.get("dbtest_table_size.do").body();
        assertTrue(body.contains("<td>queue_log</td>") && body.contains("<td>arch_users</td>"), body);

        // The partition prefix keeps the property name from clashing with stored ones; resetting
        // the cache makes the configuration page see it.
        sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, 'shown', 1)", part + ".prop");
        PropsCache.getInstance().reset();
        assertTrue(b.get("dbtest_viewconfig.do").body().contains("<td>" + part + ".prop</td><td>shown</td>"));
    }

    @Test
    void viewTechInfoFalseClosesThePages() throws Exception {
        String name = "default.viewTechInfo";
        try {
            sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, 'false', 1)", name);
            PropsCache.getInstance().reset();
            // A fresh browser is used; the 500 status and a body naming viewTechInfo show the page
            // is closed by the property.
            HttpResponse<String> r = new TestApp.Browser().get("dbtest_update.do");
            assertEquals(500, r.statusCode());
            assertTrue(r.body().contains("viewTechInfo"), r.body());
        } finally {
            // Deleting the row and resetting the cache restore the default even when an assertion
            // above fails.
            sql("DELETE FROM arch_properties WHERE prop_name = ?", name);
            PropsCache.getInstance().reset();
        }
    }

    /**
     * Each call opens and closes its own connection, so with JDBC's default auto-commit every
     * write is visible to the next page request.
     */
    private static void sql(String sql, Object... params) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1, hence i + 1.
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }
}
