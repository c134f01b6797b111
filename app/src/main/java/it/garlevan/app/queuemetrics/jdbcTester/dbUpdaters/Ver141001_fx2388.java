/*
 * Empty schema step; doUpdate sets boHasRun and stores "Nothing to do" as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 54 to 55. Nothing to change.
 */
public class Ver141001_fx2388 extends BasicUpdater {

    /**
     * Ver140604_fx2387 ends at 54.
     */
    public int getUpdatesOn() {
        return 54;
    }

    public int getDbVersionAfter() {
        return 55;
    }

    /**
     * Named 141001 like the I24 steps, yet its 54 to 55 comes before all of theirs.
     */
    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
