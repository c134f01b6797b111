/*
 * Schema step from version 35 to 36 that adds the product columns pID and pFamily to qm_tasks and
 * indexes them together.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver171_1  extends BasicUpdater
{
	public Ver171_1()
	{
	}

	public int getUpdatesOn() {
		return 35;
	}

	public int getDbVersionAfter() {
		return 36;
	}

	public String getDbVersionAfterUpdate() {
		return "1.7.1";
	}

	public String getDbVersionNameAfterUpdate() { return "1.7.1"; }
	
	/**
	 * Execute the code to perform the update
	 */
	public void doUpdate() {
		boHasRun = true;
		 
		 
        // The AFTER clauses place pID right after task_status and pFamily right after pID, so pID
        // has to be added first.
        addFieldIfMissing("qm_tasks", "pID", "VARCHAR( 255 ) NULL AFTER `task_status`");
        addFieldIfMissing("qm_tasks", "pFamily", "VARCHAR( 255 ) NULL AFTER `pID`");

        // The composite index has pFamily as its leading column, so lookups by family alone, or by
        // family and id, can use it.
        execSQLSilent("Create product field indexes",
                 "ALTER TABLE `qm_tasks` ADD INDEX ( `pFamily` , `pID` )"
                );
	}
	
	
	public void checkSanity() {
	}
	
	public boolean isUpdateOk() {
		return (dbErrors == false );
	}
}
