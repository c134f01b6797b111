package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * A table that the report pages show without the export buttons below it (data that comes from
 * outside and can't be exported again by data object and method).
 */
public class NoExportButtons_SmartTable extends SmartTable {

    public NoExportButtons_SmartTable(String name, LTable lt) {
        super(name, lt);
    }
}
