/*
 * Update step from 103 to 104, named 250604, that turns arch_properties.prop_value from TEXT into
 * MEDIUMTEXT. MODIFY restates NOT NULL DEFAULT '' because it replaces the whole definition.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 103 to 104. Widens the property values.
 */
public class Ver250604_size_properties_7249 extends BasicUpdater {

    public int getUpdatesOn() {
        return 103;
    }

    public int getDbVersionAfter() {
        return 104;
    }

    public String getDbVersionNameAfterUpdate() { return "250604"; }

    public void doUpdate() {
        boHasRun = true;
        execSQL("Widen arch_properties.prop_value", "ALTER TABLE `arch_properties` MODIFY `prop_value` MEDIUMTEXT NOT NULL DEFAULT ''");
    }
}
