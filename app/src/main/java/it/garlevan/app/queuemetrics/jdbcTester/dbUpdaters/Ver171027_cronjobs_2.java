/*
 * Adds three run-state columns to cron_jobs, with one addFieldIfMissing call for each.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 71 to 72. Adds the run state of the cron jobs.
 */
public class Ver171027_cronjobs_2 extends BasicUpdater {

    public int getUpdatesOn() {
        return 71;
    }

    public int getDbVersionAfter() {
        return 72;
    }

    public String getDbVersionNameAfterUpdate() { return "171027"; }

    public void doUpdate() {
        boHasRun = true;
        // Each column gets a NOT NULL default, so rows already in cron_jobs take 0, the zero
        // datetime and an empty string.
        addFieldIfMissing("cron_jobs", "is_running", "INT NOT NULL DEFAULT 0");
        addFieldIfMissing("cron_jobs", "last_run_end", "DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00'");
        addFieldIfMissing("cron_jobs", "last_run_state", "VARCHAR(20) NOT NULL DEFAULT ''");
    }
}
