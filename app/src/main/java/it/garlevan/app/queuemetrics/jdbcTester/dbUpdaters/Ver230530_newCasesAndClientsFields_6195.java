/*
 * Adds contact, email and security_key to both qm_clients and qm_cases, six addFieldIfMissing
 * calls in all.
 */
package it.garlevan.app.queuemetrics.jdbcTester.dbUpdaters;

import it.garlevan.app.queuemetrics.jdbcTester.BasicUpdater;

/**
 * Schema version 88 to 89. Adds contact, email and security key to clients and cases.
 */
public class Ver230530_newCasesAndClientsFields_6195 extends BasicUpdater {

    public int getUpdatesOn() {
        return 88;
    }

    public int getDbVersionAfter() {
        return 89;
    }

    public String getDbVersionNameAfterUpdate() { return "230530"; }

    public void doUpdate() {
        boHasRun = true;
        // The three columns for clients come first, then the same three for cases, with identical
        // definitions so both tables stay aligned.
        addFieldIfMissing("qm_clients", "contact", "VARCHAR(255) NOT NULL DEFAULT ''");
        addFieldIfMissing("qm_clients", "email", "VARCHAR(255) NOT NULL DEFAULT ''");
        addFieldIfMissing("qm_clients", "security_key", "VARCHAR(100) NOT NULL DEFAULT ''");
        // Each column is NOT NULL with an empty default, so existing rows get empty strings.
        addFieldIfMissing("qm_cases", "contact", "VARCHAR(255) NOT NULL DEFAULT ''");
        addFieldIfMissing("qm_cases", "email", "VARCHAR(255) NOT NULL DEFAULT ''");
        addFieldIfMissing("qm_cases", "security_key", "VARCHAR(100) NOT NULL DEFAULT ''");
    }
}
