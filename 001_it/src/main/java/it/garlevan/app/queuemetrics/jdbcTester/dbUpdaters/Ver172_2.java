/*
 * Schema step from version 37 to 38 that creates the record_tags table. Each row is a tag on a
 * call, located by call_id and carrying a title, visibility flag, colour, time, duration and
 * message, plus audit columns.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver172_2  extends BasicUpdater
{
	public Ver172_2()
	{
	}

	/**
	 * Starts from 37, which is the number the runner compares with the current database version
	 * before applying this step.
	 */
	public int getUpdatesOn() {
		return 37;
	}

	public int getDbVersionAfter() {
		return 38;
	}

	public String getDbVersionAfterUpdate() {
		return "1.7.2";
	}

	public String getDbVersionNameAfterUpdate() { return "1.7.2"; }

	/**
	 * Execute the code to perform the update
	 */
	public void doUpdate() {
		boHasRun = true;

        // The existence check skips the CREATE on databases that already have the table. The
        // statement itself also carries IF NOT EXISTS.
        if (!dbt.tableExists("record_tags")) {
            // Unlike the ivr and dnis tables, the audit columns here have no defaults, so every
            // insert must supply them. The by_call_id key serves lookups of all tags on one call.
            execSQL("Creating record_tags table",
                "CREATE TABLE IF NOT EXISTS `record_tags` ( " +
                "`id` int(11) NOT NULL auto_increment, " +
                "`call_id` varchar(50) NOT NULL, " +
                "`record_title` varchar(255) NOT NULL, " +
                "`visible` tinyint(4) NOT NULL default '1', " +
                "`color` int(11) NOT NULL default '0', " +
                "`time` int(11) NOT NULL default '0', " +
                "`duration` int(11) NOT NULL default '0', " +
                "`message` text NOT NULL, " +
                "`sys_dt_creazione` datetime NOT NULL, " +
                "`sys_user_creazione` int(11) NOT NULL, " +
                "`sys_dt_modifica` datetime NOT NULL, " +
                "`sys_user_modifica` int(11) NOT NULL, " +
                "`sys_optilock` int(11) NOT NULL, " +
                "PRIMARY KEY  (`id`), " +
                "KEY `by_call_id` (`call_id`) " +
                ") ENGINE=MyISAM DEFAULT CHARSET=latin1 AUTO_INCREMENT=1 ;"
                );
        }
	}
	
	
	public void checkSanity() {
	}
	
	public boolean isUpdateOk() {
		return (dbErrors == false );
	}
}
