/*
 * Skipped update step; doUpdate sets boHasRun and reports Nothing to do as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 29 to 30. Nothing to change.
 */
public class Ver161S9 extends BasicUpdater {

    public int getUpdatesOn() {
        return 29;
    }

    /**
     * 30 is the getUpdatesOn value of Ver161S10, the next link.
     */
    public int getDbVersionAfter() {
        return 30;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
