/*
 * An end-to-end check of the home page through TestApp.Browser sessions. A user with three keys is
 * inserted straight into arch_users, logs on, and must see exactly the boxes and links those keys
 * allow. The grid is then saved through the JSON verb the page's script posts to and read back
 * through GetInfoBoxesFor and the page. The second test builds its user with
 * ReportTestData.userWithKeys and follows the Configuration box links into the editor lists.
 */
package ch.garlevan.app.queuemetrics.svc.homepage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The home page shows the boxes the user's keys allow, with their links; the user
 * saves another grid, which the JSON service and the page then give back in its order; the Configuration
 * box links the editors of the editor menu.
 */
class HomePageTest {

    @Test
    void userSeesHisBoxesSavesAnotherGridAndSeesItAgain() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        // System.nanoTime() makes the login unique in the shared database.
        String login = "home" + System.nanoTime();
        TestApp.base();
        // The user is enabled (abilitato 1), of classe 3, with its keys in chiavi_utente as one
        // space-separated string.
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password, pversion, real_name,"
                     + " abilitato, classe, chiavi_utente, sys_dt_creazione) VALUES (?, 'pw', 1, ?, 1, 3, ?, NOW())")) {
            ps.setString(1, login);
            ps.setString(2, login);
            ps.setString(3, "QUEUE_AN QA_REPORT USR_DIAGNOSTICS");
            ps.executeUpdate();
        }
        assertTrue(b.get("TpfLoadPageHome.do").body().contains("name=\"AUTH_password\""));   // visitors log on first
        b.post("qm_start2.do", "AUTH_logon", login, "AUTH_password", "pw");

        String page = b.get("TpfLoadPageHome.do").body();
        assertTrue(page.contains("<div class=\"infobox\" id=\"box-REPORTS\"><h2>Reports</h2>"), page);
        assertTrue(page.contains("<a href=\"qm_qa_report_input.do\">"), page);
        assertTrue(page.contains("id=\"box-DIAGNOSTICS\"") && page.contains("<a href=\"dbtest_inspector.do\">"), page);
        // Boxes and links the three keys do not grant must be absent.
        assertFalse(page.contains("box-PAYROLL") || page.contains("box-REALTIME") || page.contains("qm_memo_load.do"), page);

        // "Save": the page's script posts the grid as below, then shows the home page again, or the reply's error
        assertTrue(page.contains("<form id=\"home-grid\"") && page.contains("<p class=\"home-error\" hidden>"), page);
        // The regex keeps only the script path after /qm/ of the bundle-home.js module, which the
        // browser then fetches.
        String js = b.get(page.replaceAll("(?s).*<script type=\"module\" src=\"/qm/([^\"]*bundle-home\\.js[^\"]*)\".*", "$1")).body();
        assertTrue(js.contains("fetch('SaveInfoBoxData.do'") && js.contains("location.assign('TpfLoadPageHome.do')")
                && js.contains("show(r.message"), js);
        // Saves QA, PAYROLL and REPORTS; only QA and REPORTS come back, in saved order.
        assertTrue(b.post("SaveInfoBoxData.do", "parameters", "{\"infoBoxData\":\"QA,PAYROLL,REPORTS\"}").body()
                .contains("\"status\":\"OK\""));
        JsonNode grid = new ObjectMapper().readTree(b.post("GetInfoBoxesFor.do", "parameters",
                "{\"location\":\"INFOBOX_GRID\",\"query\":\"reports\"}").body()).path("infoBoxes");
        assertEquals("QA REPORTS", grid.get(0).path("type").asText() + " " + grid.get(1).path("type").asText());
        assertEquals(2, grid.size());
        assertEquals("[]", grid.get(0).path("links").toString());   // the selector text keeps matching links only
        assertEquals("TpfLoadPageReports.do", grid.get(1).path("links").get(0).path("url").asText());

        page = b.get("TpfLoadPageHome.do").body();
        // The page lists the boxes in saved order and keeps QA,REPORTS as the grid field's value.
        assertTrue(page.indexOf("id=\"box-QA\"") < page.indexOf("id=\"box-REPORTS\"") && page.contains("value=\"QA,REPORTS\""), page);
    }

    @Test
    void configurationBoxLinksTheClassesAndQaItemsEditors() throws Exception {
        TestApp.Browser b = it.garlevan.app.queuemetrics.ReportTestData.userWithKeys("USRADMIN USR_QAEDIT");
        String page = b.get("TpfLoadPageHome.do").body();
        // Cuts the markup from the box id to the first closing div after it, so the links must
        // precede any nested div.
        String box = page.substring(page.indexOf("id=\"box-CONFIGURATION\""));
        box = box.substring(0, box.indexOf("</div>"));
        assertTrue(box.contains("<a href=\"qm_cfg2_classes_list.do\">Classes</a>") && box.contains("<a href=\"qm_cfg2_qa_items_list.do\">QA items</a>"), box);
        assertTrue(b.get("qm_cfg2_classes_list.do").body().contains("href=\"qm_cfg2_classes_edit.do\""));
        assertTrue(b.get("qm_cfg2_qa_items_list.do").body().contains("href=\"qm_cfg2_qa_items_edit.do\""));
    }
}
