/*
 * Maps each LicenceStatus value to a display label.
 */
package ch.garlevan.app.GarlevanKeyring.shared.enums;

public class LicenceStatusLabel {

    public static String getLabel(LicenceStatus value) {
        // Each enum case returns its own label, and any value not matched falls through to
        // UNKNOWN. A null argument throws NullPointerException at the switch.
        switch (value) {
            case LT_UNKNOWN: {
                return "UNKNOWN";
            }
            case GENERATED: {
                return "Generated";
            }
            case NOT_GENERATED: {
                return "Not Generated";
            }
            case ACTIVATED: {
                return "Activated";
            }
            case ERROR: {
                return "Error";
            }
        }
        return "UNKNOWN";
    }

}
