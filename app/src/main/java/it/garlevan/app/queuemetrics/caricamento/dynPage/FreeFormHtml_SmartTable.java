package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.List;

/**
 * A data block that is a piece of HTML instead of a table (buttons, placeholders filled by a
 * script). It renders as that HTML, or as nothing while none is set; for the JSON services (the
 * reports page's GetDataBlocks) as one untitled cell of type HTML_TD holding it.
 */
public class FreeFormHtml_SmartTable extends SmartTable {

    private String html = "";

    public FreeFormHtml_SmartTable(String name, LTable lt) {
        super(name, lt);
    }

    /**
     * A block named name that renders as the HTML given.
     */
    public static FreeFormHtml_SmartTable build(String name, String html) {
        FreeFormHtml_SmartTable t = new FreeFormHtml_SmartTable(name, null);
        t.setHTML(html);
        return t;
    }

    public void setHTML(String html) {
        this.html = html == null ? "" : html;
    }

    @Override
    public String render() {
        return html;
    }

    @Override
    public JsTable renderJsTable(STableFilteringRecipe recipe, boolean withRecap) {
        JsTable js = new JsTable();
        JsTable.JsTableColumnInfo ci = new JsTable.JsTableColumnInfo();
        ci.id = "html";
        ci.type = Cell.Contents.HTML_TD;
        js.cols.put(ci.id, ci);
        js.data.put(ci.id, new ArrayList<>(List.of(html)));
        js.recap.put(ci.id, "");
        js.totalRows = 1;
        return js;
    }
}
