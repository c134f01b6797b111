package ch.garlevan.tpf.dbcreator.dbtest;

import javax.servlet.ServletContext;

/**
 * Says whether the app's database can be used (OK), is missing (NO_DB), needs the updater
 * (DB_NEEDS_UPGRADE) or waits for the licence of its version to be approved (APPROVE_LICENSE).
 */
public abstract class BaseDbTester {

    public enum Results {
        OK, NO_DB, DB_NEEDS_UPGRADE, APPROVE_LICENSE
    }

    public abstract Results runCheck(ServletContext servletContext);

    /** The schema version the program needs. */
    public abstract int getCurrentDbVersion();

    public abstract void approveLicense(ServletContext servletContext);
}
