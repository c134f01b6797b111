package ch.garlevan.app.queuemetrics.datablocks.arch.containers;

/**
 * Il settaggio di report è una collezione di impostazioni di report.
 */
public class ReportSettings {


    /*
    * Niente ancora. Settaggi nulli.
    */
}
