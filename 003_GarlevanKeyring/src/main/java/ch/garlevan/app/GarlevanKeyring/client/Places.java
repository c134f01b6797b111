/*
 * Holds the string tokens that name pages and panels; the entry point compares history tokens with
 * them, and panels use them as message addresses.
 */
package ch.garlevan.app.GarlevanKeyring.client;

/**
 * @category client
 */
public class Places {

    public static final String loginPage = "HOME";
    public static final String customerPage = "CUSTOMERS";
    public static final String licencePage = "LICENCES";

    public static final String debugPanel = "DEBUG";
    public static final String userPanel = "USER-CLASS-EDITOR";
    public static final String syslogPanel = "SYSLOGVIEWER";
}
