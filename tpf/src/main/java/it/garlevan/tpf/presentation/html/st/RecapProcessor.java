package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Fills the recap (totals) cell of a column from the whole data table.
 */
public interface RecapProcessor {

    /**
     * Gives the processor the table's decoder before the table is rendered.
     */
    void init(LDecoder oDec);

    Cell decorate(LTable lt, ColumnInfo info) throws TechException;
}
