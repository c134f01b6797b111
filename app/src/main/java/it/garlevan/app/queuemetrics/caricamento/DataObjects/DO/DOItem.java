package it.garlevan.app.queuemetrics.caricamento.DataObjects.DO;

import it.garlevan.tpf.common.containers.LTable;

/**
 * One computed section of a report: set up by its own methods, then asked for its table.
 */
public interface DOItem {

    /**
     * Computes the section; one row per item of the section.
     */
    LTable calcReport();
}
