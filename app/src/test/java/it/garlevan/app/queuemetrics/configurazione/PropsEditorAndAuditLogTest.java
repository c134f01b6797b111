/*
 * Drives the running app over HTTP as the admin user to check the properties editor and the audit
 * log. It also writes to the database over JDBC to plant rows the pages can't create, such as a
 * locked property or 51 audit entries. Each test logs in through admin() and writes properties
 * through set(), which posts the editor's SAVE verb. It then reads the editor's LIST, DETAIL,
 * CHANGE and EXPORT views or posts queries to show_audit_log. Names carry System.nanoTime() so
 * runs against the same database don't collide.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The properties editor (qm_props_editor, an HTMX verb) and the audit log (show_audit_log).
 */
class PropsEditorAndAuditLogTest {

    /**
     * Saves a fresh property and finds it by search in the list, with the match wrapped in mark
     * and a link to its detail. The audit log with filter 1202 must then show the change with its
     * value and user, while filter 1201 leaves it out.
     */
    @Test
    void propertySetInTheEditorIsListedAndAudited() throws Exception {
        TestApp.Browser b = admin();
        String name = "test.p" + System.nanoTime();
        assertTrue(b.get("qm_props_editor.do").body().contains("name=\"ED_text\""));
        assertTrue(set(b, name + "=blue").contains("class=\"saved\""));

        String body = b.post("qm_props_editor.do", "TPF_XPAR1", "LIST", "ED_search", name).body();
        assertTrue(body.contains("<td><mark>" + name + "</mark></td><td>blue</td>"), body);
        assertTrue(body.contains("href=\"./qm_props_editor.do?TPF_XPAR1=DETAIL&amp;ED_item=" + name + "\""), body);

        body = b.post("show_audit_log.do", "SYSREP_query", name, "SYSREP_filter", "1202").body();
        assertTrue(body.contains("<td>Property set</td><td>" + name + "</td><td>blue</td><td>admin</td>"), body);
        body = b.post("show_audit_log.do", "SYSREP_query", name, "SYSREP_filter", "1201").body();
        assertFalse(body.contains("<td>" + name + "</td>"), body);
    }

