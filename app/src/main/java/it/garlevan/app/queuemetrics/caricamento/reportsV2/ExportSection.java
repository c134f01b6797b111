/*
 * Holds a section's title, subtitle and table. Null titles become "", and the table starts empty,
 * but setTable stores whatever it is given, null included.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/** A block of an exported page: its title and its table. */
public class ExportSection {

    private String title = "";
    private String subtitle = "";
    private ExportTable table = new ExportTable();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle == null ? "" : subtitle; }
    public ExportTable getTable() { return table; }
    public void setTable(ExportTable table) { this.table = table; }
}
