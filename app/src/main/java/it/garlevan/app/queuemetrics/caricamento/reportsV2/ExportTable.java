package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import java.util.ArrayList;
import java.util.List;

/** The table of a section, by column, in the order the columns are written. */
public class ExportTable {

    private List<ExportColumn> columns = new ArrayList<>();

    public void addColumn(ExportColumn c) {
        columns.add(c);
    }

    public List<ExportColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<ExportColumn> columns) {
        this.columns = columns;
    }

    /** The columns that are not hidden. */
    public List<ExportColumn> getValidColumnsOnly() {
        List<ExportColumn> l = new ArrayList<>();
        for (ExportColumn c : columns) {
            if (!c.isHidden()) l.add(c);
        }
        return l;
    }

    /** The number of rows: the values of the longest column. */
    public int getNumRows() {
        int n = 0;
        for (ExportColumn c : columns) {
            n = Math.max(n, c.getValues().size());
        }
        return n;
    }
}
