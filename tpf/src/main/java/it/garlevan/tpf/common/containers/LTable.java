package it.garlevan.tpf.common.containers;

import it.garlevan.tpf.U;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A growable two-dimensional table of cells, addressed by (row, column) from 0.
 * Writing a cell past the end grows the table; reading a cell that was never written gives
 * "" (or 0). It carries the results of SQL selects, of the log analysis and of the reports.
 */
public class LTable implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final ArrayList<ArrayList<Object>> data = new ArrayList<>();
    private int maxCols = 0;

    public LTable() {
    }

    public int numRows() {
        return data.size();
    }

    public int nCols() {
        return maxCols;
    }

    public Object getObject(int row, int col) {
        if (row < 0 || col < 0 || row >= data.size()) {
            return null;
        }
        ArrayList<Object> r = data.get(row);
        return col < r.size() ? r.get(col) : null;
    }

    public String getS(int row, int col) {
        Object o = getObject(row, col);
        return o == null ? "" : o.toString();
    }

    public int getI(int row, int col) {
        Object o = getObject(row, col);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return U.cint(o == null ? "" : o.toString());
    }

    public double getD(int row, int col) {
        Object o = getObject(row, col);
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        try {
            return Double.parseDouble(o == null ? "" : o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void putObject(int row, int col, Object value) {
        if (row < 0 || col < 0) {
            throw new IndexOutOfBoundsException("Cell (" + row + "," + col + ")");
        }
        while (data.size() <= row) {
            data.add(new ArrayList<>());
        }
        ArrayList<Object> r = data.get(row);
        while (r.size() <= col) {
            r.add(null);
        }
        r.set(col, value);
        if (col + 1 > maxCols) {
            maxCols = col + 1;
        }
    }

    public void putS(int row, int col, String value) {
        putObject(row, col, value);
    }

    public void putI(int row, int col, int value) {
        putObject(row, col, value);
    }

    public void putD(int row, int col, double value) {
        putObject(row, col, value);
    }

    /**
     * The first row whose cell in the column equals the value, or -1.
     */
    public int find(int col, String value) {
        for (int r = 0; r < data.size(); r++) {
            if (getS(r, col).equals(value)) {
                return r;
            }
        }
        return -1;
    }

    public int find(int col, int value) {
        return find(col, Integer.toString(value));
    }

    /**
     * Appends a copy of one row of another table.
     */
    public void addLtRow(LTable from, int row) {
        int dest = data.size();
        ArrayList<Object> r = from.data.get(row);
        if (r.isEmpty()) {
            data.add(new ArrayList<>());
        }
        for (int c = 0; c < r.size(); c++) {
            putObject(dest, c, r.get(c));
        }
    }

    /**
     * Appends all the rows of another table.
     */
    public void concat(LTable other) {
        if (other == null) {
            return;
        }
        for (int r = 0; r < other.numRows(); r++) {
            addLtRow(other, r);
        }
    }

    /**
     * Sorts the rows on a column: numbers (cells written with putI/putD) in numeric order,
     * everything else as text.
     */
    public void sort(int col, boolean ascending) {
        Comparator<ArrayList<Object>> cmp = (a, b) -> compareCells(cell(a, col), cell(b, col));
        data.sort(ascending ? cmp : cmp.reversed());
    }

    /**
     * Sorts the rows on a column read as integers.
     */
    public void sortI(int col, boolean ascending) {
        Comparator<ArrayList<Object>> cmp = Comparator.comparingLong(a -> toLong(cell(a, col)));
        data.sort(ascending ? cmp : cmp.reversed());
    }

    public List<String> getColumnS(int col) {
        List<String> l = new ArrayList<>();
        for (int r = 0; r < data.size(); r++) {
            l.add(getS(r, col));
        }
        return l;
    }

    public List<String> getColumnS(String colName) {
        return getColumnS(colIndex(colName));
    }

    /**
     * The position of a named column; a plain table has no names.
     */
    public int colIndex(String colName) {
        throw new IllegalArgumentException("Column '" + colName + "' unknown: the table has no column names");
    }

    /**
     * The rows, in order. As a cell does, a row past the end reads as empty: rows().get(0) of an
     * empty table is a row of "".
     */
    public List<LRow> rows() {
        List<LRow> l = new ArrayList<LRow>() {
            @Override
            public LRow get(int r) {
                return r >= size() ? new LRow<>(LTable.this, r) : super.get(r);
            }
        };
        for (int r = 0; r < data.size(); r++) {
            l.add(new LRow<>(this, r));
        }
        return l;
    }

    /**
     * A readable listing of the table, headed by the label.
     */
    public String dump(String label) {
        StringBuilder sb = new StringBuilder();
        sb.append("--- ").append(label).append(": ").append(numRows()).append(" rows x ").append(nCols()).append(" cols\n");
        for (int r = 0; r < data.size(); r++) {
            sb.append(r).append(':');
            for (int c = 0; c < nCols(); c++) {
                sb.append(" [").append(getS(r, c)).append(']');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return dump(getClass().getSimpleName());
    }

    private static Object cell(ArrayList<Object> r, int col) {
        return col < r.size() ? r.get(col) : null;
    }

    private static int compareCells(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return (a == null ? "" : a.toString()).compareTo(b == null ? "" : b.toString());
    }

    private static long toLong(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(o == null ? "" : o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
