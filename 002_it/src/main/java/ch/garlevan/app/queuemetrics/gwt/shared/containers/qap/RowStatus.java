/*
 * Case/call item states, each with a numeric dbCode.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

/**
 * defines the status of a case/call item
 */
public enum RowStatus {
    ACTIVE(0),
    CLOSED(1),
    MERGED(2);
    
    public final int dbCode;
    
    RowStatus(int dbCode) {
        this.dbCode = dbCode;
    }
    
    public static String sqlInActiveOrNot() {
        // Yields " in (0, 1) ", padded with spaces for joining into SQL, which matches ACTIVE and
        // CLOSED but not MERGED.
        return " in (" + ACTIVE.dbCode + ", " + CLOSED.dbCode + ") ";
    }
}
