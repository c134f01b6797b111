package ch.garlevan.app.queuemetrics.homepage;

/**
 * The kinds of box of the home page. The user's grid is kept as a list of these names
 * (preference homepage.infoboxes); UNKNOWN stands for a name that is none of them.
 */
public enum InfoBoxType {
    WALLBOARDS, REALTIME, ICON, REPORTS, QA, PAYROLL, SYNCHRONIZER, SSAR, NEWS,
    CONFIGURATION, SYSADMIN, DIAGNOSTICS, UNKNOWN;

    /**
     * The type of a name, ignoring case and blanks; UNKNOWN for any other text.
     */
    public static InfoBoxType decode(String name) {
        for (InfoBoxType t : values()) {
            if (t.name().equalsIgnoreCase(name.trim())) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
