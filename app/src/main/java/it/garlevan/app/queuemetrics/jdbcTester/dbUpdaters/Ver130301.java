/*
 * Step with no schema work; doUpdate issues no SQL of its own and reports a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 42 to 43. Nothing to change.
 */
public class Ver130301 extends BasicUpdater {

    /**
     * Follows Ver120901, which ends at 42.
     */
    public int getUpdatesOn() {
        return 42;
    }

    public int getDbVersionAfter() {
        return 43;
    }

    public String getDbVersionNameAfterUpdate() { return "130301"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
