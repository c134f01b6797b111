/*
 * Step without schema work: doUpdate only sets boHasRun and a SKIPPED outcome.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 15 to 16. Nothing to change.
 */
public class Ver160S6 extends BasicUpdater {

    /**
     * Ver160S5 ends at 15.
     */
    public int getUpdatesOn() {
        return 15;
    }

    /**
     * Ver160S7_tab_qm_reports starts at 16 and creates a table.
     */
    public int getDbVersionAfter() {
        return 16;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
