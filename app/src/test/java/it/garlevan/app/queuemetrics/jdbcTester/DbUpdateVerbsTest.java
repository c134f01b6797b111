package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The update verb, open to a visitor, on the database the chain has already built applies
 * no updater, lists every updater of the chain and leaves the version at the latest, also when
 * run again; the optimize verb reports every table.
 */
class DbUpdateVerbsTest {

    @Test
    void updateChangesNothingOnBuiltDatabaseAndOptimizeReportsEveryTable() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        for (int run = 0; run < 2; run++) {
            String body = b.get("dbtest_update.do").body();
            assertTrue(body.contains("<b id=\"dbversion\">" + dbUpdater.getMaximumUpdateVersion() + "</b>"), body);
            assertEquals(0, dataRows(body, "results"), body);
            assertEquals(dbUpdater.getUpdateSuite().size(), dataRows(body, "suite"));
        }
        String body = b.get("dbtest_optimize.do").body();
        for (String t : new dbUpdater().ALL_TABLES) {
            assertTrue(body.contains("<td>Optimizing table " + t + "</td><td>OK</td>"), t + "\n" + body);
        }
        assertTrue(body.contains("<td>Optimizing table qlog_opencalls</td><td>OK</td>"), body);
    }

    /** The rows of the page's table with that id, header left out. */
    static int dataRows(String body, String id) {
        String t = body.substring(body.indexOf("<table id=\"" + id + "\""));
        t = t.substring(0, t.indexOf("</table>"));
        return t.split("<tr>", -1).length - 2;
    }
}
