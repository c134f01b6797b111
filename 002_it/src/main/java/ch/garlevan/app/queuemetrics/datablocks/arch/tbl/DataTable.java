/*
 * Holds a table's ordered column descriptors, its row data and a separate recap table; each added
 * column is appended and its zero-based index returned.
 */
package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;

public class DataTable {

    /**
     * La classe DataTable rappresenta una rappresentazione dati a struttura
     * (quasi) rettangolare, con una serie di colonne ed una serie di record.
     */
    List<ColumnDescr> columns = new ArrayList<>();
    LTable data = new LTable();
    LTable recap = new LTable();
    boolean transposed = false;

    
    // GESTIONE COLONNE
    public int addColumn(String name, Col type) {
        // The value type doubles as the recap type, so getRecapType later returns the same type.
        return addColumn(name, type, type);
    }

    public int addColumn(String name, Col type, Col recapType) {
        ColumnDescr oDescr = new ColumnDescr();
        oDescr.name = name;
        oDescr.type = type;
        oDescr.recapType = recapType;
        return addColumn(oDescr);
    }
    
    public int addColumn ( ColumnDescr oColumn ) {
        // The size is read before the add, so the first column gets 0 and the second gets 1.
        int nIdx = this.columns.size();
        this.columns.add ( oColumn );
        return nIdx;
    }
    public List<ColumnDescr> getColumns (){
        // The internal list itself is returned, so callers that change it change this table's
        // columns.
        return this.columns;
    }

    
    // GESTIONE RIGHE
    public void setData(LTable _data) {
        this.data = _data;
    }

    public void setRecap(LTable _recap) {
        this.recap = _recap;
    }

    public LTable data() {
        return this.data;
    }

    public LTable recap() {
        return this.recap;
    }
}
