/*
 * Skipped step: doUpdate calls no schema helper, it only sets boHasRun and a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 79 to 80. Nothing to change.
 */
public class Ver200408_links extends BasicUpdater {

    public int getUpdatesOn() {
        return 79;
    }

    /**
     * 80 is where Ver201013_replace_old_data_blocks begins.
     */
    public int getDbVersionAfter() {
        return 80;
    }

    public String getDbVersionNameAfterUpdate() { return "200408"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
