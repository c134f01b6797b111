/*
 * No-op link in the version chain: doUpdate records a SKIPPED outcome and sets boHasRun.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 22 to 23. Nothing to change.
 */
public class Ver161S2 extends BasicUpdater {

    public int getUpdatesOn() {
        return 22;
    }

    /**
     * 23 hands off to Ver161S3, whose getUpdatesOn returns 23.
     */
    public int getDbVersionAfter() {
        return 23;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
