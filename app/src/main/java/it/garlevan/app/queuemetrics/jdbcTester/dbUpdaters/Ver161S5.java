/*
 * Version step that changes no schema; doUpdate sets boHasRun and reports the step SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 25 to 26. Nothing to change.
 */
public class Ver161S5 extends BasicUpdater {

    public int getUpdatesOn() {
        return 25;
    }

    /**
     * 26 is the starting version of Ver161S6, the following step.
     */
    public int getDbVersionAfter() {
        return 26;
    }

    public String getDbVersionNameAfterUpdate() { return "1.6.1"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
