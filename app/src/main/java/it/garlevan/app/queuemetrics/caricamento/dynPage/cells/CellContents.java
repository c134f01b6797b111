package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

/**
 * What a cell of an external data block holds, and so how it is formatted (FlexiCellDecor):
 * TEXT is shown as it is (HTML-escaped), the others as localized numbers, percentages (0.25 is
 * 25%), dates ("yyyy-MM-dd.HH:mm:ss"), durations in seconds, or decoder keys.
 */
public enum CellContents {
    TEXT,
    NUMBER,
    DECIMAL_NUMBER,
    PERCENTAGE,
    DATE_TIME,
    DATE_TIME_SHORT,
    HHMMSS,
    LOCALIZABLE_TEXT
}
