package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

/**
 * Horizontal alignment of a cell.
 */
public enum CellAlignment {
    LEFT,
    CENTER,
    RIGHT
}
