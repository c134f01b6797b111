package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.exceptions.TechException;

/**
 * The exporter of a format: "XLS" (the one format the tree holds).
 */
public class ReportExporterFactory {

    public static ReportExporter getExporter(String type) throws TechException {
        if ("XLS".equalsIgnoreCase(type == null ? "" : type.trim())) {
            return new XlsReportExporter();
        }
        throw new TechException("Unknown report export type: '" + type + "'");
    }
}
