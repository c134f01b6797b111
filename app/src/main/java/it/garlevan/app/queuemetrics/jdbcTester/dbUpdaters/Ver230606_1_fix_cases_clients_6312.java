/*
 * No-op step from 90 to 91; doUpdate just sets boHasRun and reports SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 90 to 91. Nothing to change.
 */
public class Ver230606_1_fix_cases_clients_6312 extends BasicUpdater {

    public int getUpdatesOn() {
        return 90;
    }

    public int getDbVersionAfter() {
        return 91;
    }

    /**
     * Shares the name 230606 with Ver230606_2_remRelationshipsInteractions_6294, so only the
     * integers separate the two.
     */
    public String getDbVersionNameAfterUpdate() { return "230606"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
