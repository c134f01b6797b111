/*
 * Schema step with nothing to run; doUpdate just marks itself run and SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 23 to 24. Nothing to change.
 */
public class Ver161S3 extends BasicUpdater {

    public int getUpdatesOn() {
        return 23;
    }

    /**
     * 24 equals the getUpdatesOn of Ver161S4, so the steps chain.
     */
    public int getDbVersionAfter() {
        return 24;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
