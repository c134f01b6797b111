/*
 * Edits the layout of a QA form the test builds itself through the layout pages, then reads the
 * qa_forms and qa_forms_items_attr rows back over JDBC to see what was stored. The edit posts
 * carry no form id, so each acts on the form opened by the last mostraPaginaQAFormsItems request
 * in the session. That is why the page is loaded first and, in the refusal test, again before each
 * new edit. newForm, sql and rows are package-visible so QAFormDataTest builds its data with them.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The QA form layout editor (mostraPaginaQAFormsItems, editPaginaQAFormsItems) on a form and
 * items of the test's own.
 */
class QAFormsItemsTest {

    @Test
    void sectionAndItemsAreAddedReorderedAndSaved() throws Exception {
        TestApp.Browser b = admin();
        String a = code("A"), c = code("B");
        int form = newForm(a, c);
        assertTrue(b.get("mostraPaginaQAFormsItems.do?" + form).body().contains("form" + form));
        // Names section 0 Intro and section 1 "Body <b>"; the markup must come back escaped on the
        // page later.
        b.post("editPaginaQAFormsItems.do", "QFI_SEC_0", "Intro", "QFI_SEC_1", "Body <b>");
        // M0 with QFI_top_cv adds the item to section 0; after a and then c the order is a, c.
        b.post("editPaginaQAFormsItems.do", "QFI_top_cv", a, "QFI_top_cmd", "M0");
        b.post("editPaginaQAFormsItems.do", "QFI_top_cv", c, "QFI_top_cmd", "M0");
        // U0 moves the item at position 1, which is c, up, giving c, a. The same post sets a rule
        // on position 0, which is still a at that moment, so the rule is stored for a.
        b.post("editPaginaQAFormsItems.do", "QFI_0_1_cmd", "U0", "QFI_0_0_rule", c + " >= 50");

        assertEquals("Intro|2|" + c + "|" + a + "|", layout(form));
        assertEquals(a + "|rule|" + c + " >= 50|", attributes(form));
        String page = b.get("mostraPaginaQAFormsItems.do?" + form).body();
        // Position 1 is now a, so its rule field shows there, with '>=' and the section name
        // HTML-escaped.
        assertTrue(page.contains("name=\"QFI_0_1_rule\" value=\"" + c + " &gt;= 50\"") && page.contains(">&raquo; Body &lt;b&gt;</option>"), page);

        // the item a rule names moves to another section: the rule still finds it
        String body = b.post("editPaginaQAFormsItems.do", "QFI_0_0_cmd", "M1").body();
        assertTrue(!body.contains("Error when checking dependent rules"), body);
        assertEquals("Intro|1|" + a + "|" + c + "|", layout(form));
    }

    @Test
    void badRulesDuplicatesAndStaleFormsAreRefused() throws Exception {
        TestApp.Browser b = admin();
        String a = code("A"), c = code("B");
        int form = newForm(a, c);
        sql("UPDATE qa_forms SET section_1 = 'S', section_1_len = 2, item_1 = ?, item_2 = ? WHERE form_id = " + form, a, c);

        b.get("mostraPaginaQAFormsItems.do?" + form);
        String body = b.post("editPaginaQAFormsItems.do", "QFI_0_0_rule", "NOITEM > 1").body();
        assertTrue(body.contains("Error when checking dependent rules"), body);
        b.get("mostraPaginaQAFormsItems.do?" + form);
        body = b.post("editPaginaQAFormsItems.do", "QFI_top_cv", c, "QFI_top_cmd", "M0").body();
        assertTrue(body.contains("cannot be present more than once"), body);

        b.get("mostraPaginaQAFormsItems.do?" + form);
        // Raising sys_optilock after the page was loaded makes the session's copy stale.
        sql("UPDATE qa_forms SET sys_optilock = sys_optilock + 1 WHERE form_id = " + form);
        assertEquals(409, b.post("editPaginaQAFormsItems.do", "QFI_0_0_cmd", "R0").statusCode());
        assertEquals("S|2|" + a + "|" + c + "|", layout(form));
        assertEquals("", attributes(form));
    }

    // ------------------------------------------------------------------------------------

    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    private static String code(String prefix) {
        return prefix + System.nanoTime();
    }

    /** A form named "form<id>" with no layout, and the two items in the catalogue. */
    static int newForm(String... items) throws Exception {
        TestApp.base();
        for (String i : items) {
            sql("INSERT INTO qa_forms_items (item_code, item_desc, weight) VALUES (?, ?, 1)", i, "about " + i);
        }
        try (Connection cn = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = cn.createStatement()) {
            st.executeUpdate("INSERT INTO qa_forms (nome_form) VALUES ('new')", Statement.RETURN_GENERATED_KEYS);
            ResultSet rs = st.getGeneratedKeys();
            rs.next();
            int id = rs.getInt(1);
            st.executeUpdate("UPDATE qa_forms SET nome_form = 'form" + id + "' WHERE form_id = " + id);
            return id;
        }
    }

    /**
     * Runs one update on its own connection, binding every parameter as a string in order.
     */
    static void sql(String sql, String... params) throws Exception {
        try (Connection cn = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = cn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    private static String layout(int form) throws Exception {
        return rows("SELECT section_1, section_1_len, item_1, item_2 FROM qa_forms WHERE form_id = " + form);
    }

    private static String attributes(int form) throws Exception {
        return rows("SELECT item_code, attr_type, attr_value FROM qa_forms_items_attr WHERE form_id = " + form);
    }

    /** The cells of the rows, each followed by "|". */
    static String rows(String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection cn = DriverManager.getConnection(TestApp.JDBC_URI); Statement st = cn.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    sb.append(rs.getString(i)).append('|');
                }
            }
        }
        return sb.toString();
    }
}
