/*
 * Step with nothing to apply, reported through setUpdateDescription as SKIPPED after boHasRun is
 * set.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 82 to 83. Nothing to change.
 */
public class Ver201029_upgrade_export_jobs extends BasicUpdater {

    public int getUpdatesOn() {
        return 82;
    }

    /**
     * 83 links to Ver201119_larger_wallboards_4956, which starts there.
     */
    public int getDbVersionAfter() {
        return 83;
    }

    public String getDbVersionNameAfterUpdate() { return "201029"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
