package it.garlevan.tpf.common.containers;

/**
 * One row of a table of type T, read by column position or (for an LTitledTable) by column name.
 */
public class LRow<T extends LTable> {

    private final T table;
    private final int row;

    public LRow(T table, int row) {
        this.table = table;
        this.row = row;
    }

    public String getS(int col) {
        return table.getS(row, col);
    }

    public int getI(int col) {
        return table.getI(row, col);
    }

    public String getS(String colName) {
        return table.getS(row, table.colIndex(colName));
    }

    public int getI(String colName) {
        return table.getI(row, table.colIndex(colName));
    }
}
