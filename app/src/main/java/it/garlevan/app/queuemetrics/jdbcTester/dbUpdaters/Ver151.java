/*
 * Step that alters no table: doUpdate sets boHasRun and reports "Nothing to do" as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 7 to 8. Nothing to change.
 */
public class Ver151 extends BasicUpdater {

    /**
     * Ver150 leaves the schema at 7.
     */
    public int getUpdatesOn() {
        return 7;
    }

    /**
     * Ver152 starts at 8.
     */
    public int getDbVersionAfter() {
        return 8;
    }

    public String getDbVersionNameAfterUpdate() { return "1.5.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
