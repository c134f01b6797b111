/*
 * Schema left untouched: doUpdate only flags the step as run and files a SKIPPED "Nothing to do"
 * description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 56 to 57. Nothing to change.
 */
public class Ver141001_I24_2 extends BasicUpdater {

    /**
     * Ver141001_I24_1 ends at 56.
     */
    public int getUpdatesOn() {
        return 56;
    }

    public int getDbVersionAfter() {
        // Ver141001_I24_3 starts at 57.
        return 57;
    }

    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
