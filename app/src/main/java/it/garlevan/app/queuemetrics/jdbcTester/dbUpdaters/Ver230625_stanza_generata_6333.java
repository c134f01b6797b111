/*
 * Update step applied when the schema is at version 93: it alters nothing, only sets boHasRun and
 * records a SKIPPED outcome, then reports version 94, named 230625.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 93 to 94. Nothing to change.
 */
public class Ver230625_stanza_generata_6333 extends BasicUpdater {

    public int getUpdatesOn() {
        return 93;
    }

    public int getDbVersionAfter() {
        return 94;
    }

    public String getDbVersionNameAfterUpdate() { return "230625"; }

    public void doUpdate() {
        boHasRun = true;
        setUpdateDescription("Nothing to do", SKIPPED);
    }
}
