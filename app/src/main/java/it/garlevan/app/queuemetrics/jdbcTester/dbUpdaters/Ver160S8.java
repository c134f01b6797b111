/*
 * No-op schema step: doUpdate only sets boHasRun and files a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 17 to 18. Nothing to change.
 */
public class Ver160S8 extends BasicUpdater {

    public int getUpdatesOn() {
        return 17;
    }

    /**
     * 18 is where Ver160S9 starts, which chains the two steps.
     */
    public int getDbVersionAfter() {
        return 18;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
