/*
 * Empty step: doUpdate alters no table, sets boHasRun and records a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 1 to 2. Nothing to change.
 */
public class Ver140b1 extends BasicUpdater {

    public int getUpdatesOn() {
        return 1;
    }

    public int getDbVersionAfter() {
        // Ver140b2 continues from 2, the version this step leaves.
        return 2;
    }

    public String getDbVersionNameAfterUpdate() { return "1.4.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
