package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.presentation.html.st.Cell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A table as the JSON services give it to the browser (Jackson writes the public fields), made
 * by {@link SmartTable#renderJsTable}. It is kept by column, under each column's id:
 * <pre>
 * { "cols":  { "c0": {"id":"c0", "ttl":"Agent", "pos":0, "width":"150", "type":"TEXT",
 *                     "align":"LEFT", "typography":"NORMAL", "sort":"T", "tip":""}, ... },
 *   "data":  { "c0": ["Agent/101", "Agent/102"], ... },
 *   "recap": { "c0": "", ... },
 *   "css":   { "c3": ["stData", "stDataRed"] },
 *   "totalRows": 2 }
 * </pre>
 * "data" holds the page asked for, each value formatted in the decoder's language (HTML for
 * columns of type HTML_TD: what stands inside the cell); "css" the class that a decorator gave
 * each such cell (e.g. the colour of an alarm), for the columns that have one; "totalRows" counts
 * the rows of the whole table, for paging.
 * A new JsTable is an empty table.
 */
public class JsTable {

    /** the columns by id, in display order */
    public Map<String, JsTableColumnInfo> cols = new LinkedHashMap<>();
    /** the values of each column, one per row of the page */
    public Map<String, List<String>> data = new LinkedHashMap<>();
    /** the recap (totals) value of each column; "" if the column has none */
    public Map<String, String> recap = new LinkedHashMap<>();
    /** the class of each HTML cell of a column, one per row of the page; only columns with classes */
    public Map<String, List<String>> css = new LinkedHashMap<>();
    /** the number of rows of the whole table */
    public int totalRows = 0;

    /**
     * One column of a {@link JsTable}.
     */
    public static class JsTableColumnInfo {
        public String id = "";
        /** the title */
        public String ttl = "";
        /** the display position, from 0 */
        public int pos = 0;
        public String width = "";
        /** how the values are to be read */
        public Cell.Contents type = Cell.Contents.TEXT;
        public Cell.Alignment align = Cell.Alignment.LEFT;
        public Cell.Typography typography = Cell.Typography.NORMAL;
        /** the sort code; "" if the column cannot be sorted */
        public String sort = "";
        /** the tooltip of the title */
        public String tip = "";
    }

    void addColumn(JsTableColumnInfo ci) {
        cols.put(ci.id, ci);
        data.put(ci.id, new ArrayList<>());
    }
}
