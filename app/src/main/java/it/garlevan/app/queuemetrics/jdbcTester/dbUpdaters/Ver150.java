/*
 * Schema left as is: doUpdate flags the step run and records a SKIPPED "Nothing to do".
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 6 to 7. Nothing to change.
 */
public class Ver150 extends BasicUpdater {

    public int getUpdatesOn() {
        return 6;
    }

    /**
     * Version 7 is where Ver151 begins.
     */
    public int getDbVersionAfter() {
        return 7;
    }

    public String getDbVersionNameAfterUpdate() { return "1.5.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
