/*
 * Builds an exported document from a stored report. The constructor loads either a whole report or
 * one data block view from the database, then prepares an exporter chosen by type, writing to the
 * given file with a translated footer and the decoder's locale. renderAll then walks each page,
 * adding a header section and then every exportable data block view that belongs to that page.
 * Each section comes from dispatching the view's data object method, rendering the resulting
 * table, and turning its columns, data and recap into export columns, which per-view parameters
 * can hide or reorder. Data objects are cached by name for the life of the helper.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DOFactory;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.app.queuemetrics.caricamento.dynPage.AvailableQmReports;
import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.JsTable;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportExporterHelper {
    private static final Logger logger = LoggerFactory.getLogger(ReportExporterHelper.class);

    private Report report;
    private List<Page> pages;
    private List<DataBlockView> dataBlockViews;
    private ReportExporter exporter;
    private LDecoder oDec;
    private LContext oC;
    private LUser oU;
    private LProperties lProps;
    /**
     * Data objects keyed by DO name, filled lazily by dispatchDataBlock and shared by every block
     * rendered through this helper.
     */
    private HashMap<String,BasicDO> hmCacheDO;
    private Connection conn;

    public ReportExporterHelper(LContext oC, LDecoder oDec, LUser oU, LProperties lProps,
                                Connection conn, int reportId, int dataBlockViewId,
                                String exporterType, String filenameWithPath) throws TechException {
        this.oC = oC;
        this.oDec = oDec;
        this.oU = oU;
        this.lProps = lProps;
        this.conn = conn;
        this.hmCacheDO = new HashMap<>();

        ReportsStorage.ManyReports manyReports;
        // A positive view id narrows the load to that single data block view, while zero or a
        // negative id loads the complete report. Both fetches throw unless exactly one report
        // comes back, so get(0) below always has an element.
        if (dataBlockViewId > 0) {
            manyReports = fetchDataBlockViewFromDB(reportId, dataBlockViewId, conn, oC,lProps,oU);
        }
        else {
            manyReports = fetchReportFromDB(reportId, conn, oC,lProps,oU);
        }
        this.report = manyReports.reports.get(0);
        this.pages = manyReports.pages;
        this.dataBlockViews = manyReports.dataBlockViews;

        exporter = ReportExporterFactory.getExporter(exporterType);

        // The footer reads as the translated footer label, " - ", then today's date in the
        // decoder's complete date format.
        String footerLeftText = oDec.k("reports_export_footerline_text") + " - " + U.gtDataOdierna(oDec.k("dateformat_complete"));
        Locale currLang = oDec.getLocale();
        exporter.init(filenameWithPath, footerLeftText, currLang, lProps);
    }

    /**
     * Must follow the constructor, which initialized the exporter; returns that same exporter
     * instance filled with the report, its pages and their sections.
     */
    public ReportExporter renderAll() throws TechException {
        exporter.setReport(getExportReportFromReport(report));

        for (Page currPage : pages) {
            // Page titles are decoded in place on the loaded Page objects before being copied into
            // the export page.
            currPage.setTitle(FA.dec(oDec, currPage.getTitle()));

            int expPageIdx = exporter.addPage(getExportPageFromReportPage(currPage), oDec);

            // Add header title
            DataBlockView headerView = DataBlockView.build("", "OkDO", "HDRRpt", "", "", "", "");
            exporter.addSection(getExportSectionFromDataBlockView(headerView), expPageIdx, oDec);

            // Sort dataBlockViews depending on sort order field
            dataBlockViews.sort(Comparator.comparing(DataBlockView::getSortOrder));

            for (DataBlockView currDataBlockView: dataBlockViews) {
                DoMethodTuple particularDoMethodTuple = new DoMethodTuple();
                // The lookup key is "DoName.DispatchName", for example "OkDO.HDRRpt", resolved
                // against the report catalogue that includes custom data blocks.
                particularDoMethodTuple.setDoAndMethod(currDataBlockView.getDoName().concat(".").concat(currDataBlockView.getDispatchName()));
                AvailableQmReports availableQmReports = new AvailableQmReports();
                availableQmReports.initWithCustomDataBlocks(conn, oU);
                QmReport qmReport = availableQmReports.getReport(particularDoMethodTuple);

                // A view is emitted only when its report exists, is marked exportable, and has
                // this page's id. Views for other pages are skipped here and picked up on their
                // own page's pass.
                if (qmReport.exists() && qmReport.isExportable() && currDataBlockView.getPageId().equals(currPage.getPageId())) {
                    ExportSection section = getExportSectionFromDataBlockView(currDataBlockView);
                    exporter.addSection(section, expPageIdx, oDec);
                }
            }
        }

        return exporter;
    }

    private ExportReport getExportReportFromReport(Report report) {
        ExportReport exportReport = new ExportReport();

        exportReport.setTitle(report.getTitle());
        exportReport.setSubtitle(report.getSubtitle());

        return exportReport;
    }

    private ExportPage getExportPageFromReportPage(Page currPage) {
        ExportPage expPage = new ExportPage();

        expPage.setTitle(currPage.getTitle());
        expPage.setShortTitle(currPage.getShortTitle());

        return expPage;
    }

    /**
     * Dispatches the view's data object and renders the result as a table with the filtering
     * recipe. Each table column, with its data and its recap cell, is converted into an
     * ExportColumn, and the recap formatting copies the column's own alignment, type and
     * typography.
     */
    private ExportSection getExportSectionFromDataBlockView(DataBlockView dataBlockView) throws TechException {
        logger.info("Adding block '{}.{}' - Page id: '{}' View id: '{}'", dataBlockView.doName, dataBlockView.dispatchName, dataBlockView.pageId,
                dataBlockView.dataBlockViewId);
        ExportSection expSection = new ExportSection();
        ExportTable expTable = new ExportTable();

        expSection.setTitle(FA.dec(oDec,dataBlockView.getTitle()));
        expSection.setSubtitle(dataBlockView.getSubtitle());

        SmartTable currSmartTable = dispatchDataBlock(dataBlockView.getDoName(), dataBlockView.getDispatchName(), dataBlockView.getParameters());
        JsTable recipeJsTable = currSmartTable.renderJsTable(new STableFilteringRecipe(), true);
        List<ExportColumn> expColumns = new ArrayList<>();

        recipeJsTable.cols.entrySet().stream().forEach(entrySet -> {
            ExportColumn expColumn = ExportColumn.buildFromJsTableColumnInfo(entrySet.getValue(), recipeJsTable.data.get(entrySet.getKey()),oDec);
            expColumn.recapAlignment = expColumn.alignment;
            expColumn.recapType = expColumn.type;
            expColumn.recapTypography = expColumn.typography;
            expColumn.recapValue = recipeJsTable.recap.get(entrySet.getKey());
            expColumns.add(expColumn);
        });

        for (ExportColumn col : expColumns) {
            expTable.addColumn(col);
        }

        // Column positions from the rendered table set the base order, and the hide and reorder
        // parameters below index into this sorted list.
        expColumns.sort(Comparator.comparingInt(ExportColumn::getPosition));
        expTable.setColumns(expColumns);

        HashMap<String, String> parameters = getParameters(dataBlockView);
        List<ExportColumn> newColumns = new ArrayList<>();
        List<ExportColumn> currentColumns = expTable.getColumns();
        int columnCount = currentColumns.size();
        // Both parameters hold comma-separated zero-based positions, and out-of-range entries are
        // dropped: with 4 columns, "#HIDDENCOLUMNS=1,7" hides only column 1.
        List<Integer> customSortOrder = splitValidColumnPositions(parameters.get("#CUSTOMSORTORDER"),columnCount);
        List<Integer> hiddenColumns = splitValidColumnPositions(parameters.get("#HIDDENCOLUMNS"), columnCount);

        if (hiddenColumns.size() > 0) {
            for (int i = 0; i< hiddenColumns.size(); i++) currentColumns.get(hiddenColumns.get(i)).setHidden(true);
        }

        // A custom order applies only when it lists exactly as many positions as there are
        // columns. With 3 columns, "2,0,1" yields columns 2, 0, 1, while "2,0" matches neither
        // branch, so the position-sorted order set above stays.
        if (customSortOrder.size() > 0 && customSortOrder.size() == currentColumns.size()) {
            for (int j =0; j < customSortOrder.size(); j++) {
                newColumns.add(currentColumns.get(customSortOrder.get(j)));
            }
            expTable.setColumns(newColumns);
        } else if (customSortOrder.size() == 0) {
            expTable.setColumns(currentColumns);
        }

        expSection.setTable(expTable);

        return expSection;
    }

    /**
     * Parses a comma list into positions within 0..numColumns-1, keeping input order and
     * duplicates. With numColumns 3, "1, 5,0,1" gives [1, 0, 1], because 5 is out of range.
     */
    protected static List<Integer> splitValidColumnPositions(String comma, int numColumns) {
        List<Integer> ret = new ArrayList<>();
        List<String> split = Str.split(comma,",");
        for (String s : split) {
            int k = convertIntThatExists(s);
            if (k >= 0 && k < numColumns) ret.add(k);
        }
        return ret;
    }


    private static int convertIntThatExists(String k) {
        int n = U.cint(k.trim());
        // Zero is kept only for the text "0", ignoring surrounding spaces; other text that converts
        // to 0 returns -1, which callers discard as out of range.
        if (n==0) {
            if (k.trim().equalsIgnoreCase("0")) return 0;
            else return -1;
        } else {
            return n;
        }
    }

    private ReportsStorage.ManyReports fetchReportFromDB(int reportId, Connection cx, LContext oC, LProperties lProp, LUser oUser) throws TechException {
        ReportsStorage rs = ReportsStorage.build(cx, oUser, lProp, oC);
        ReportsStorage.ManyReports manyReports = rs.fetchCompleteReportById(reportId);

        // Zero matches and several matches are both treated as a technical failure, reporting the
        // count and the report id.
        if (manyReports.reports.size() != 1) throw new TechException("Found "+manyReports.reports.size()+" reports for reportId:"+reportId);
        return manyReports;
    }

    private ReportsStorage.ManyReports fetchDataBlockViewFromDB(int reportId, int dataBLockViewId, Connection cx, LContext oC, LProperties lProp, LUser oUser) throws TechException {
        ReportsStorage rs = ReportsStorage.build(cx, oUser, lProp, oC);
        ReportsStorage.ManyReports manyReports = rs.fetchSingularDataBlockViewById(reportId, dataBLockViewId);

        if (manyReports.reports.size() != 1) throw new TechException("Found "+manyReports.reports.size()+" reports for reportId:"+reportId+ " And DataBlockViewId: "+dataBLockViewId);
        return manyReports;
    }

    /**
     * On first use, builds the named data object and initializes it with a search query built from
     * the context; later calls with the same name reuse the cached instance. The table comes from
     * its dispatch with the raw parameter text.
     */
    public SmartTable dispatchDataBlock(String doName, String dispatchName, String parameters) throws TechException {
        SmartTable ret = null;
        SearchQuery oQS = SearchQuery.build(oC);
        BasicDO oDO;
        if (!hmCacheDO.containsKey(doName)) {
            oDO = DOFactory.buildDO(doName);
            oDO.init(oC, oDec, oU, lProps, "", oQS, conn);
            hmCacheDO.put(doName, oDO);
        } else {
            oDO = hmCacheDO.get(doName);
        }

        ret = oDO.dispatch(dispatchName, parameters);

        HashMap<String, String> hmParams = new HashMap<>();
        String[] params = parameters.split("\\r?\\n");
        for (String param : params) {
            String[] split = param.split("=");
            if (split.length == 2) hmParams.put(split[0], split[1]);
        }

        return ret;
    }

    /**
     * Reads the view's parameter text as lines split on \n or \r\n, keeping each line with exactly
     * one "=" as a key and value, with later keys overwriting earlier ones. "a=b=c" is dropped,
     * and so is "key=", because split discards the trailing empty piece.
     */
    private HashMap<String, String> getParameters(DataBlockView dataBlockView) {
        HashMap<String, String> hmParams = new HashMap<>();
        String[] params = dataBlockView.getParameters().split("\\r?\\n");
        for (String param : params) {
            String[] split = param.split("=");
            if (split.length == 2) hmParams.put(split[0], split[1]);
        }
        return hmParams;
    }
}
