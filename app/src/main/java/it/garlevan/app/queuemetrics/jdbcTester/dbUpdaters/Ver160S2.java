/*
 * doUpdate leaves every table alone, flags the step run and records a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 11 to 12. Nothing to change.
 */
public class Ver160S2 extends BasicUpdater {

    /**
     * Ver160 ends at 11.
     */
    public int getUpdatesOn() {
        return 11;
    }

    /**
     * Ver160S3 starts at 12.
     */
    public int getDbVersionAfter() {
        return 12;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
