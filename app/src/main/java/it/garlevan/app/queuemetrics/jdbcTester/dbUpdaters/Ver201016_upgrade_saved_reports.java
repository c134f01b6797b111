/*
 * No schema change; doUpdate sets boHasRun and records a SKIPPED result.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 81 to 82. Nothing to change.
 */
public class Ver201016_upgrade_saved_reports extends BasicUpdater {

    public int getUpdatesOn() {
        return 81;
    }

    /**
     * 82 is the start version of Ver201029_upgrade_export_jobs, the next step.
     */
    public int getDbVersionAfter() {
        return 82;
    }

    public String getDbVersionNameAfterUpdate() { return "201016"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
