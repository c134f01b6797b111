/*
 * Creates qm_queries through addTableIfMissing; the statement is concatenated MySQL DDL ending
 * with TABLE_OPTIONS, and the first argument repeats that table's name.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 63 to 64. Creates qm_queries, the saved queries.
 */
public class Ver150209_sqs extends BasicUpdater {

    public int getUpdatesOn() {
        return 63;
    }

    public int getDbVersionAfter() {
        return 64;
    }

    public String getDbVersionNameAfterUpdate() { return "150209"; }

    public void doUpdate() {
        boHasRun = true;
        // Each column written out here is NOT NULL with a default, or AUTO_INCREMENT for id; the
        // by_target key indexes target_user_id so rows for one user can be found through it.
        addTableIfMissing("qm_queries", "CREATE TABLE `qm_queries` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `name` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `recipe` MEDIUMTEXT NOT NULL DEFAULT '',"
                + " `target_user_id` INT NOT NULL DEFAULT 0,"
                + " `report_type` VARCHAR(50) NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_target` (`target_user_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
