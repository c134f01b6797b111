/*
 * Schema stays untouched: doUpdate only marks the step run and sets a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 48 to 49. Nothing to change.
 */
public class Ver130815_IMM22_2 extends BasicUpdater {

    public int getUpdatesOn() {
        return 48;
    }

    /**
     * Ver1312_queueurl, the next step, starts at 49 and adds a column.
     */
    public int getDbVersionAfter() {
        return 49;
    }

    public String getDbVersionNameAfterUpdate() { return "130815"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