    @Test
    void hiddenValuesAreMaskedEverywhereAndResetDropsTheProperty() throws Exception {
        TestApp.Browser b = admin();
        String secret = "secret-" + System.nanoTime();
        set(b, "wombat.password=" + secret);
        // The finally block saves "#wombat.password=", a line starting with '#'; the check after
        // it shows this removes the property, so the secret does not outlive the test even when an
        // assertion fails.
        try {
            // Expected mask: the first two and last two characters stay and every one between
            // becomes a star, so a 10-character value such as secret-123 would show as se******23.
            String masked = "se" + "*".repeat(secret.length() - 4) + secret.substring(secret.length() - 2);
            String list = b.post("qm_props_editor.do", "TPF_XPAR1", "LIST", "ED_search", "wombat.password").body();
            assertTrue(list.contains("<td>" + masked + "</td>") && list.contains("class=\"hidden\""), list);
            // The CHANGE form prefills the hidden property with its name and an empty value, so
            // the secret is not put back into the textarea.
            assertTrue(b.get("qm_props_editor.do?TPF_XPAR1=CHANGE&ED_item=wombat.password").body().contains(">wombat.password=\n<"));
            assertTrue(b.get("qm_props_editor.do?TPF_XPAR1=DETAIL&ED_item=wombat.password").body().contains(masked));
            HttpResponse<String> export = b.get("qm_props_editor.do?TPF_XPAR1=EXPORT");
            assertTrue(export.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
            assertTrue(export.body().contains("wombat.password=" + masked + "\n"), export.body());
            // Neither the list nor the export may carry the plain secret anywhere.
            for (String page : new String[]{list, export.body()}) {
                assertFalse(page.contains(secret));
            }
        } finally {
            set(b, "#wombat.password=");
        }
        // After the reset the search finds no row cells at all.
        assertFalse(b.post("qm_props_editor.do", "TPF_XPAR1", "LIST", "ED_search", "wombat.password").body().contains("<td>"));
    }

    /**
     * Two saves of the same value, then a third with a new value plus a line lacking '=', must
     * leave the value two and exactly one history row holding one, so the repeated save added
     * nothing.
     */
    @Test
    void anUnchangedValueAddsNoHistory() throws Exception {
        TestApp.Browser b = admin();
        String name = "test.h" + System.nanoTime();
        set(b, name + "=one");
        set(b, name + "=one");
        set(b, name + "=two\nno equals sign here");
        String body = b.get("qm_props_editor.do?TPF_XPAR1=DETAIL&ED_item=" + name).body();
        assertTrue(body.contains("<p class=\"value\">two</p>"), body);
        // Counts '<tr>' occurrences; split without a limit drops trailing empty pieces, so this
        // count holds as long as the page does not end with '<tr>'.
        assertEquals(1, body.split("<tr>").length - 1, body);
        assertTrue(body.contains("<tr><td>one</td>"), body);
    }

    /**
     * A row with is_active 2, planted straight into arch_properties, is reported as locked when
     * saved. An HTMX request gets status 200 with the error fragment, while a plain post gets the
     * 500 error page.
     */
    @Test
    void aLockedPropertyGivesTheErrorFragmentToHtmxAndTheErrorPageOtherwise() throws Exception {
        TestApp.base();
        String name = "test.locked" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, 'x', 2)")) {
            ps.setString(1, name);
            ps.executeUpdate();
        }
        // A separate HttpClient is used because post() sets the HX-Request header per request; its
        // CookieManager keeps the session cookie from the login post for the two saves that
        // follow.
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        post(http, "qm_start2.do", "AUTH_logon=admin&AUTH_password=admin", false);
        // URLEncoder encodes the '=' inside the text, so ED_text arrives as one field holding the
        // whole name=value line.
        String form = "TPF_XPAR1=SAVE&ED_text=" + URLEncoder.encode(name + "=y", StandardCharsets.UTF_8);
        HttpResponse<String> r = post(http, "qm_props_editor.do", form, true);
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("<p class=\"tpf-error\">Property &#39;" + name + "&#39; is locked on this system.</p>"), r.body());
        assertEquals(500, post(http, "qm_props_editor.do", form, false).statusCode());
    }

    /**
     * Inserts 51 rows of action 1001 directly, one more than a page. The first result holds 50
     * with a next link and no previous link, ?N shows page 2 with the last row and no next link,
     * and ?P goes back to 50. The GET requests carry no query, so they page through the search
     * posted first.
     */
    @Test
    void theAuditLogPagesFiftyRowsAtATime() throws Exception {
        TestApp.base();
        String tag = "test.page" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_syslog (action, text1, sys_dt_creazione) VALUES (1001, ?, NOW())")) {
            ps.setString(1, tag);
            for (int i = 0; i < 51; i++) {
                ps.executeUpdate();
            }
        }
        TestApp.Browser b = admin();
        String body = b.post("show_audit_log.do", "SYSREP_query", tag).body();
        assertEquals(50, rows(body, tag));
        assertTrue(body.contains("show_audit_log.do?N") && !body.contains("show_audit_log.do?P"));
        body = b.get("show_audit_log.do?N").body();
        assertEquals(1, rows(body, tag));
        assertTrue(body.contains("<span class=\"page\">2</span>") && !body.contains("show_audit_log.do?N"));
        assertEquals(50, rows(b.get("show_audit_log.do?P").body(), tag));
    }

    /**
     * Saving an agent on the agent edit page must write an audit row naming the user, the client
     * address, the action, a record number and the table.
     */
    @Test
    void theAuditLogNamesAnAgentsChangeAndItsAddress() throws Exception {
        TestApp.Browser b = admin();
        String agent = "agent/au" + System.nanoTime();
        b.get("qm_cfg2_agents_edit.do");
        assertTrue(b.post("qm_cfg2_agents_edit.do?S", "TABAGENTI_NOTI_nome_agente", agent, "TABAGENTI_NOTI_descr_agente", "Audited")
                .body().contains("The record was saved."));
        String body = b.post("show_audit_log.do", "SYSREP_query", agent).body();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<td>admin</td><td>([^<]*)</td><td>Agent saved</td><td>#\\d+</td><td>"
                + agent + "</td><td>agenti_noti</td>").matcher(body);
        assertTrue(m.find(), body);
        // The address is the loopback address in IPv4 form, or any value containing a colon, as
        // IPv6 addresses are written.
        assertTrue(m.group(1).equals("127.0.0.1") || m.group(1).contains(":"), m.group(1));
    }

    /**
     * Counts the cells holding exactly the tag; the -1 limit keeps trailing empty pieces, so a
     * match at the very end of the page is still counted.
     */
    private static int rows(String body, String tag) {
        return body.split("<td>" + tag + "</td>", -1).length - 1;
    }

    /**
     * Posts the editor's SAVE verb with the text as ED_text, one name=value per line, and returns
     * the page so callers can look for the saved marker.
     */
    private static String set(TestApp.Browser b, String text) throws Exception {
        return b.post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", text, "ED_comment", "test").body();
    }

    /**
     * Sends a form-encoded POST to the app; with htmx true it adds HX-Request, which the
     * locked-property test shows decides between the error fragment and the full error page.
     */
    private static HttpResponse<String> post(HttpClient http, String path, String form, boolean htmx) throws Exception {
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(TestApp.base() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        if (htmx) {
            rb.header("HX-Request", "true");
        }
        return http.send(rb.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Logs in as admin on a new Browser; the login response is not checked, so a failed logon only
     * shows up in the assertions that follow.
     */
    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }
}
