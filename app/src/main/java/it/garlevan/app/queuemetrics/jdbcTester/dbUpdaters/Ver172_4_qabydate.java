/*
 * Requests the by_call_tst index on qa_data through addIndexIfMissing.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 39 to 40. Indexes the QA data by call time.
 */
public class Ver172_4_qabydate extends BasicUpdater {

    public int getUpdatesOn() {
        return 39;
    }

    public int getDbVersionAfter() {
        return 40;
    }

    public String getDbVersionNameAfterUpdate() { return "1.7.2"; }

    public void doUpdate() {
        boHasRun = true;
        // A single-column index, so range filters on call_tst alone can use it.
        addIndexIfMissing("qa_data", "by_call_tst", "`call_tst`");
    }
}
