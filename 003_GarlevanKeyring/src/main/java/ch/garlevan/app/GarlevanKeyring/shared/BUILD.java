/*
 * Build version string, build number label and development-mode flag as constants.
 */
package ch.garlevan.app.GarlevanKeyring.shared;

public class BUILD {
    public static final String VERSION        = "0.0.0";
    public static final String BUILD_N        = "#1234";
    public static final boolean DEVELOPEMENT   = true;
}
