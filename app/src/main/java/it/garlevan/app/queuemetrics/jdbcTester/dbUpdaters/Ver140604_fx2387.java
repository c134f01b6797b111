/*
 * doUpdate does no schema work and only reports "Nothing to do" with the SKIPPED status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 53 to 54. Nothing to change.
 */
public class Ver140604_fx2387 extends BasicUpdater {

    /**
     * Ver140604_fx1992 ends at 53.
     */
    public int getUpdatesOn() {
        return 53;
    }

    public int getDbVersionAfter() {
        // Ver141001_fx2388 starts from 54.
        return 54;
    }

    public String getDbVersionNameAfterUpdate() { return "140604"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
