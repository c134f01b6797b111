/*
 * Checks the list of blocks a user may see. AvailableQmReports is filled, for a user's keys, with
 * the built-in blocks plus custom blocks read from the database, and is then asked whether a data
 * object and method pair exists. The test also checks that a custom block's chart types depend on
 * the same key, the filter a grouping builds from a method name, and which data objects count as
 * usable in reports.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The catalogue of blocks: what a user's keys let them see, custom blocks and their charts, the
 * groupings of the built-in blocks.
 */
class ReportListTest {

    /**
     * A user whose keys are the sixth argument; the other fields are fixed values.
     */
    static LUser user(String keys) {
        return new LUser("1", "u", "", "", "3", keys, "", "0");
    }

    static boolean has(AvailableQmReports a, String doName, String method) {
        // A block counts as available when the report found for the data object and method pair
        // exists.
        return a.getReport(DoMethodTuple.factory(doName, method)).exists();
    }

    @Test
    void usersSeeTheBlocksTheirKeysAllowCustomOnesIncluded() throws Exception {
        TestApp.base();
        // nanoTime gives this run's block its own id.
        String block = "blk" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO custom_blocks (block_id, title, security_key,"
                    + " graph_provider, graph_params) VALUES (?, ?, 'KEYB', 'REACT', 'c1 pie,line')")) {
                ps.setString(1, block);
                ps.setString(2, block);
                ps.executeUpdate();
            }
            // Cleared so that the new row is read when the list is filled.
            ReportList.invalidateCustomBlkCache();
            AvailableQmReports a = new AvailableQmReports();
            a.initWithCustomDataBlocks(c, user("USER"));
            // The data object name matches in lower case, but the method must match exactly, as
            // the next line shows.
            assertTrue(has(a, "okdo", "DnisOk"));
            assertFalse(has(a, "OkDO", "dnisok"));
            assertFalse(has(a, "DetailsDO", "ButtonExportCalls")); // needs BATCH_ADD
            // The custom block needs KEYB, which this user lacks.
            assertFalse(has(a, ReportList.CUSTOM_BLK_DO, block));

            // The same object, filled again for a user who holds KEYB.
            a.initWithCustomDataBlocks(c, user("USER KEYB"));
            assertTrue(has(a, ReportList.CUSTOM_BLK_DO, block));
            DataBlockView v = DataBlockView.build("t0", ReportList.CUSTOM_BLK_DO, block, "", "", "", "");
            assertEquals(Arrays.asList(ReactGraphType.PIE, ReactGraphType.LINE),
                    ReactGraphRecipe.buildFromDataBlockView(v, c, user("USER KEYB")).chartTypes);
            assertTrue(ReactGraphRecipe.buildFromDataBlockView(v, c, user("USER")).chartTypes.isEmpty());
        }
        // The grouping of KoDO.DnisKo turns 800 into an anchored match on the dnis filter.
        assertEquals("(and (CODA_F_dnis ^800$))",
                GroupingRecipe.buildFromMethodName("KoDO.DnisKo").getFilterStringForParameters("800", ""));
        // Custom blocks may be placed in reports; GroupingsDO may not.
        assertTrue(ReportList.REPORTS_DO.contains(ReportList.CUSTOM_BLK_DO));
        assertFalse(ReportList.REPORTS_DO.contains("GroupingsDO"));
    }
}
