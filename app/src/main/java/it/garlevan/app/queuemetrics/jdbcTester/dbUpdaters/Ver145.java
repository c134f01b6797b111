/*
 * doUpdate issues no SQL of its own; it only sets boHasRun and a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 5 to 6. Nothing to change.
 */
public class Ver145 extends BasicUpdater {

    /**
     * Continues from Ver144, which ends at 5.
     */
    public int getUpdatesOn() {
        return 5;
    }

    public int getDbVersionAfter() {
        return 6;
    }

    public String getDbVersionNameAfterUpdate() { return "1.4.5"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
