package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 73 to 74. Makes room for hashed passwords: wider password, its version and salt.
 * Existing passwords are plain text, version 1.
 */
public class Ver180113_encrpwd extends BasicUpdater {

    public int getUpdatesOn() {
        return 73;
    }

    public int getDbVersionAfter() {
        return 74;
    }

    public String getDbVersionNameAfterUpdate() { return "180113"; }

    public void doUpdate() {
        boHasRun = true;
        execSQL("Widen arch_users.password", "ALTER TABLE `arch_users` MODIFY `password` VARCHAR(200) NOT NULL DEFAULT ''");
        addFieldIfMissing("arch_users", "pversion", "INT NOT NULL DEFAULT 1 AFTER `password`");
        addFieldIfMissing("arch_users", "psalt", "VARCHAR(100) NOT NULL DEFAULT '' AFTER `pversion`");
    }
}
