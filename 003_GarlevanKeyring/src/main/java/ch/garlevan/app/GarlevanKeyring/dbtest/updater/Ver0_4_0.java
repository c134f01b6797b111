/*
 * Update module that takes the schema from version 2 to 3, named "3". It widens the arch_users
 * PASSWORD column and adds pversion and psalt columns. It then drops the do_logon index if
 * present.
 */
package ch.garlevan.app.GarlevanKeyring.dbtest.updater;

import ch.garlevan.tpf.dbcreator.dbtest.BaseUpdaterModule;

/**
 * DB Version 2
 *
 */
public class Ver0_4_0 extends BaseUpdaterModule {

    @Override
    public int getUpdatesOn() {
        return 2;
    }

    @Override
    public int getDbVersionAfter() {
        return 3;
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "3";
    }

    /* ============================================================= */

    @Override
    public void doUpdate() {
        StringBuilder sql;

        sql = new StringBuilder();
        sql.append("ALTER TABLE `arch_users` CHANGE `PASSWORD` `PASSWORD` ");
        sql.append("VARCHAR(200) NOT NULL  DEFAULT ''");
        execSQL("Updating size of Password", sql.toString());

        // pversion must be added before psalt, because psalt is placed AFTER `pversion`.
        addFieldIfMissing("arch_users", "pversion", "INT  NOT NULL  DEFAULT '1'  AFTER `PASSWORD`");
        addFieldIfMissing("arch_users", "psalt", "VARCHAR(100)  NOT NULL  DEFAULT ''  AFTER `pversion`");
        dropIndexIfPresent("arch_users", "do_logon");

    }

    public void checkSanity() {}

    public boolean isUpdateOk() {
        return !dbErrors;
    }

}
