/*
 * A step that changes no schema: doUpdate sets boHasRun and records "Nothing to do" as a SKIPPED
 * outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 41 to 42. Nothing to change.
 */
public class Ver120901 extends BasicUpdater {

    /**
     * Equals the 41 that Ver120322 reports as its version after.
     */
    public int getUpdatesOn() {
        return 41;
    }

    public int getDbVersionAfter() {
        return 42;
    }

    public String getDbVersionNameAfterUpdate() { return "120901"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
