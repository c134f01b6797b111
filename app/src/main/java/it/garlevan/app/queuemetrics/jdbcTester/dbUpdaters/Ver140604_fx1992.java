/*
 * Step with no schema change; doUpdate flags itself run and stores a SKIPPED description.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 52 to 53. Nothing to change.
 */
public class Ver140604_fx1992 extends BasicUpdater {

    public int getUpdatesOn() {
        return 52;
    }

    public int getDbVersionAfter() {
        return 53;
    }

    /**
     * Name 140604 is shared with Ver140604_fx2387, which covers 53 to 54.
     */
    public String getDbVersionNameAfterUpdate() { return "140604"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
