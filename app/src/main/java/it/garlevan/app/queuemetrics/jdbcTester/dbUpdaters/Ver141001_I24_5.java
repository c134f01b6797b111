/*
 * doUpdate performs no schema change; it sets boHasRun and a SKIPPED "Nothing to do" description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 59 to 60. Nothing to change.
 */
public class Ver141001_I24_5 extends BasicUpdater {

    /**
     * Equals the version Ver141001_I24_4 leaves, 59.
     */
    public int getUpdatesOn() {
        return 59;
    }

    /**
     * Ver141001_I24_6 starts at 60.
     */
    public int getDbVersionAfter() {
        return 60;
    }

    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
