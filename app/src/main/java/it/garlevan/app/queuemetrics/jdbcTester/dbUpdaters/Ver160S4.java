/*
 * Schema unchanged: doUpdate marks itself run and reports a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 13 to 14. Nothing to change.
 */
public class Ver160S4 extends BasicUpdater {

    /**
     * Ver160S3 leaves the schema at 13.
     */
    public int getUpdatesOn() {
        return 13;
    }

    /**
     * Ver160S5 starts at 14.
     */
    public int getDbVersionAfter() {
        return 14;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
