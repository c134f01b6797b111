package it.garlevan.tpf.common.containers;

import java.util.ArrayList;

/**
 * An LTable whose columns also have names (those of the SQL select that filled it), so that
 * cells can be read by (row, column name).
 */
public class LTitledTable extends LTable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> names = new ArrayList<>();

    public LTitledTable() {
    }

    public void setColumnName(String name, int col) {
        while (names.size() <= col) {
            names.add("");
        }
        names.set(col, name);
    }

    public String getColumnName(int col) {
        return col < names.size() ? names.get(col) : "";
    }

    @Override
    public int nCols() {
        return Math.max(super.nCols(), names.size());
    }

    /**
     * The position of a named column (the exact name first, then ignoring case).
     */
    @Override
    public int colIndex(String colName) {
        int i = names.indexOf(colName);
        if (i < 0) {
            for (int c = 0; c < names.size(); c++) {
                if (names.get(c).equalsIgnoreCase(colName)) {
                    return c;
                }
            }
            throw new IllegalArgumentException("Column '" + colName + "' unknown; columns: " + names);
        }
        return i;
    }

    public String getS(int row, String colName) {
        return getS(row, colIndex(colName));
    }

    public int getI(int row, String colName) {
        return getI(row, colIndex(colName));
    }

    /**
     * Writes a cell by column name; an unknown name becomes a new column at the end.
     */
    public void putS(int row, String colName, String value) {
        int c;
        try {
            c = colIndex(colName);
        } catch (IllegalArgumentException e) {
            c = nCols();
            setColumnName(colName, c);
        }
        putS(row, c, value);
    }

    @Override
    public void concat(LTable other) {
        if (names.isEmpty() && other instanceof LTitledTable) {
            names.addAll(((LTitledTable) other).names);
        }
        super.concat(other);
    }

    public LRow<LTitledTable> row(int row) {
        return new LRow<>(this, row);
    }

    /**
     * A one-line summary: the column names and the number of rows.
     */
    public String microdump() {
        return "LTitledTable" + names + " " + numRows() + " rows";
    }

    @Override
    public String dump(String label) {
        return "Columns: " + names + "\n" + super.dump(label);
    }
}
