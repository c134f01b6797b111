/*
 * Schema step from version 33 to 34 that creates two tables, ivr and dnis, with the same layout.
 * Each has an auto-increment id, a key of up to 100 characters, a value of up to 200 characters,
 * and creation, modification and lock-counter columns. The version name stays 1.7.0, as in the
 * step before it.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_2  extends BasicUpdater
{
    public Ver170_2()
    {
    }

    /**
     * Must equal the version reached by the previous step (Ver170_1 ends at 33), so that the steps
     * chain in order from 32 up.
     */
    public int getUpdatesOn() {
        return 33;
    }

    public int getDbVersionAfter() {
        return 34;
    }

    public String getDbVersionAfterUpdate() {
        return "1.7.0";
    }

    public String getDbVersionNameAfterUpdate() { return "1.7.0"; }

    /**
     * Execute the code to perform the update
     */
    public void doUpdate() {
        boHasRun = true;
        // The table name is passed separately from its full CREATE statement. The two calls are
        // written out in full, so a column change to one table is not carried over to the other.
        addTableIfMissing("ivr", " CREATE TABLE ivr (" +
                "    ivr_id int(10) unsigned NOT NULL AUTO_INCREMENT," +
                "    ivr_k varchar(100) NOT NULL DEFAULT ''," +
                "    ivr_v varchar(200) NOT NULL DEFAULT ''," +
                "    sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00'," +
                "    sys_user_creazione int(11) NOT NULL DEFAULT '0'," +
                "    sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00'," +
                "    sys_user_modifica int(11) NOT NULL DEFAULT '0'," +
                "    sys_optilock int(11) NOT NULL DEFAULT '0'," +
                "    PRIMARY KEY ( ivr_id )" +
                "  )  "
        );
        addTableIfMissing("dnis", " CREATE TABLE dnis (" +
                "    dnis_id int(10) unsigned NOT NULL AUTO_INCREMENT," +
                "    dnis_k varchar(100) NOT NULL DEFAULT ''," +
                "    dnis_v varchar(200) NOT NULL DEFAULT ''," +
                "    sys_dt_creazione datetime NOT NULL DEFAULT '0000-00-00 00:00:00'," +
                "    sys_user_creazione int(11) NOT NULL DEFAULT '0'," +
                "    sys_dt_modifica datetime NOT NULL DEFAULT '0000-00-00 00:00:00'," +
                "    sys_user_modifica int(11) NOT NULL DEFAULT '0'," +
                "    sys_optilock int(11) NOT NULL DEFAULT '0'," +
                "    PRIMARY KEY ( dnis_id )" +
                "  )  "
        );
    }


    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        // Reports success only when the inherited dbErrors flag stayed false through both table
        // calls.
        return (dbErrors == false );
    }
}
