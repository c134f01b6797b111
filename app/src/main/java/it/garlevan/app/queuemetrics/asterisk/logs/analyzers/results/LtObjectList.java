package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results;

import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of analysis results that also keeps the objects its rows were made from: row n of the
 * table is object n of the list. Sorting the table keeps rows and objects together.
 */
public abstract class LtObjectList<T> extends LTable {

    private List<T> arData = new ArrayList<>();

    /**
     * Writes the cells of one row from its object.
     */
    protected abstract void fillRow(int row, T obj);

    /**
     * Replaces the contents with one row per object, in list order.
     */
    public void setList(List<? extends T> list) {
        data.clear();
        arData = new ArrayList<>();
        if (list == null) return;
        for (T o : list) {
            addObject(o);
        }
    }

    protected void addObject(T o) {
        int row = numRows();
        arData.add(o);
        fillRow(row, o);
    }

    /**
     * The objects behind the rows, in row order.
     */
    public List<T> getArrayList() {
        return arData;
    }

    /**
     * The object behind a row, or null.
     */
    public T fetchRow(int row) {
        if (row < 0 || row >= arData.size()) return null;
        return arData.get(row);
    }

    @Override
    public void sort(int col, boolean ascending) {
        Map<Object, T> byRow = rowsToObjects();
        super.sort(col, ascending);
        realign(byRow);
    }

    @Override
    public void sortI(int col, boolean ascending) {
        Map<Object, T> byRow = rowsToObjects();
        super.sortI(col, ascending);
        realign(byRow);
    }

    private Map<Object, T> rowsToObjects() {
        Map<Object, T> m = new IdentityHashMap<>();
        for (int i = 0; i < data.size() && i < arData.size(); i++) {
            m.put(data.get(i), arData.get(i));
        }
        return m;
    }

    private void realign(Map<Object, T> byRow) {
        List<T> out = new ArrayList<>(data.size());
        for (Object r : data) {
            out.add(byRow.get(r));
        }
        arData = out;
    }

    protected static int flag(boolean b) {
        return b ? 1 : 0;
    }
}
