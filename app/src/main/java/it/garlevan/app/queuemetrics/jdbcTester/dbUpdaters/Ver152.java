/*
 * No schema work in this step; doUpdate flags itself run and files a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 8 to 9. Nothing to change.
 */
public class Ver152 extends BasicUpdater {

    /**
     * Ver151 ends at 8.
     */
    public int getUpdatesOn() {
        return 8;
    }

    /**
     * Ver153b1 begins at 9.
     */
    public int getDbVersionAfter() {
        return 9;
    }

    public String getDbVersionNameAfterUpdate() { return "1.5.2"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
