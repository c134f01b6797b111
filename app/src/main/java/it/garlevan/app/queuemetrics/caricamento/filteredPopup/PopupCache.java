package it.garlevan.app.queuemetrics.caricamento.filteredPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * The popups being shown, as PopupTableRenderer reads them.
 */
public class PopupCache {

    /** A popup: its definition and its columns, in the order shown. */
    public static class PopupCacheEntry {
        public CallListPopup popupDef;
        public List<CallListPopup.ColumnInfo> columns = new ArrayList<>();

        public PopupCacheEntry(CallListPopup popupDef) {
            this.popupDef = popupDef;
        }
    }
}
