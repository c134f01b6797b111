/*
 * Creates the skills table via addTableIfMissing, handing it a MySQL CREATE TABLE statement built
 * by string concatenation.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 62 to 63. Creates skills.
 */
public class Ver150209_newtab_skills extends BasicUpdater {

    public int getUpdatesOn() {
        return 62;
    }

    public int getDbVersionAfter() {
        return 63;
    }

    public String getDbVersionNameAfterUpdate() { return "150209"; }

    public void doUpdate() {
        boHasRun = true;
        // Each fragment starts with a space and ends with a comma, and SYS_FIELDS is followed by
        // "," so PRIMARY KEY stays a separate clause; the first argument repeats the table name.
        addTableIfMissing("skills", "CREATE TABLE `skills` ("
                + " `skill_id` INT NOT NULL AUTO_INCREMENT,"
                + " `sk_code` VARCHAR(50) NOT NULL DEFAULT '',"
                + " `sk_descr` VARCHAR(255) NOT NULL DEFAULT '',"
                + " `key_visible` VARCHAR(100) NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`skill_id`)"
                + ")" + TABLE_OPTIONS);
    }
}
