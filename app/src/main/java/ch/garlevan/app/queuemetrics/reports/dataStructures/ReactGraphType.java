package ch.garlevan.app.queuemetrics.reports.dataStructures;

/**
 * The kinds of chart the reports page can draw from a data block.
 */
public enum ReactGraphType {
    BAR,
    LINE,
    PIE,
    AREA
}
