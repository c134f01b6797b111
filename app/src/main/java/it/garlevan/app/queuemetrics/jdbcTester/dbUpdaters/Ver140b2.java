/*
 * Step that changes no schema; doUpdate marks itself run and reports SKIPPED "Nothing to do".
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 2 to 3. Nothing to change.
 */
public class Ver140b2 extends BasicUpdater {

    public int getUpdatesOn() {
        return 2;
    }

    public int getDbVersionAfter() {
        return 3;
    }

    /**
     * Shares name 1.4.0 with Ver140b1, which covers 1 to 2.
     */
    public String getDbVersionNameAfterUpdate() { return "1.4.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
