/*
 * Holds the report's title and subtitle for an exporter; the setters turn null into "", so the
 * getters never return null.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/** The report as an exporter writes it. */
public class ExportReport {

    private String title = "";
    private String subtitle = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle == null ? "" : subtitle; }
}
