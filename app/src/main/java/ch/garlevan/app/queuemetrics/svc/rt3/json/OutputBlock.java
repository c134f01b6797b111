package ch.garlevan.app.queuemetrics.svc.rt3.json;

import it.garlevan.tpf.presentation.html.JsTable;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One rendered wallboard block: the table the block's report gave (the same fields as a
 * {@link JsTable}: cols, data, recap, css, totalRows) and the block as it was asked, so the page can
 * tell which reply belongs to which of its blocks.
 */
public class OutputBlock implements Serializable {

    public Map<String, JsTable.JsTableColumnInfo> cols = new LinkedHashMap<String, JsTable.JsTableColumnInfo>();
    public Map<String, List<String>> data = new LinkedHashMap<String, List<String>>();
    public Map<String, String> recap = new LinkedHashMap<String, String>();
    public Map<String, List<String>> css = new LinkedHashMap<String, List<String>>();
    public int totalRows = 0;

    /** the block as asked; null until set */
    public Rt3Block blockInfo = null;

    /**
     * A block holding the contents of the table (the maps are shared, not copied).
     */
    public static OutputBlock fromJsTable(JsTable t) {
        OutputBlock b = new OutputBlock();
        b.cols = t.cols;
        b.data = t.data;
        b.recap = t.recap;
        b.css = t.css;
        b.totalRows = t.totalRows;
        return b;
    }

    public void setBlockInfo(Rt3Block blockInfo) {
        this.blockInfo = blockInfo;
    }
}
