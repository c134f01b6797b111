/*
 * A no-op step whose doUpdate runs no SQL and records a SKIPPED outcome after setting boHasRun.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 57 to 58. Nothing to change.
 */
public class Ver141001_I24_3 extends BasicUpdater {

    /**
     * Picks up from Ver141001_I24_2, which ends at 57.
     */
    public int getUpdatesOn() {
        return 57;
    }

    public int getDbVersionAfter() {
        return 58;
    }

    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
