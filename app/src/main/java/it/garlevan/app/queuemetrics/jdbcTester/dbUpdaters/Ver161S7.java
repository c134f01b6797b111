/*
 * No schema change here; doUpdate only records run state and a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 27 to 28. Nothing to change.
 */
public class Ver161S7 extends BasicUpdater {

    public int getUpdatesOn() {
        return 27;
    }

    /**
     * 28 feeds Ver161S8, which starts from 28.
     */
    public int getDbVersionAfter() {
        return 28;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
