/*
 * Step with no schema change: doUpdate sets boHasRun and a SKIPPED "Nothing to do" description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 66 to 67. Nothing to change.
 */
public class Ver160823_b3142 extends BasicUpdater {

    /**
     * Ver151008_b3035 ends at 66.
     */
    public int getUpdatesOn() {
        return 66;
    }

    public int getDbVersionAfter() {
        // Shown in column 2 of DBTEST_upd_suite.
        return 67;
    }

    public String getDbVersionNameAfterUpdate() { return "160823"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
