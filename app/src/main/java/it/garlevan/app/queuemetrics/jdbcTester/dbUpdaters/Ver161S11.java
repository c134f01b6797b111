/*
 * Step with no schema work; doUpdate only flags the run and reports SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 31 to 32. Nothing to change.
 */
public class Ver161S11 extends BasicUpdater {

    public int getUpdatesOn() {
        return 31;
    }

    public int getDbVersionAfter() {
        return 32;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    /**
     * Setting boHasRun first means it reads true even if the call below throws.
     */
    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
