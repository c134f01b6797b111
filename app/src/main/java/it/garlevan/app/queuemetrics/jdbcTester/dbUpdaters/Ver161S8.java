/*
 * Step that skips: boHasRun goes true and the description is marked SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 28 to 29. Nothing to change.
 */
public class Ver161S8 extends BasicUpdater {

    public int getUpdatesOn() {
        return 28;
    }

    /**
     * 29 links to Ver161S9, whose getUpdatesOn returns 29.
     */
    public int getDbVersionAfter() {
        return 29;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
