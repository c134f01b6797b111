/*
 * Hands the CREATE TABLE text for qm_item_notes to addTableIfMissing; each note points at an item
 * by type and id and can carry a call id, start time, queue and agent.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 92 to 93. Creates qm_item_notes.
 */
public class Ver230610_tab_item_notes_6314 extends BasicUpdater {

    public int getUpdatesOn() {
        return 92;
    }

    public int getDbVersionAfter() {
        return 93;
    }

    public String getDbVersionNameAfterUpdate() { return "230610"; }

    public void doUpdate() {
        boHasRun = true;
        // by_item on item_type then item_id serves lookups by both or by item_type alone, but not
        // by item_id alone; note_body_md is MEDIUMTEXT, and related_agent matches the
        // 100-character width of queue_log.agent.
        addTableIfMissing("qm_item_notes", "CREATE TABLE `qm_item_notes` ("
                + " `id` INT NOT NULL AUTO_INCREMENT,"
                + " `item_type` VARCHAR(20) NOT NULL DEFAULT '',"
                + " `item_id` INT NOT NULL DEFAULT 0,"
                + " `note_type` VARCHAR(20) NOT NULL DEFAULT '',"
                + " `title` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `note_body_md` MEDIUMTEXT NOT NULL DEFAULT '',"
                + " `related_callid` VARCHAR(200) NOT NULL DEFAULT '',"
                + " `related_tst_start` INT NOT NULL DEFAULT 0,"
                + " `related_queue` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `related_agent` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `visibility_key` VARCHAR(100) NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`id`),"
                + " KEY `by_item` (`item_type`, `item_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
