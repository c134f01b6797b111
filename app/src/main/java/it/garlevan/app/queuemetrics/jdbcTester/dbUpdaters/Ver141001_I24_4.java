/*
 * Nothing is altered: doUpdate marks the step as run and reports "Nothing to do" under SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 58 to 59. Nothing to change.
 */
public class Ver141001_I24_4 extends BasicUpdater {

    /**
     * Ver141001_I24_3 ends at 58.
     */
    public int getUpdatesOn() {
        return 58;
    }

    /**
     * Ver141001_I24_5 begins at 59.
     */
    public int getDbVersionAfter() {
        return 59;
    }

    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
