/*
 * Placeholder step: after setting boHasRun, doUpdate calls only setUpdateDescription, marking it
 * SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 20 to 21. Nothing to change.
 */
public class Ver163 extends BasicUpdater {

    public int getUpdatesOn() {
        return 20;
    }

    /**
     * 21 is where Ver161S1 starts; 20, the input here, is where Ver160_3_Index_ByHotdesking ends.
     */
    public int getDbVersionAfter() {
        return 21;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.3"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
