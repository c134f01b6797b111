/*
 * Placeholder step: doUpdate sets boHasRun and marks the result SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 21 to 22. Nothing to change.
 */
public class Ver161S1 extends BasicUpdater {

    public int getUpdatesOn() {
        return 21;
    }

    public int getDbVersionAfter() {
        return 22;
    }

    /**
     * Ver161S1 through Ver161S11 all return 1.6.1, so only the integer versions tell these steps
     * apart.
     */
    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
