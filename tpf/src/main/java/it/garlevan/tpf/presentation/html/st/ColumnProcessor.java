package it.garlevan.tpf.presentation.html.st;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Fills one column of a {@link it.garlevan.tpf.presentation.html.SmartTable}: turns a row of the
 * data table into a {@link Cell}.
 */
public interface ColumnProcessor {

    /**
     * Gives the processor the table's decoder before the table is rendered.
     */
    void init(LDecoder oDec);

    LDecoder getLDecoder();

    Cell decorate(LTable lt, int row, ColumnInfo info) throws TechException;

    /**
     * How the table sorts on this column: "T" as text, any other code (e.g. "N") as numbers,
     * "" not at all. The sort reads the raw values of the data column.
     */
    String sortAs();
}
