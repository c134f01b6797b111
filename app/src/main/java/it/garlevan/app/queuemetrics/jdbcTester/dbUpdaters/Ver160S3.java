/*
 * No-op step; doUpdate only sets boHasRun and stores "Nothing to do" as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 12 to 13. Nothing to change.
 */
public class Ver160S3 extends BasicUpdater {

    /**
     * Follows Ver160S2, which ends at 12.
     */
    public int getUpdatesOn() {
        return 12;
    }

    /**
     * Ver160S4 begins at 13.
     */
    public int getDbVersionAfter() {
        return 13;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
