/*
 * Exercises the cfg2 editors over HTTP with a TestApp.Browser logged in as admin. It posts form
 * fields named TAB<table>_<column> to the _edit.do?S verb, reads _list.do pages, and deletes
 * through ?DL:<id>. The stored rows are then checked over JDBC with exec and sqlInt. Each of these
 * helpers opens its own connection through db, which calls TestApp.base first. Failed saves are
 * followed by posts of only the changed fields, relying on the form the same browser loaded.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cfg2 paged editors through their _list / _edit verbs. Call tags end to end;
 * then only the rules in which the other editors differ.
 */
class Cfg2EditorsTest {

    /**
     * System.nanoTime in base 36, added to every name stored here so that names from separate runs
     * differ and do not trip the duplicate-name checks.
     */
    private static final String U = Long.toString(System.nanoTime(), 36);

    @Test
    void callTagsCreateEditConflictCloneDuplicateDelete() throws Exception {
        TestApp.Browser b = admin();
        assertEquals(200, b.get("qm_cfg2_calltags_list.do").statusCode());
        assertTrue(b.get("qm_cfg2_calltags_edit.do").body().contains("name=\"TABCALL_TAGS_tag_code\""));
        // An empty tag_id makes this a new record. The value "Tag" + U is sent mixed-case on
        // purpose, to check how it is stored.
        HttpResponse<String> r = b.post("qm_cfg2_calltags_edit.do?S", "TABCALL_TAGS_tag_id", "",
                "TABCALL_TAGS_tag_code", "Tag" + U, "TABCALL_TAGS_tag_descr", "d", "TABCALL_TAGS_seckey_queues", "q1\r\nq2");
        assertTrue(r.body().contains("pt-message"), r.body());
        // stored lower-case, the line break as a space
        int id = sqlInt("SELECT tag_id FROM call_tags WHERE tag_code = ? AND seckey_queues = 'q1  q2'", "tag" + U);
        assertTrue(b.get("qm_cfg2_calltags_list.do").body().contains("tag" + U));

        // the form, saved once (optilock 0 -> 1); saving the same stale form again is a conflict
        assertTrue(b.get("qm_cfg2_calltags_edit.do?" + id).body().contains("value=\"tag" + U + "\""));
        String[] form = {"TABCALL_TAGS_tag_id", "" + id, "TABCALL_TAGS_tag_code", "tag" + U,
                "TABCALL_TAGS_tag_descr", "d2", "TABCALL_TAGS_sys_optilock", "0"};
        assertEquals(200, b.post("qm_cfg2_calltags_edit.do?S", form).statusCode());
        // The repeated form still carries optilock 0, while the row now holds 1.
        assertEquals(409, b.post("qm_cfg2_calltags_edit.do?S", form).statusCode());

        // a clone gets a free code and is saved as a new record
        assertTrue(b.get("qm_cfg2_calltags_edit.do?CL:" + id).body().contains("value=\"tag" + U + "_2\""));
        // Only the empty id is posted. The other values come from the clone form loaded just
        // above, and the query below finds tag_descr 'd2' copied from the source.
        b.post("qm_cfg2_calltags_edit.do?S", "TABCALL_TAGS_tag_id", "");
        int clone = sqlInt("SELECT tag_id FROM call_tags WHERE tag_code = ? AND tag_descr = 'd2'", "tag" + U + "_2");

        // the code is compared lower-cased
        b.get("qm_cfg2_calltags_edit.do");
        // "TAG" + U differs only in case from the stored "tag" + U.
        r = b.post("qm_cfg2_calltags_edit.do?S", "TABCALL_TAGS_tag_id", "", "TABCALL_TAGS_tag_code", "TAG" + U,
                "TABCALL_TAGS_tag_descr", "x");
        assertTrue(r.body().contains("already present"), r.body());

        r = b.get("qm_cfg2_calltags_list.do?DL:" + clone);
        assertTrue(r.body().contains("deleted") && !r.body().contains("tag" + U + "_2"), r.body());
        // Exactly one arch_syslog row with action 4042 has text1 set to "#" followed by the
        // deleted id.
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM arch_syslog WHERE action = 4042 AND text1 = ?", "#" + clone));

        // a user without the key is refused
        TestApp.Browser u = new TestApp.Browser();
        // The user is inserted over JDBC with an empty chiavi_utente, so it has none of the keys
        // the editor requires.
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password,"
                + " pversion, abilitato, masterkey, classe, chiavi_utente) VALUES (?, 'pw', 1, 1, 0, 3, '')")) {
            ps.setString(1, "nokey" + U);
            ps.executeUpdate();
        }
        u.post("qm_start2.do", "AUTH_logon", "nokey" + U, "AUTH_password", "pw");
        assertEquals(403, u.get("qm_cfg2_calltags_list.do").statusCode());
    }

    @Test
    void featureCodesAreMadeAsteriskCompatible() throws Exception {
        TestApp.Browser b = admin();
        b.get("qm_cfg2_features_edit.do");
        // "!?" holds no character that survives the conversion, so the code ends up empty and is
        // refused.
        HttpResponse<String> r = b.post("qm_cfg2_features_edit.do?S", "TABCALL_FEATURES_feat_code", "!?",
                "TABCALL_FEATURES_feat_descr", "d");
        assertTrue(r.body().contains("is empty"), r.body());
        b.post("qm_cfg2_features_edit.do?S", "TABCALL_FEATURES_feat_code", "Goal reached " + U + "!",
                "TABCALL_FEATURES_feat_descr", "d");
        // Spaces become underscores and the "!" is dropped. The "<" in the check makes sure
        // nothing follows the suffix, so "Goal reached X!" lists as "Goal_reached_X".
        assertTrue(b.get("qm_cfg2_features_list.do").body().contains("Goal_reached_" + U + "<"));
    }

    @Test
    void skillWeightMustBeWithinRange() throws Exception {
        TestApp.Browser b = admin();
        b.get("qm_cfg2_skills_edit.do");
        HttpResponse<String> r = b.post("qm_cfg2_skills_edit.do?S", "TABSKILLS_sk_code", "sk" + U,
                "TABSKILLS_sk_descr", "d", "TABSKILLS_sk_sort_weight", "10000");
        // The bound is inclusive: 10000 is refused here.
        assertTrue(r.body().contains("between 0 and 9999"), r.body());
        // 9999 is accepted, with only the weight posted again over the refused form.
        b.post("qm_cfg2_skills_edit.do?S", "TABSKILLS_sk_sort_weight", "9999");
        assertTrue(b.get("qm_cfg2_skills_list.do").body().contains("sk" + U));
    }

    @Test
    void agentGroupInUseIsNotDeleted() throws Exception {
        TestApp.Browser b = admin();
        b.get("qm_cfg2_agentgroups_edit.do");
        b.post("qm_cfg2_agentgroups_edit.do?S", "TABAGENTGROUPS_group_name", "g" + U,
                "TABAGENTGROUPS_group_description", "d");
        int id = sqlInt("SELECT id_group FROM agent_groups WHERE group_name = ?", "g" + U);
        // An agent whose group_by points at the group makes the group count as used.
        exec("INSERT INTO agenti_noti (nome_agente, group_by) VALUES (?, " + id + ")", "agent/g" + U);
        HttpResponse<String> r = b.get("qm_cfg2_agentgroups_list.do?DL:" + id);
        // The refusal gives the number of uses found, here the one agent; the count query below
        // confirms the row remains.
        assertTrue(r.body().contains("in use 1 time(s)"), r.body());
        assertEquals(1, sqlInt("SELECT COUNT(*) FROM agent_groups WHERE group_name = ?", "g" + U));
    }

    @Test
    void amoCampaignsListOnlyAmoEnabledQueues() throws Exception {
        exec("INSERT INTO code_possibili (nome_coda, amo_enabled) VALUES (?, 1)", "amoOn" + U);
        exec("INSERT INTO code_possibili (nome_coda, amo_enabled) VALUES (?, 0)", "amoOff" + U);
        String body = admin().get("qm_cfg2_amo_campaigns_list.do").body();
        assertTrue(body.contains("amoOn" + U), body);
        assertFalse(body.contains("amoOff" + U), body);
    }

    @Test
    void blankRequiredFieldsAreRefusedWithTheEditorsMessage() throws Exception {
        TestApp.Browser b = admin();
        // Each row holds the editor name, the expected message, and then the field/value pairs to
        // post. A lone space in the features description counts as blank.
        String[][] forms = {
            {"calltags", "Please enter a tag description", "TABCALL_TAGS_tag_id", "", "TABCALL_TAGS_tag_code", "bt" + U, "TABCALL_TAGS_tag_descr", ""},
            {"features", "Please enter a call outcome description", "TABCALL_FEATURES_feat_id", "", "TABCALL_FEATURES_feat_code", "bf" + U,
                "TABCALL_FEATURES_feat_descr", " "},
            {"agentgroups", "Please enter a valid group name", "TABAGENTGROUPS_id_group", "", "TABAGENTGROUPS_group_name", "",
                "TABAGENTGROUPS_group_description", "bg" + U},
        };
        for (String[] f : forms) {
            b.get("qm_cfg2_" + f[0] + "_edit.do");
            // Skips the editor name and message, leaving only the pairs for the post.
            String body = b.post("qm_cfg2_" + f[0] + "_edit.do?S", java.util.Arrays.copyOfRange(f, 2, f.length)).body();
            // The message must appear inside the tpf-user element, not just anywhere on the page.
            assertTrue(body.contains("class=\"tpf-user\">" + f[1]), body);
        }
        // The three counts are summed, so a single zero proves that none of the forms saved a row.
        assertEquals(0, sqlInt("SELECT COUNT(*) FROM call_tags WHERE tag_code = ?", "bt" + U)
                + sqlInt("SELECT COUNT(*) FROM call_features WHERE feat_code = ?", "bf" + U)
                + sqlInt("SELECT COUNT(*) FROM agent_groups WHERE group_description = ?", "bg" + U));
    }

    @Test
    void listsLinkToThePagesUnderTheirRows() throws Exception {
        // Builds a campaign queue, a list under it with one number, and a QA form, so that each
        // list page has a row to link from.
        exec("INSERT INTO code_possibili (nome_coda, amo_enabled) VALUES (?, 1)", "camp" + U);
        int queue = sqlInt("SELECT id_coda FROM code_possibili WHERE nome_coda = ?", "camp" + U);
        exec("INSERT INTO amo_lists (queue_id, list_name) VALUES (" + queue + ", ?)", "list" + U);
        int list = sqlInt("SELECT amo_list_id FROM amo_lists WHERE list_name = ?", "list" + U);
        exec("INSERT INTO amo_numbers (amo_list_id, number) VALUES (" + list + ", ?)", "555" + U);
        exec("INSERT INTO qa_forms (nome_form) VALUES (?)", "form" + U);
        int form = sqlInt("SELECT form_id FROM qa_forms WHERE nome_form = ?", "form" + U);
        TestApp.Browser b = admin();

        // the campaigns are queues: no record to edit, each one leads to its lists
        String body = b.get("qm_cfg2_amo_campaigns_list.do").body();
        // A campaign's link leads to its lists by the queue id; a campaign row has no edit, new or
        // delete actions.
        assertTrue(body.contains("<a href=\"qm_cfg2_amo_lists_list.do?" + queue + "\">Lists</a>"), body);
        assertFalse(body.contains(">Edit<") || body.contains(">New record<") || body.contains(">Delete<"), body);
        // The lists page takes the queue id as its query string and shows only that queue's lists.
        body = b.get("qm_cfg2_amo_lists_list.do?" + queue).body();
        assertTrue(body.contains("<td>list" + U + "</td>") && body.contains(">Edit<"), body);
        assertTrue(body.contains("<a href=\"qm_cfg2_amo_numbers_list.do?" + list + "\">Numbers</a>"), body);
        assertTrue(b.get("qm_cfg2_amo_numbers_list.do?" + list).body().contains("<td>555" + U + "</td>"));

        body = b.get("qm_cfg2_qa_forms_list.do").body();
        assertTrue(body.contains("<a href=\"mostraPaginaQAFormsItems.do?" + form + "\">Layout</a>"), body);
        assertTrue(b.get("mostraPaginaQAFormsItems.do?" + form).body().contains("form" + U));
    }

    /**
     * Later calls on the returned browser are made as the admin user the tests log in with.
     */
    private static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    private static Connection db() throws Exception {
        TestApp.base();
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }

    /**
     * Binds a single string parameter; numeric values are concatenated into the SQL by the
     * callers.
     */
    private static void exec(String sql, String p) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, p);
            ps.executeUpdate();
        }
    }

    /** The first column of the only row the query gives (fails when there is none). */
    private static int sqlInt(String sql, String p) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, p);
            try (ResultSet rs = ps.executeQuery()) {
                // On failure the message shows the query and its parameter, to find which lookup
                // was empty.
                assertTrue(rs.next(), sql + " " + p);
                return rs.getInt(1);
            }
        }
    }
}
