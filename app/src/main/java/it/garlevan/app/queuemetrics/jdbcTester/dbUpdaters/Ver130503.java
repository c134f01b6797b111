/*
 * Step that leaves the schema as it is: doUpdate records a SKIPPED outcome and flags itself as
 * run.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 46 to 47. Nothing to change.
 */
public class Ver130503 extends BasicUpdater {

    public int getUpdatesOn() {
        return 46;
    }

    /**
     * Ver130806_IMM22_1 continues from 47.
     */
    public int getDbVersionAfter() {
        return 47;
    }

    public String getDbVersionNameAfterUpdate() { return "130503"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
