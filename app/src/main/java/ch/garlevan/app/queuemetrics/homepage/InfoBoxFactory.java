package ch.garlevan.app.queuemetrics.homepage;

/**
 * Gives the generator of each kind of box, and the grid a user has before choosing one.
 */
public class InfoBoxFactory {

    /** The boxes of a user who saved no grid: all those of the box selector, in its order */
    private static final String[] DEFAULT_INFOBOXES = {
        "WALLBOARDS", "REALTIME", "ICON", "REPORTS", "QA", "PAYROLL", "SYNCHRONIZER", "SSAR", "NEWS"
    };

    public InfoBoxGenerator getInfoBoxGenerator(InfoBoxType type) {
        return new InfoBoxGenerator(type);
    }

    public static String[] getDefaultInfoBoxes() {
        return DEFAULT_INFOBOXES.clone();
    }
}
