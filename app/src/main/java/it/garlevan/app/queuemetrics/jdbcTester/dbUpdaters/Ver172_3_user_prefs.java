/*
 * Passes the CREATE TABLE text for user_prefs to addTableIfMissing; Ver172_4_qabydate follows it
 * at 39.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 38 to 39. Creates user_prefs, the preferences of users, classes and the system.
 */
public class Ver172_3_user_prefs extends BasicUpdater {

    public int getUpdatesOn() {
        return 38;
    }

    public int getDbVersionAfter() {
        return 39;
    }

    public String getDbVersionNameAfterUpdate() { return "1.7.2"; }

    public void doUpdate() {
        boHasRun = true;
        // Rows are keyed by entity_type plus entity_identifier, and by_entity serves lookups on
        // both or on entity_type alone; nothing makes a preference unique per entity, so
        // duplicates are allowed.
        addTableIfMissing("user_prefs", "CREATE TABLE `user_prefs` ("
                + " `pref_id` INT NOT NULL AUTO_INCREMENT,"
                + " `entity_type` INT NOT NULL DEFAULT 0,"
                + " `entity_identifier` INT NOT NULL DEFAULT 0,"
                + " `preference` VARCHAR(100) NOT NULL DEFAULT '',"
                + " `value` TEXT NOT NULL DEFAULT '',"
                + SYS_FIELDS + ","
                + " PRIMARY KEY (`pref_id`),"
                + " KEY `by_entity` (`entity_type`, `entity_identifier`)"
                + ")" + TABLE_OPTIONS);
    }
}
