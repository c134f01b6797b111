/*
 * Passes the CREATE TABLE text for custom_blocks to addTableIfMissing; each row carries a
 * block_id, its source texts and graph settings, plus a security_key.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 86 to 87. Creates custom_blocks.
 */
public class Ver220720_customblocks_5739 extends BasicUpdater {

    public int getUpdatesOn() {
        return 86;
    }

    public int getDbVersionAfter() {
        return 87;
    }

    public String getDbVersionNameAfterUpdate() { return "220720"; }

    public void doUpdate() {
        boHasRun = true;
        // by_block_id is a plain KEY, not UNIQUE, so the schema accepts several rows with the same
        // block_id, and id stays the primary key. source_body is MEDIUMTEXT, the larger type,
        // while the other long fields are TEXT.
        addTableIfMissing("custom_blocks", "CREATE TABLE `custom_blocks` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `block_id` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `title` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `description` TEXT NOT NULL DEFAULT '',"
                + " `block_provider` VARCHAR(20) NOT NULL DEFAULT '',"
                + " `source_body` MEDIUMTEXT NOT NULL DEFAULT '',"
                + " `source_recap` TEXT NOT NULL DEFAULT '',"
                + " `attributes` TEXT NOT NULL DEFAULT '',"
                + " `graph_provider` VARCHAR(20) NOT NULL DEFAULT '',"
                + " `graph_params` TEXT NOT NULL DEFAULT '',"
                + " `security_key` VARCHAR(100) NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_block_id` (`block_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
