/*
 * Step without schema work; doUpdate marks itself run and files "Nothing to do" as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 4 to 5. Nothing to change.
 */
public class Ver144 extends BasicUpdater {

    /**
     * Ver143b4 ends at 4.
     */
    public int getUpdatesOn() {
        return 4;
    }

    /**
     * Ver145 starts at 5.
     */
    public int getDbVersionAfter() {
        return 5;
    }

    public String getDbVersionNameAfterUpdate() { return "1.4.4"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
