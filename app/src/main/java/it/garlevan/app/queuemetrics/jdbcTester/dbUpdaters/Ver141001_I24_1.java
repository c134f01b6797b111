/*
 * No DDL here: doUpdate sets boHasRun and stores "Nothing to do" as a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 55 to 56. Nothing to change.
 */
public class Ver141001_I24_1 extends BasicUpdater {

    /**
     * Ver141001_fx2388 leaves the schema at 55.
     */
    public int getUpdatesOn() {
        return 55;
    }

    public int getDbVersionAfter() {
        return 56;
    }

    /**
     * One of seven steps named 141001.
     */
    public String getDbVersionNameAfterUpdate() { return "141001"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
