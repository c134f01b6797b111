package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Writes a report into a document of one format: the report, then its pages, then the sections
 * (a title and a table) of each page; {@link #getDocument} writes the document out.
 */
public interface ReportExporter {

    /**
     * @param fileName   the file the document is meant for
     * @param footerText the line that heads each page
     */
    void init(String fileName, String footerText, Locale locale, LProperties userProps);

    void setReport(ExportReport report);

    /** The title of the document, fit for a file name. */
    String getReportTitle();

    /** Adds a page; its number, for {@link #addSection}. */
    int addPage(ExportPage exportPage, LDecoder decoder);

    void addSection(ExportSection section, int pageNumber, LDecoder decoder) throws TechException;

    String getContentType();

    String getDefaultExtension();

    OutputStream getDocument(OutputStream out) throws IOException, TechException;
}
