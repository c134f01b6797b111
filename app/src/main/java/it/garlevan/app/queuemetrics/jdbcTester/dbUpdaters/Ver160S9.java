/*
 * Empty step of the schema chain: doUpdate just flags itself as run and reports SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 18 to 19. Nothing to change.
 */
public class Ver160S9 extends BasicUpdater {

    public int getUpdatesOn() {
        return 18;
    }

    /**
     * 19 matches getUpdatesOn of Ver160_3_Index_ByHotdesking, the next step.
     */
    public int getDbVersionAfter() {
        return 19;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
