package it.garlevan.app.queuemetrics.caricamento.DataExporters;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 * The kinds of file a report can be exported to, and the page orientations, for the selectors
 * of the report exports (ptReportsExport). Column 0 is the value stored (export_reports.export_type,
 * .orientation), column 1 the label.
 */
public class DataExporterFactory {

    /** An Excel workbook (.xls) */
    public static final String TYPE_XLS = "XLS";

    public static final String ORIENTATION_PORTRAIT = "P";
    public static final String ORIENTATION_LANDSCAPE = "L";

    public static LTable populateAvailableExportTypeSelector(LDecoder dec) {
        LTable lt = new LTable();
        lt.putS(0, 0, TYPE_XLS);
        lt.putS(0, 1, dec.k("reports_export_type_xls"));
        return lt;
    }

    public static LTable populateAvailableExportOrientationSelector(LDecoder dec) {
        LTable lt = new LTable();
        lt.putS(0, 0, ORIENTATION_PORTRAIT);
        lt.putS(0, 1, dec.k("reports_export_orientation_p"));
        lt.putS(1, 0, ORIENTATION_LANDSCAPE);
        lt.putS(1, 1, dec.k("reports_export_orientation_l"));
        return lt;
    }
}
