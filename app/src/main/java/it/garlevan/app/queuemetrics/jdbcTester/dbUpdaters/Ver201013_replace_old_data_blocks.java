/*
 * Empty step from 80 to 81: doUpdate flags the run and reports Nothing to do as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 80 to 81. Nothing to change.
 */
public class Ver201013_replace_old_data_blocks extends BasicUpdater {

    public int getUpdatesOn() {
        return 80;
    }

    /**
     * 81 matches getUpdatesOn of Ver201016_upgrade_saved_reports.
     */
    public int getDbVersionAfter() {
        return 81;
    }

    public String getDbVersionNameAfterUpdate() { return "201013"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
