/*
 * Hands the CREATE TABLE text for cron_jobs to addTableIfMissing; Ver171027_cronjobs_2 adds
 * run-state columns to this table in the next step.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 70 to 71. Creates cron_jobs.
 */
public class Ver171017_cronjobs extends BasicUpdater {

    public int getUpdatesOn() {
        return 70;
    }

    public int getDbVersionAfter() {
        return 71;
    }

    public String getDbVersionNameAfterUpdate() { return "171017"; }

    public void doUpdate() {
        boHasRun = true;
        // is_enabled defaults to 1 while the other INT flags default to 0, so a row inserted
        // without it is enabled; hour, dow and dom are strings, so the schema does not limit them
        // to numbers.
        addTableIfMissing("cron_jobs", "CREATE TABLE `cron_jobs` ("
                + " `cron_id` INT NOT NULL AUTO_INCREMENT,"
                + " `job_type` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `job_id` INT NOT NULL DEFAULT 0,"
                + " `description` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `is_recurring` INT NOT NULL DEFAULT 0,"
                + " `hour` VARCHAR(10) NOT NULL DEFAULT '',"
                + " `dow` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `dom` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `is_enabled` INT NOT NULL DEFAULT 1,"
                + " `as_user` INT NOT NULL DEFAULT 0,"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`cron_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
