/*
 * Runs one ALTER TABLE through execSQL to widen queue_log.agent.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 74 to 75. Widens the agent of queue_log.
 */
public class Ver180405_agentenlarge extends BasicUpdater {

    public int getUpdatesOn() {
        return 74;
    }

    public int getDbVersionAfter() {
        return 75;
    }

    public String getDbVersionNameAfterUpdate() { return "180405"; }

    public void doUpdate() {
        boHasRun = true;
        // MODIFY replaces the whole column definition, so NOT NULL and the empty default are
        // restated; 100 matches the agent width of fb_actions.
        execSQL("Widen queue_log.agent", "ALTER TABLE `queue_log` MODIFY `agent` VARCHAR(100) NOT NULL DEFAULT ''");
    }
}
