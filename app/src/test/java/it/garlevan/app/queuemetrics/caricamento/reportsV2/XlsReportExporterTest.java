/*
 * Checks the XLS export of reports saved through the reports page. One test builds the document in
 * process: caricaCodaFast.analizza runs the search into a context, then ReportExporterHelper
 * renders the stored report into bytes that POI reads back. Another feeds XlsReportExporter a
 * table built by hand. The remaining tests add calls to their own data, store a public report
 * carrying its period, queue and data source, and read the rows of the mailed XLS through
 * ReportTestData.mailedXls. The short-call test sets a default property and clears it in finally.
 */
package it.garlevan.app.queuemetrics.caricamento.reportsV2;

import it.garlevan.app.queuemetrics.ReportTestData;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.caricamento.caricaCodaFast;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import static it.garlevan.app.queuemetrics.ReportTestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A report saved through the reports page exports, on the results of its
 * search, into an XLS file that POI reads back: a sheet per page, a table per block, a row per call;
 * a number 0 keeps a format that shows it, a table's total of a number column is a number;
 * a known caller's cell reads "Name <number>", an IVR wait of 10 s 0:00:10; with a default short-call limit, the stored report's
 * page, its XLS and the reports page leave out the same short call.
 */
class XlsReportExporterTest {

    @Test
    void savedReportExportsItsBlocksRowByRow() throws Exception {
        // Its own data set, so the calls belong to this test's queue and partition.
        ReportTestData d = new ReportTestData();
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        // A public report with one page, "Answered", holding one CallsOK block titled "Calls"; the
        // page title becomes the sheet name read below.
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"Xls" + d.n
                + "\",\"public\":true},\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Answered\"}],"
                + "\"dataBlockViews\":[{\"dataBlockViewId\":\"D1\",\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":"
                + "\"CallsOK\",\"title\":\"Calls\"}],\"query\":{\"queues\":[]}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);

        // The search as the classic form would post it: queue, source partition, and 09:00 to
        // 12:00 on the calls' day.
        LContext ctx = new LContext();
        ctx.putS("CODA_queuesIn", d.queue);
        ctx.putS("CODA_file", "sql:" + d.part);
        ctx.putS("CODA_dtInizio", "2024-03-05 09:00:00");
        ctx.putS("CODA_dtFine", "2024-03-05 12:00:00");
        LUser u = new LUser("900", "x", "", "", "3", "USER", "USER", "0");
        // Every call on this ServletContext returns "src/main/webapp" followed by its first
        // argument, so LDecoder reads the web app's files from the source tree.
        ServletContext app = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServletContext.class}, (p, meth, a) -> "src/main/webapp" + a[0]); // the web app's files
        LDecoder dec = new LDecoder(app, "en");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Connection c = ReportTestData.conn()) {
            // Fills ctx with the results of the search; it must run before the exporter, which is
            // given the same ctx.
            caricaCodaFast.analizza(ctx, c, u, dec, new LProperties());
            // Renders the stored report, whose id comes from the reply, as XLS into the byte
            // buffer.
            new ReportExporterHelper(ctx, dec, u, new LProperties(), c, Integer.parseInt(m.group(1)), 0, "XLS", "x.xls")
                    .renderAll().getDocument(out);
        }

        Sheet s = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("Answered");
        List<String> callers = new ArrayList<>();
        int callerCol = -1;
        // Scans every cell: the cell reading Caller sets the column, and each later cell in that
        // column is taken as a caller.
        for (Row r : s) {
            for (int i = 0; i < r.getLastCellNum(); i++) {
                String v = r.getCell(i) == null ? "" : r.getCell(i).toString();
                if (v.equals("Caller")) callerCol = i;
                else if (i == callerCol) callers.add(v);
            }
        }
        assertEquals(List.of("222", "444"), callers); // the two taken calls
        // The table's title row holds the block title in its first cell.
        assertEquals("Calls", s.getRow(findRow(s, "Calls")).getCell(0).getStringCellValue());
        // the first call's holds, a number 0: its format shows it as 0 (not empty, nor "." with decimals)
        int titles = findRow(s, "Calls") + 2;
        Cell holds = s.getRow(titles + 1).getCell(15);
        // A numeric 0 prints as 0.0 through POI's toString and keeps the format 0.##.
        assertEquals("Holds 0.0 0.##", s.getRow(titles).getCell(15) + " " + holds + " " + holds.getCellStyle().getDataFormatString());
    }

    /** The total of a number column (the recap row of its table) is a number, as the column's values are. */
    @Test
    void theTotalOfANumberColumnIsANumber() throws Exception {
        // One number column with values 1 and 2 and a recap of 3.
        ExportColumn col = new ExportColumn();
        col.type = it.garlevan.tpf.presentation.html.st.Cell.Contents.NUMBER;
        col.values = List.of("1", "2");
        col.recapValue = "3";
        ExportSection sec = new ExportSection();
        sec.getTable().addColumn(col);
        ExportPage page = new ExportPage();
        page.setTitle("Totals");
        // The same proxy as above, resolving paths under src/main/webapp.
        LDecoder dec = new LDecoder((ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServletContext.class}, (p, meth, a) -> "src/main/webapp" + a[0]), "en");
        XlsReportExporter x = new XlsReportExporter();
        x.init("R", "", java.util.Locale.ENGLISH, new LProperties());
        // The result of addPage is where addSection writes the section.
        x.addSection(sec, x.addPage(page, dec), dec);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        x.getDocument(out);

        Sheet s = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("Totals");
        // The recap row is the sheet's last row, and its first cell is the total.
        Cell total = s.getRow(s.getLastRowNum()).cellIterator().next();
        // A number cell rather than text: NUMERIC, printed by POI as 3.0.
        assertEquals("NUMERIC 3.0", total.getCellTypeEnum() + " " + total);
    }

    /**
     * The row number of the first row whose first cell reads v, or -1 when no row does.
     */
    static int findRow(Sheet s, String v) {
        for (Row r : s) {
            if (r.getCell(0) != null && v.equals(r.getCell(0).toString())) return r.getRowNum();
        }
        return -1;
    }

    /** A public report of the test data's queue, period and partition, with one block on one page; its id. */
    static String report(TestApp.Browser b, ReportTestData d) throws Exception {
        // Its query holds d's period, its queue id and the test partition as data source.
        String saved = b.post("SaveReport.do", "parameters", "{\"report\":{\"reportId\":\"T1\",\"title\":\"R" + d.n + "\",\"public\":true},"
                + "\"pages\":[{\"pageId\":\"P1\",\"reportId\":\"T1\",\"title\":\"Calls\"}],\"dataBlockViews\":[{\"dataBlockViewId\":\"D1\","
                + "\"pageId\":\"P1\",\"doName\":\"DetailsDO\",\"dispatchName\":\"CallsOK\",\"title\":\"Calls\"}],\"query\":{"
                + "\"timeRange\":{\"type\":\"FIXED\",\"from\":\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\""
                + d.queueId + "\"],\"settings\":{\"dataSource\":\"sql:" + d.part + "\"}}}").body();
        Matcher m = Pattern.compile("\"reportId\":\"(\\d+)\"").matcher(saved);
        assertTrue(m.find(), saved);
        return m.group(1);
    }

    @Test
    void theCellOfAKnownCallerKeepsItsNumber() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn(); PreparedStatement ps = c.prepareStatement("INSERT INTO known_numbers"
                + " (number, normalized_number, name) VALUES (?, ?, ?)")) {
            // The number and its normalized form are equal, and the call's caller field matches
            // both.
            ps.setString(1, "555" + d.n);
            ps.setString(2, "555" + d.n);
            ps.setString(3, "Acme " + d.n);
            ps.executeUpdate();
            // Call c9 enters at t+1000 from that number, agent A answers after a 10 s wait, and
            // the call ends after 90 s of talk.
            d.row(c, d.t + 1000, "c9", d.queue, "NONE", "ENTERQUEUE", "", "555" + d.n);
            d.row(c, d.t + 1010, "c9", d.queue, d.agA, "CONNECT", "10");
            d.row(c, d.t + 1100, "c9", d.queue, d.agA, "COMPLETECALLER", "10", "90", "1");
        }
        // mailedXls gives the rows of the XLS mailed for the report as strings, with a bar between
        // cells.
        List<String> xls = ReportTestData.mailedXls(report(ReportTestData.userWithKeys("USER"), d));
        // The caller cell reads "Name <number>" with plain angle brackets, not the escaped ones of
        // the HTML pages.
        assertTrue(xls.stream().anyMatch(r -> r.contains("|Acme " + d.n + " <555" + d.n + ">|")), String.join("\n", xls));
    }

    @Test
    void anIvrWaitInSecondsIsADurationInTheXls() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn()) {   // c9: 10 s in the IVR, 5 s in the queue
            // The IVR starts at t+1000 and the digit comes at t+1010, so c9 spends 10 s in the
            // IVR.
            d.row(c, d.t + 1000, "c9", "NONE", "NONE", "INFO", "IVRSTART", "999", "main");
            d.row(c, d.t + 1010, "c9", "NONE", "NONE", "INFO", "IVRDIGIT", "1", "main");
            // It enters the queue at that same moment and is answered 5 s later, at t+1015.
            d.row(c, d.t + 1010, "c9", d.queue, "NONE", "ENTERQUEUE", "", "999");
            d.row(c, d.t + 1015, "c9", d.queue, d.agA, "CONNECT", "5");
            d.row(c, d.t + 1100, "c9", d.queue, d.agA, "COMPLETECALLER", "5", "85", "1");
        }
        // Expects c9 with 0 holds, 0:00:00 on hold and an IVR wait of 0:00:10: the 10 s written as
        // a duration, not as the number 10.
        List<String> xls = ReportTestData.mailedXls(report(ReportTestData.userWithKeys("USER"), d));
        // call id, holds, time on hold, IVR wait
        assertTrue(xls.stream().anyMatch(r -> r.contains("|c9|0|0:00:00|0:00:10|")), String.join("\n", xls));
    }

    @Test
    void aShortCallIsLeftOutAlikeOnThePageTheXlsAndTheReportsPage() throws Exception {
        ReportTestData d = new ReportTestData();
        try (Connection c = ReportTestData.conn()) {   // c4: 3 s of talk, under the limit of 5 s
            d.row(c, d.t + 600, "c4", d.queue, "NONE", "ENTERQUEUE", "", "777");
            d.row(c, d.t + 605, "c4", d.queue, d.agA, "CONNECT", "5");
            // c4 enters at t+600, is answered at t+605 and talks for 3 s, under the 5 s limit set
            // below.
            d.row(c, d.t + 608, "c4", d.queue, d.agA, "COMPLETECALLER", "5", "3", "1");
        }
        TestApp.Browser b = ReportTestData.userWithKeys("USER");
        String rep = report(b, d);
        // Sets the default talk limit to 5 s; it is cleared in finally so other tests don't see
        // it.
        ReportTestData.prop("default.shortcalls_talk", "5");
        try {
            String page = text(b.post("qm_mostra_coda.do", d.search("CODA_qmreport", rep)).body());
            // The stored report's page leaves out 777.
            assertTrue(page.contains(" 222 ") && page.contains(" 444 ") && !page.contains(" 777 "), page);
            String xls = String.join("\n", ReportTestData.mailedXls(rep));
            // The mailed XLS leaves out the same call.
            assertTrue(xls.contains("|222|") && xls.contains("|444|") && !xls.contains("|777|"), xls);
            String q = b.post("ProcessQuery.do", "parameters", "{\"reportId\":\"" + rep + "\",\"reportName\":\"R\",\"queries\":[{"
                    + "\"timeRange\":{\"type\":\"FIXED\",\"from\":\"2024-03-05 09:00:00\",\"to\":\"2024-03-05 12:00:00\"},\"queues\":[\""
                    + d.queueId + "\"],\"settings\":{\"dataSource\":\"sql:" + d.part + "\"}}]}").body().replaceAll("\\s", "");
            // The reports page agrees: 2 taken, since c4 is dropped, and 1 lost.
            assertTrue(q.contains("\"taken\":2,\"lost\":1"), q);
        } finally {
            ReportTestData.prop("default.shortcalls_talk", null);
        }
    }
}
