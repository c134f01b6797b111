package it.garlevan.app.queuemetrics.caricamento.reportsV2;

/** A page of an exported report (a sheet of an XLS file). */
public class ExportPage {

    private String title = "";
    private String shortTitle = "";

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public String getShortTitle() { return shortTitle; }
    public void setShortTitle(String shortTitle) { this.shortTitle = shortTitle == null ? "" : shortTitle; }
}
