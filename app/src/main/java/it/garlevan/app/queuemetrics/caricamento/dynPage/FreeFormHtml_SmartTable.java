package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.SmartTable;

/**
 * A data block that is a piece of HTML instead of a table (buttons, placeholders filled by a
 * script). It renders as that HTML, or as nothing while none is set.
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
}
