/*
 * doUpdate changes no table; it marks this step run and stores "Nothing to do" with the SKIPPED
 * status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 44 to 45. Nothing to change.
 */
public class Ver130501 extends BasicUpdater {

    public int getUpdatesOn() {
        return 44;
    }

    /**
     * Version 45 is where Ver130502 starts.
     */
    public int getDbVersionAfter() {
        return 45;
    }

    public String getDbVersionNameAfterUpdate() { return "130501"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
