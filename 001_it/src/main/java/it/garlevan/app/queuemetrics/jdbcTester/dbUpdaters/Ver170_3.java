/*
 * Schema step from version 34 to 35 that redefines the ten sectionweight columns of qa_data as
 * unsigned MEDIUMINT(8), non-null with a default of 0. All ten changes go in one ALTER TABLE
 * statement.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

public class Ver170_3  extends BasicUpdater
{
    public Ver170_3()
    {
    }

    public int getUpdatesOn() {
        return 34;
    }

    public int getDbVersionAfter() {
        return 35;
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
        // The first argument is a label for the step and the second is the SQL. CHANGE names each
        // column twice (old name, then new name), so repeating the same name alters only the type
        // and default. Every clause except the last ends in a comma, so adding an eleventh column
        // means appending a comma to the tenth.
        execSQL("QA: Set sectionweights default to 0",
                "ALTER TABLE `qa_data` " +
                "CHANGE `sectionweight_1` `sectionweight_1` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_2` `sectionweight_2` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_3` `sectionweight_3` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_4` `sectionweight_4` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_5` `sectionweight_5` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_6` `sectionweight_6` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_7` `sectionweight_7` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_8` `sectionweight_8` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_9` `sectionweight_9` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0',"+
                "CHANGE `sectionweight_10` `sectionweight_10` MEDIUMINT( 8 ) UNSIGNED NOT NULL DEFAULT '0'"
        );
    }


    public void checkSanity() {
    }

    public boolean isUpdateOk() {
        // Success depends only on the inherited dbErrors flag.
        return (dbErrors == false );
    }
}
