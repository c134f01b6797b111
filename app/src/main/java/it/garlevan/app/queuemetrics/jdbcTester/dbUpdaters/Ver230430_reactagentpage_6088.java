/*
 * Creates two tables of identical shape, qm_clients and qm_cases, each through its own
 * addTableIfMissing call; later steps add contact fields and a client_id column to them.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 87 to 88. Creates qm_clients and qm_cases for the agent page.
 */
public class Ver230430_reactagentpage_6088 extends BasicUpdater {

    public int getUpdatesOn() {
        return 87;
    }

    public int getDbVersionAfter() {
        return 88;
    }

    public String getDbVersionNameAfterUpdate() { return "230430"; }

    public void doUpdate() {
        boHasRun = true;
        // external_ref is indexed by a non-unique KEY, so several clients may share one reference;
        // SYS_FIELDS again comes before the primary key.
        addTableIfMissing("qm_clients", "CREATE TABLE `qm_clients` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `external_ref` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `name` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `status` INT NOT NULL DEFAULT 0,"
                + " `notes` TEXT NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_external_ref` (`external_ref`)"
                + ")" + TABLE_OPTIONS);
        // Same layout with title in place of name; the index name by_external_ref repeats, which
        // is allowed because index names only need to be unique within a table.
        addTableIfMissing("qm_cases", "CREATE TABLE `qm_cases` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `external_ref` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `title` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `status` INT NOT NULL DEFAULT 0,"
                + " `notes` TEXT NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_external_ref` (`external_ref`)"
                + ")" + TABLE_OPTIONS);
    }
}
