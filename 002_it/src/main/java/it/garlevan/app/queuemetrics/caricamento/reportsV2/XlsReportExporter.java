/*
 * Builds an XLS workbook with Apache POI HSSF from report pages, sections and tables. addPage
 * creates a sheet, writes footerText as its first row and returns the sheet's index. addSection
 * uses that index to append a title, a subtitle and a table, and getDocument writes the whole
 * workbook to a stream. Each sheet's SheetInfo holds the next free row, and every writer checks it
 * against a row cap, stopping with a single warning once the cap is passed. init must run before
 * any page is added, because it sets the locale number parser, the fonts and the per-table row
 * limit.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.WorkbookUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XlsReportExporter extends GenericReportExporter {

    /**
     * Read only by getReportTitle to build the file name; it is set through setReport.
     */
    ExportReport report;

    private static final Logger logger = LoggerFactory.getLogger(XlsReportExporter.class);

    private static final int TITLE_START_COLUMN = 0;
    private static final int SUBTITLE_START_COLUMN = 0;
    private static final int TABLE_START_COLUMN = 0;
    /**
     * Number of blank rows left after each table's recap row before the next content.
     */
    private static final int TABLE_ROWS_SEPARATOR = 3;
    /**
     * Once a sheet's next-row index exceeds this value, checkNextRowAvailability refuses further
     * rows; the same figure appears in the end-of-file warning text.
     */
    private static final int TABLE_MAX_ROWS = 65435;

    /**
     * lastRowIndex is the next free row to write, not the last written one; lastColumnIndex is
     * only a running cell index while addResultTable fills a row.
     */
    private static class SheetInfo {

        public SheetInfo(Sheet sheet) {
            this.sheet = sheet;
        }

        public Sheet sheet;

        public int lastRowIndex = 0;
        public int lastColumnIndex = 0;
    }

    /**
     * A page's position in this list is the page number that addPage returns and addSection
     * expects.
     */
    private List<SheetInfo> sheets = new ArrayList<SheetInfo>();
    /**
     * Counts how many times each truncated safe sheet name has been requested, so repeated page
     * titles can get a numeric suffix.
     */
    private Map<String,Integer> sheetNames = new HashMap<String,Integer>();

    /**
     * Maps an alignment, typography and content-type combination to the finished style of the
     * first cell that had it. HashMap lookup relies on StyleInfo's equals and hashCode. Only
     * NUMBER, PERCENTAGE and HMS_DURATION combinations are ever stored, so other combinations
     * rebuild their style on every cell.
     */
    private Map<StyleInfo, CellStyle> styleCache = new HashMap<StyleInfo, CellStyle>();
    private Workbook wb = new HSSFWorkbook();

    /**
     * Locale-aware parser used for every numeric conversion; it stays null until init runs.
     */
    private NumberFormat NUMBER_FORMAT;
    private CreationHelper createHelper = wb.getCreationHelper();
    private FormulaEvaluator fev = wb.getCreationHelper().createFormulaEvaluator();
    DataFormat format = wb.createDataFormat();

    private Font titleFont = wb.createFont();
    private Font subTitleFont = wb.createFont();
    private Font headerFont = wb.createFont();
    private Font sheetHeaderFont = wb.createFont();
    private CellStyle tableHeaderCellStyle = wb.createCellStyle();

    /**
     * Default of 1000 rows per table, which init replaces with Props.maxRowsXls(userProps).
     */
    private int maxRowsPerTable = 1000;

    /** Whether the end-of-file warning was already written on the current sheet. */
    private boolean endOfFileWarningPrinted = false;

    public final String TIMES_NEW_ROMAN = "Times New Roman" ;
    /**
     * These three alignment styles are shared by many cells; detectAndApplyFormat assigns them and
     * then adds font and data format through CellUtil, which picks or creates a matching workbook
     * style rather than changing the shared one.
     */
    CellStyle cellStyleLeft = wb.createCellStyle();
    CellStyle cellStyleCenter = wb.createCellStyle();
    CellStyle cellStyleRight = wb.createCellStyle();

    Font fontNormal = wb.createFont();
    Font fontBold = wb.createFont();
    Font fontItalic = wb.createFont();

    /**
     * Configures the shared fonts and styles and the locale parser, then resets page numbering so
     * sheet indexes and duplicate-name counts restart from zero.
     */
    @Override
    public void init(String reportTitle, String footerText, Locale locale, LProperties userProps) {
        super.init(reportTitle, footerText, locale, userProps);

        NUMBER_FORMAT = NumberFormat.getNumberInstance(locale);

        cellStyleLeft.setAlignment(CellStyle.ALIGN_LEFT);
        cellStyleCenter.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleRight.setAlignment(CellStyle.ALIGN_RIGHT);

        fontBold.setBoldweight(Font.BOLDWEIGHT_BOLD);
        fontItalic.setItalic(true);

        titleFont.setFontHeightInPoints((short) 22);
        titleFont.setFontName(TIMES_NEW_ROMAN);
        titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

        subTitleFont.setFontHeightInPoints((short) 18);
        subTitleFont.setFontName(TIMES_NEW_ROMAN);
        subTitleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);

        tableHeaderCellStyle.setFont(headerFont);
        tableHeaderCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        tableHeaderCellStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());

        sheetHeaderFont.setFontName(TIMES_NEW_ROMAN);
        sheetHeaderFont.setFontHeightInPoints((short)12);

        sheets.clear();
        sheetNames.clear();

        maxRowsPerTable = Props.maxRowsXls(userProps);
    }

    @Override
    public void setReport(ExportReport report) {
        this.report = report;
    }

    @Override
    public String getReportTitle() {
        // The result is the report title with spaces turned into underscores, then "-" and a
        // yyyyMMdd_HHmm stamp; without a report it is "Report-" plus the stamp.
        String now = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());

        if (report != null) {
            return ( report.getTitle().replaceAll(" ", "_") + "-" + now);
        }
        else {
           return ("Report-" + now);
        }
    }

    @Override
    public int addPage(ExportPage exportPage, LDecoder decoder) {
        // The flag is reset because each new sheet has its own row count and may need its own
        // end-of-file warning.
        endOfFileWarningPrinted = false;

        boolean isRtl = !FA.isLtrLanguage(decoder);

        // Only the first 25 characters of the title are kept, then WorkbookUtil replaces
        // characters Excel forbids in sheet names.
        String cleanSheetName = WorkbookUtil.createSafeSheetName(Str.sub(exportPage.getTitle(), 0, 25));

        if (sheetNames.containsKey(cleanSheetName)) {
            Integer count = sheetNames.get(cleanSheetName);
            sheetNames.put(cleanSheetName, count + 1);

            // Example: a second page titled "Queue" finds count 1, stores 2 and becomes
            // "Queue_00001"; a third becomes "Queue_00002". The first page keeps the plain name,
            // and 25 characters plus the six-character suffix stay within Excel's 31-character
            // limit.
            cleanSheetName = WorkbookUtil.createSafeSheetName(Str.sub(cleanSheetName, 0, 25) + "_" + String.format("%05d", count));
        } else {
            sheetNames.put(cleanSheetName, 1);
        }

        Sheet sheet = wb.createSheet(cleanSheetName);
        sheet.setRightToLeft(isRtl);

        SheetInfo sheetInfo = new SheetInfo(sheet);
        sheets.add(sheetInfo);

        // The header is written before the index is returned, so sections always start below it.
        addSheetHeader(sheetInfo);
        return sheets.size() - 1;
    }

    @Override
    public void addSection(ExportSection section, int pageNumber, LDecoder decoder) throws TechException {

        // Throws when the index is past the last page or the section is null; title and subtitle
        // must be non-null later, because their length is read.
        if (pageNumber > sheets.size() - 1 || sheets.get(pageNumber) == null || section == null) {
            throw new TechException("Invalid report page specified when exporting to XLS file");
        }

        SheetInfo sectionInfo = sheets.get(pageNumber);

        // If the sheet is already past the row cap the whole section is skipped; the check has
        // already written the one warning row.
        if (!checkNextRowAvailability(sectionInfo)) {
            return;
        }

        // The order matters: each call advances lastRowIndex, so the title, the subtitle and the
        // table stack downward in this sequence.
        addSectionTitle(sectionInfo, section.getTitle());
        addSectionSubTitle(sectionInfo, section.getSubtitle());
        addResultTable(sectionInfo, section.getTable(), decoder);
    }

    @Override
    public String getContentType() {
        return "application/vnd.ms-excel";
    }

    @Override
    public String getDefaultExtension() {
        return("xls");
    }

    @Override
    public OutputStream getDocument(OutputStream out) throws IOException, TechException {
        // The whole workbook is serialized in one go; the same stream is returned and is left open
        // for the caller.
        wb.write(out) ;
        return out;
    }

    /**
     * Writes footerText in the sheet's first free row, then advances by two so one blank row
     * separates it from the first section.
     */
    private void addSheetHeader(SheetInfo sheetInfo) {
        if (!checkNextRowAvailability(sheetInfo)) {
            return;
        }

        CellStyle cs = wb.createCellStyle();
        cs.setFont(sheetHeaderFont);

        Cell c = sheetInfo.sheet.createRow(sheetInfo.lastRowIndex).createCell(TITLE_START_COLUMN);
        c.setCellStyle(cs);
        c.setCellValue(footerText);

        sheetInfo.lastRowIndex = sheetInfo.lastRowIndex + 2;
    }

    /**
     * Core function that adds a title to the page.
     */
    private void addSectionTitle(SheetInfo sectionInfo, String title) {

        // An empty title writes nothing and uses no row; otherwise the title takes exactly one
        // row.
        if (!checkNextRowAvailability(sectionInfo)) {
            return;
        }

        if (title.length() == 0) {
            return;
        }

        CellStyle cs = wb.createCellStyle();
        cs.setFont(titleFont);

        Cell c = sectionInfo.sheet.createRow(sectionInfo.lastRowIndex).createCell(TITLE_START_COLUMN);
        c.setCellStyle(cs);
        c.setCellValue(title);

        sectionInfo.lastRowIndex++;
    }

    private void addSectionSubTitle(SheetInfo sectionInfo, String subtitle) {

        // Like the title, an empty subtitle takes no row; a non-empty one takes one row in the
        // smaller bold font.
        if (!checkNextRowAvailability(sectionInfo)) {
            return;
        }

        if (subtitle.length() == 0) {
            return;
        }

        CellStyle cs = wb.createCellStyle();
        cs.setFont(subTitleFont);

        Cell c = sectionInfo.sheet.createRow(sectionInfo.lastRowIndex).createCell(SUBTITLE_START_COLUMN);
        c.setCellStyle(cs);
        c.setCellValue(subtitle);

        sectionInfo.lastRowIndex++;
    }

    /**
     * Layout: one blank row, a header row, value rows, a recap row, then separator rows. Example:
     * starting at row 2 with 5 data rows, row 2 stays blank, the header goes in row 3, values in
     * rows 4 to 8 and the recap in row 9, and the next content starts at row 13.
     */
    private void addResultTable(SheetInfo sectionInfo, ExportTable table, LDecoder decoder) {
        sectionInfo.lastRowIndex ++;

        // The same column list drives the header, the values and the recap, so all three rows stay
        // aligned cell by cell.
        List<ExportColumn> columns = table.getValidColumnsOnly();

        if (!checkNextRowAvailability(sectionInfo)) {
            return;
        }

        Row r = sectionInfo.sheet.createRow(sectionInfo.lastRowIndex++);

        int columnId = TABLE_START_COLUMN;

        for (ExportColumn column: columns) {
            String cellValue = replaceUnwantedChars(column.getTitle());

            Cell c = r.createCell(columnId);
            c.setCellValue(cellValue);
            c.setCellStyle(tableHeaderCellStyle);

            columnId++;
        }

        // Values

        int rowNum = 0;
        // The loop stops at whichever comes first: all rows written, the sheet row cap reached
        // (which writes the end-of-file warning once), or maxRowsPerTable rows written.
        while (rowNum < table.getNumRows()
                && checkNextRowAvailability(sectionInfo)
                && rowNum < maxRowsPerTable) {
            r = sectionInfo.sheet.createRow(sectionInfo.lastRowIndex++);

            sectionInfo.lastColumnIndex = TABLE_START_COLUMN;

            for (ExportColumn column: columns) {
                Cell c = r.createCell(sectionInfo.lastColumnIndex++);
                // Each column's value list is indexed by row number and cast to String, so it must
                // hold at least getNumRows string entries.
                String cellValue = replaceUnwantedChars((String) column.getValues().get(rowNum));
                c.setCellValue(cellValue);

                // detect contents and apply style
                detectAndApplyFormat(c, column, decoder);
            }
            rowNum++;
        }

        // Recap
        r = sectionInfo.sheet.createRow(sectionInfo.lastRowIndex++);

        // The recap row is always created, but it stays empty unless some column has a non-empty
        // recap value.
        sectionInfo.lastColumnIndex = TABLE_START_COLUMN;

        boolean hasRecap = false;
        for (ExportColumn column: columns) {
            if (column.getRecapValue() != null && column.getRecapValue().length() > 0 ) {
                hasRecap = true;
            }
        }

        if (hasRecap) {
            for (ExportColumn column: columns) {

                Cell c = r.createCell(sectionInfo.lastColumnIndex++);
                String cellValue = replaceUnwantedChars(column.getRecapValue());
                c.setCellValue(cellValue);

                // detect contents and apply style
                detectAndApplyFormat(c, column, decoder);

                // The dash is set after formatting; an empty value was treated as TEXT, so the
                // dash stays plain text.
                if (cellValue.isEmpty()) {
                    c.setCellValue("-");
                }
            }
        }

        // Add row separator space
        sectionInfo.lastRowIndex += TABLE_ROWS_SEPARATOR;

        // Only the per-table limit triggers this message: with 1500 rows and a limit of 1000 it
        // reports "...500 rows missing". If the sheet cap stopped the loop earlier, rowNum is
        // below the limit and no message is written.
        if (rowNum == maxRowsPerTable && table.getNumRows() > maxRowsPerTable) {
            endOfTableWarning(sectionInfo, table.getNumRows() - maxRowsPerTable);
        }
    }

    /**
     * Check if we've reached the end of the file.
     * If so, put a warning sign and do nothing about it.
     */
    private boolean checkNextRowAvailability(SheetInfo sectionInfo) {
        // The first refusal on a sheet writes the warning on the next row, which advances
        // lastRowIndex; later calls only return false until addPage resets the flag.
        if (sectionInfo.lastRowIndex > TABLE_MAX_ROWS) {
            if (!endOfFileWarningPrinted) {
                endOfFileWarning(sectionInfo);
                endOfFileWarningPrinted = true;
            }
            return(false);
        }
        else {
            return(true);
        }
    }

    /**
     * Detects the contents of the cell and applies the matching style and number format.
     */
    private void detectAndApplyFormat(Cell cell, ExportColumn column, LDecoder decoder ) {
        // Works on the text the caller just stored in the cell. Empty text is forced to TEXT so
        // nothing is converted, and HTML_TD columns are typed per value by DataTypeDetector.
        String cellValue = cell.getStringCellValue();

        it.garlevan.tpf.presentation.html.st.Cell.Contents cellType = column.getType();
        if (cellValue.isEmpty()) {
            cellType = it.garlevan.tpf.presentation.html.st.Cell.Contents.TEXT;
        }

        if (cellType == it.garlevan.tpf.presentation.html.st.Cell.Contents.HTML_TD) {
            // check for days and hours
            cellType = DataTypeDetector.detectDataType(cellValue);
        }

        // get/create style
        StyleInfo styleInfo = new StyleInfo(column.getAlignment(), column.getTypography(), cellType);
        // A cached style already carries its font and data format, so the branches below only
        // register a style when it was built fresh.
        boolean styleCached = false;
        if (styleCache.containsKey(styleInfo)) {
            styleCached = true;
            cell.setCellStyle(styleCache.get(styleInfo));
        } else {
            // In right-to-left languages LEFT and RIGHT alignments are swapped, so text hugs the
            // same visual edge it would in a left-to-right sheet.
            boolean ltr = FA.isLtrLanguage(decoder);

            CellStyle cs = getCellStyleFromColumnInfo(column, ltr);

            Font f = getFontFromColumnInfo(column);
            cell.setCellStyle(cs);
            CellUtil.setCellStyleProperty(cell, wb, CellUtil.FONT, f.getIndex());
        }

        // format data
        if (cellType == it.garlevan.tpf.presentation.html.st.Cell.Contents.HMS_DURATION) {
            // We'll build here our own special format for
            // time durations, which can go over the 24 hour mark.
            // Excel cells will then use the right time measure,
            // and you can sum over those without using any fancy formula.
            // The value we apply is the fraction of a day.
            short fmt = createHelper.createDataFormat().getFormat("[h]:mm:ss");
            // The brackets in "[h]:mm:ss" let hours run past 24, so a summed duration column
            // shows, for example, 30:00:00 instead of wrapping around.
            if (!styleCached) {
                CellUtil.setCellStyleProperty(cell, wb, CellUtil.DATA_FORMAT, fmt);
                styleCache.put(styleInfo, cell.getCellStyle());
            }

            // Example: "1:30:00" gives 5400 seconds, stored as 5400/86400 = 0.0625 of a day; a
            // plain "90" is read as seconds and stored as 90/86400.
            String timeString = cellValue;
            double value = 0;
            // a plain number in a duration column (a column that shows its seconds so) is a number of seconds
            value = timeString.contains(":") ? convertTimeStringToExcelValue(timeString)
                    : convertFormattedNumberStringToDouble(timeString, decoder) / (60 * 60 * 24);
            cell.setCellValue(value);
            cell.setCellType(Cell.CELL_TYPE_NUMERIC);

        } else if (cellType == it.garlevan.tpf.presentation.html.st.Cell.Contents.NUMBER) {
            // Example: with an English locale, "1,234.5" becomes 1234.5; a parse failure stores 0
            // after logging.
            double value = convertFormattedNumberStringToDouble(cell.getStringCellValue(), decoder);
            cell.setCellValue(value);

            short fmt = getNumberFormat(decoder);
            if (!styleCached) {
                CellUtil.setCellStyleProperty(cell, wb, CellUtil.DATA_FORMAT, fmt);
                styleCache.put(styleInfo, cell.getCellStyle());
            }

            cell.setCellType(Cell.CELL_TYPE_NUMERIC);

        } else if (cellType == it.garlevan.tpf.presentation.html.st.Cell.Contents.PERCENTAGE) {
            // Example: "12.5%" becomes 0.125 and shows as a percentage through the percent format.
            // A lone "%" leaves the cell as text but still gives it that format.
            String s = cell.getStringCellValue().replace("%","");
            if (!s.isEmpty()) {
                double value = convertFormattedNumberStringToDouble(s, decoder) / 100.0;
                cell.setCellValue(value);
                cell.setCellType(Cell.CELL_TYPE_NUMERIC);
            }

            short fmt = getPercentageFormat(decoder);
            if (!styleCached) {
                CellUtil.setCellStyleProperty(cell, wb, CellUtil.DATA_FORMAT, fmt);
                styleCache.put(styleInfo, cell.getCellStyle());
            }
        }
        // other formats -> just leave general
    }

    /**
     * Get NUMBER format
     */
    private short getNumberFormat(LDecoder decoder) {
        // DataFormat.getFormat returns the index of an existing format string or registers a new
        // one, so repeated calls do not multiply formats.
        String fmtStr = buildFormat("NUM", nDecimalDigits(decoder));
        return format.getFormat(fmtStr);
    }

    /**
     * Get PERCENTAGE format
     */
    private short getPercentageFormat(LDecoder decoder) {
        String fmtStr = buildFormat("PRC", nDecimalDigits(decoder));
        return format.getFormat(fmtStr);
    }

    private int nDecimalDigits(LDecoder decoder) {
        return(decoder.getDefaultDigits());
    }

    /**
     * Helper function to build whatever format we like here.
     */
    protected static String buildFormat(String format, int nDecimals) {
        // NUM uses '#' for its decimals, so trailing zeros are hidden, while PRC uses '0', so
        // every decimal place is always shown. Any other type name throws
        // IllegalArgumentException.
        String mainFormat, suffix;
        switch (format) {
            case "PRC":
                mainFormat = "0";
                suffix = "%";
                break;
            case "NUM":
                mainFormat = "#";
                suffix = "";
                break;
            default:
                throw new IllegalArgumentException("Unknown type: " + format);
        }

        // With no decimals, NUM gives "0" and PRC gives "0%"; with two, "0.##" and "0.00%".
        if (nDecimals == 0) {
            return (Str.str("0", suffix));
        } else {
            return (Str.str("0",
                    ".",
                    Str.times(mainFormat, nDecimals),
                    suffix));
        }
    }

    /**
     * Get the cell style to which we apply styling data
     */
    private CellStyle getCellStyleFromColumnInfo(ExportColumn column, boolean ltr) {
        // CENTER is the same in both directions, and an unlisted alignment falls back to the
        // shared left style.
        switch (column.getAlignment()) {
            case LEFT:
                return ltr ? cellStyleLeft : cellStyleRight;
            case CENTER:
                return cellStyleCenter;
            case RIGHT:
                return ltr ? cellStyleRight : cellStyleLeft;
            default:
                return cellStyleLeft;
        }
    }

    /**
     * Get the font to which we apply styling data
     */
    private Font getFontFromColumnInfo(ExportColumn column) {
        // Any typography other than BOLD or ITALIC gets the plain font.
        switch (column.getTypography()) {
            case NORMAL:
                return fontNormal;
            case BOLD:
                return fontBold;
            case ITALIC:
                return fontItalic;
            default:
                return fontNormal;
        }
    }

    /**
     * Convert time string (h:mm:ss or mm:ss) to fractional value
     * valid for Excel to display in h:mm:ss format
     */
    private double convertTimeStringToExcelValue(String timeString) {
        // Only two or three colon-separated parts are accepted; anything else returns 0.
        String[] tokens = timeString.split("\\:");

        boolean ok = false;

        // An mm:ss value gets "00:" prepended so it takes the three-part path: "05:30" becomes
        // "00:05:30", which is 330 seconds, about 0.00382 of a day.
        if (tokens.length == 2) {
            timeString = "00:" + timeString;
            tokens = timeString.split("\\:");
            ok = true;
        }
        if (tokens.length == 3) {
            ok = true;
        }

        if (ok) {
            int by_hour = 60 * 60;
            int by_minut = 60;
            int by_second = 1;

            int seconds = (U.cint(tokens[0]) * by_hour)
                    + (U.cint(tokens[1]) * by_minut)
                    + U.cint(tokens[2]) * by_second;

            int secondsInDay = 60 * 60 * 24;

            // In the double value the integral part is the number of days.
            // So, after an entire day, we add 1 unit.
            // After 12 hours, we get a .5 day.

            // The value returned is a fraction of the entire day.
            return(seconds / (1.0 * secondsInDay));
        }
        else return(0);
    }

    private double convertFormattedNumberStringToDouble(String formattedString, LDecoder decoder) {

        try {
            // NumberFormat.parse reads from the start and may stop early, so "12abc" yields 12;
            // only text with no leading number throws, and that is logged and becomes 0.
            return NUMBER_FORMAT.parse(formattedString).doubleValue();
        }
        catch (ParseException e) {
            logger.error("Error Parsing formatted number string: " + formattedString
                    + " with this locale: " + decoder.getLocale()
                    + " NumberFormat:" + NUMBER_FORMAT.toString());
            return(0);
        }
    }

    // ---------------------------------------------------------------------
    //  Special messages
    // ---------------------------------------------------------------------
    /**
     * End of file warning. We're really close to the limit of rows available in the XLS format.
     */
    private void endOfFileWarning(SheetInfo sectionInfo) {

        // Uses the row just past the cap and advances lastRowIndex, so the sheet stays over the
        // cap and later writes keep being refused.
        sectionInfo.sheet
                .createRow(sectionInfo.lastRowIndex++)
                .createCell(TABLE_START_COLUMN)
                .setCellValue("[Missing Data, the page contains more than 65435 rows]");
    }

    /**
     * We've reached the end of the table. This message is shown at the end.
     */
    private void endOfTableWarning(SheetInfo sectionInfo, int nMissing) {
        // Called after the separator rows are added, so the message appears below the table's
        // trailing blank space.
        sectionInfo.sheet
                .createRow(sectionInfo.lastRowIndex++)
                .createCell(TABLE_START_COLUMN)
                .setCellValue("..." + nMissing + " rows missing. Please increase maximum XLS rows allowed for exporting.");
    }
}
