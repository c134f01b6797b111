/*
 * No DDL here; doUpdate only marks the step as run and sets the SKIPPED status.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 10 to 11. Nothing to change.
 */
public class Ver160 extends BasicUpdater {

    public int getUpdatesOn() {
        return 10;
    }

    public int getDbVersionAfter() {
        return 11;
    }

    /**
     * Name 1.6.0 is also used by Ver160S2 through Ver160S7_tab_qm_reports, covering versions 11 to
     * 17.
     */
    public String getDbVersionNameAfterUpdate() { return "1.6.0"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
