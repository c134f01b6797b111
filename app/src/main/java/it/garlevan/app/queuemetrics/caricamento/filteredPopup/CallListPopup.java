package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

/**
 * The definition of a filtered call-list popup: which calls it lists (taken, lost or IVR-only).
 */
public class CallListPopup {

    public enum Kind { OK, KO, IVR }

    private final Kind kind;

    public CallListPopup(Kind kind) {
        this.kind = kind;
    }

    public boolean isForCallsOk() { return kind == Kind.OK; }
    public boolean isForCallsKo() { return kind == Kind.KO; }
    public boolean isForCallsIvr() { return kind == Kind.IVR; }

    /** A column of the popup: its name (PopupTableRenderer's OK_*, KO_*, IR_* names) and whether it shows. */
    public static class ColumnInfo {
        public String colName = "";
        public boolean visible = true;

        public ColumnInfo(String colName, boolean visible) {
            this.colName = colName;
            this.visible = visible;
        }
    }
}
