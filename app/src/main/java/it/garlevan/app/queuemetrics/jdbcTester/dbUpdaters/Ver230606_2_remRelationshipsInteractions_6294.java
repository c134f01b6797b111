/*
 * Empty step whose doUpdate only flags the run and records Nothing to do as SKIPPED.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 91 to 92. Nothing to change.
 */
public class Ver230606_2_remRelationshipsInteractions_6294 extends BasicUpdater {

    public int getUpdatesOn() {
        return 91;
    }

    /**
     * 92 is the start of Ver230610_tab_item_notes_6314, the step that creates qm_item_notes.
     */
    public int getDbVersionAfter() {
        return 92;
    }

    public String getDbVersionNameAfterUpdate() { return "230606"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
