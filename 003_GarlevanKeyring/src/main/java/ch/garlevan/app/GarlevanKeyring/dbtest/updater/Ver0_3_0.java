/*
 * Update module that takes the schema from version 1 to 2, named "0.3.0". It recreates the
 * arch_syslog table and adds an activatedOn column to licences if it is missing.
 */
package ch.garlevan.app.GarlevanKeyring.dbtest.updater;

import ch.garlevan.tpf.dbcreator.dbtest.BaseUpdaterModule;
import ch.garlevan.tpf.dbcreator.dbtest.UpdatePerformed;

/**
 * DB Version 1
 *
 */
public class Ver0_3_0 extends BaseUpdaterModule {

    @Override
    public int getUpdatesOn() {
        return 1;
    }

    @Override
    public int getDbVersionAfter() {
        return 2;
    }

    @Override
    public String getDbVersionNameAfterUpdate() {
        return "0.3.0";
    }

    /* ============================================================= */
    
    @Override
    public void doUpdate() {
        boHasRun = true;
        StringBuilder sql;

        sql = new StringBuilder();
        // Dropping first lets the CREATE below succeed even if the table exists, but any rows
        // already in arch_syslog are lost.
        sql.append("DROP TABLE IF EXISTS `arch_syslog`;");
        execSQL("Updating arch_syslog table - 1", sql.toString());

        sql = new StringBuilder();
        sql.append("CREATE TABLE `arch_syslog` (");
        sql.append("`log_id` int(11) NOT NULL auto_increment,`session` varchar(255) default NULL,");
        sql.append("`action` int(11) default NULL,`text1` varchar(255) default NULL,");
        sql.append("`text2` varchar(255) default NULL,`text3` varchar(255) default NULL,");
        sql.append("`text4` varchar(255) default NULL,`sys_user_creazione` int(11) default NULL,");
        sql.append("`sys_dt_creazione` datetime default NULL,");
        sql.append("PRIMARY KEY (`log_id`) )");
        sql.append("ENGINE=InnoDB DEFAULT CHARSET=latin1; ");

        
        execSQL("Updating arch_syslog table - 2", sql.toString());
        
        // The OK description is recorded before the column is added to licences.
        setUpdateDescription("OK", UpdatePerformed.State.OK);

        // addFieldIfMissing lets the module run again on a table that already has activatedOn.
        addFieldIfMissing("licences", "activatedOn", "datetime default NULL");
    }


    @Override
    public void checkSanity() {}

    public boolean isUpdateOk() {
        return !dbErrors;
    }
}
