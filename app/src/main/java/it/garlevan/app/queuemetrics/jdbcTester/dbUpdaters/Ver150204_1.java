/*
 * No DDL: doUpdate only marks itself run and sets a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 61 to 62. Nothing to change.
 */
public class Ver150204_1 extends BasicUpdater {

    /**
     * Ver141001_I24_6 ends at 61.
     */
    public int getUpdatesOn() {
        return 61;
    }

    /**
     * Ver150209_newtab_skills starts at 62 and creates a table.
     */
    public int getDbVersionAfter() {
        return 62;
    }

    public String getDbVersionNameAfterUpdate() { return "150204"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
