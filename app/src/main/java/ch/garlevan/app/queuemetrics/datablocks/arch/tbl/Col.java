package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

/**
 * The type of a column of a DataTable: how its cells are drawn (SmartTableRenderer picks the
 * decorator, CSV_Renderer the text).
 */
public enum Col {
    AGENT, COLOR_TEXT, COMPLETION_BAR, DETTAGLIO_CHIAM, FLOAT, ICON, INT, LISTA_CHIAMATE, PERC, QUEUE_DIR,
    TEXT, T_DATE, T_DATETIME, T_HMS
}
