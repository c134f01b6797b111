/*
 * Schema step that moves the database from version 32 to 33 by giving the queue_log table a data5
 * column of up to 200 characters, non-null with an empty-string default.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_1  extends BasicUpdater
{
	public Ver170_1()
	{
	}
	
	public int getUpdatesOn() {
		return 32;
	}

	public int getDbVersionAfter() {
		return 33;
	}
	
	public String getDbVersionAfterUpdate() {
		return "1.7.0";
	}
	
	public String getDbVersionNameAfterUpdate() { return "1.7.0"; }
	
	/**
	 * Execute the code to perform the update
	 */
	public void doUpdate() {
		// The inherited run flag is set before the column call, so it is true even when that call
		// records an error.
		boHasRun = true;
		
		addFieldIfMissing("queue_log" , "data5" , "VARCHAR(200) NOT NULL DEFAULT ''");
	}
	
	
	public void checkSanity() {
	}
	
	public boolean isUpdateOk() {
		// Success depends only on the inherited dbErrors flag, because checkSanity performs no
		// extra checks.
		return (dbErrors == false );
	}
}
