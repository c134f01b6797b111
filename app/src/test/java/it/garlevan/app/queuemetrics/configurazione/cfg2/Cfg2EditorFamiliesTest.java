/*
 * Drives the cfg2 editors through EditorCycle and checks the stored rows directly with sqlS and
 * exec. An EditorCycle is built from an editor name (the qm_cfg2_<name>_ verbs), its form-field
 * prefix, its table, and that table's id and name columns. The family tests pass run the records
 * to exercise. The rule tests then open a blank editor with edit before each save. The saves after
 * that post only the fields they change.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import org.junit.jupiter.api.Test;

import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.U;
import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.exec;
import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.sqlS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each cfg2 editor's cycle (EditorCycle.run: list, create two, edit, the
 * optimistic lock, clone, duplicate and empty name refused, delete), then the rules in which the
 * editors differ.
 */
class Cfg2EditorFamiliesTest {

    @Test
    void queues() throws Exception {
        // As every call here uses them, run's arguments are the two names it creates, one field
        // and the value the edit gives it, a fifth name, and then field/value pairs.
        new EditorCycle("queues", "TABQUEUES", "code_possibili", "id_coda", "nome_coda")
                .run("qa" + U, "qb" + U, "q_direction", "inbound", "qc" + U, "composizione_coda", "%s-pbx|other");
    }

    @Test
    void agents() throws Exception {
        new EditorCycle("agents", "TABAGENTI_NOTI", "agenti_noti", "id_agente", "nome_agente")
                .run("agent/a" + U, "agent/b" + U, "descr_agente", "Agent A", "agent/c" + U, "descr_agente", "%s");
    }

    @Test
    void locations() throws Exception {
        new EditorCycle("locations", "TABLOCATIONS", "locations", "id_location", "loc_name")
                .run("la" + U, "lb" + U, "loc_description", "main site", "lc" + U);
    }

    @Test
    void outcomes() throws Exception {
        new EditorCycle("outcomes", "TABCALL_STATUS", "call_status", "status_id", "status_code")
                .run("oa" + U, "ob" + U, "status_descr", "sold", "oc" + U, "status_descr", "d", "isSale", "1");
    }

    @Test
    void pauseCodes() throws Exception {
        new EditorCycle("pcodes", "TABPCODES", "pause_codes", "pcode_id", "pcode")
                .run("pa" + U, "pb" + U, "pcode_desc", "lunch", "pc" + U, "pcode_desc", "d", "isPayable", "1");
    }

    @Test
    void trainingCourses() throws Exception {
        new EditorCycle("cbts", "TABCBTS", "qm_cbts", "id", "cbt_name").run("ta" + U, "tb" + U, "visibility_key", "K1", "tc" + U);
        // enabled is never among the pairs passed to run, so this reads the value a created course
        // gets when the form leaves it out.
        assertEquals("1", sqlS("SELECT enabled FROM qm_cbts WHERE cbt_name = ?", "ta" + U));
    }

    @Test
    void customBlocks() throws Exception {
        new EditorCycle("customblocks", "TABCUSTOM_BLOCKS", "custom_blocks", "id", "title").run("ba" + U, "bb" + U,
                "description", "changed", "bc" + U, "description", "about %s", "block_id", "blk%s", "source_body", "select * from AgentsDO.x");
    }

    /** The lists an editor prepares for its fields are selects of the codes it reads; the code chosen is stored and shown again. */
    @Test
    void fieldsOfTheEditorsListsAreSelects() throws Exception {
        // A blank edit page already carries both selects, with VIEW and NONE as their first
        // options.
        EditorCycle cb = new EditorCycle("customblocks", "TABCUSTOM_BLOCKS", "custom_blocks", "id", "title");
        String page = cb.b.get(cb.edit("")).body();
        assertTrue(page.contains("<select name=\"TABCUSTOM_BLOCKS_block_provider\"><option value=\"VIEW\">")
                && page.contains("<select name=\"TABCUSTOM_BLOCKS_graph_provider\"><option value=\"NONE\">"), page);
        // create returns the new row's id, which the next edit call needs to reopen exactly this
        // record.
        int id = cb.create("bs" + U, "description", "about", "block_id", "bs" + U, "source_body", "select * from AgentsDO.x",
                "block_provider", "VIEW", "graph_provider", "REACT");
        // The stored code comes back as the selected option, not just as a value somewhere on the
        // page.
        assertTrue(cb.b.get(cb.edit("" + id)).body().contains("<option value=\"REACT\" selected>"));

        EditorCycle f = new EditorCycle("features", "TABCALL_FEATURES", "call_features", "feat_id", "feat_code");
        assertTrue(f.b.get(f.edit("")).body().contains("<select name=\"TABCALL_FEATURES_isGoal\"><option value=\"1\">Yes</option>"));
        // isGoal "0" is the second option of the select checked above, which starts with "1"/Yes.
        id = f.create("fs" + U, "feat_descr", "d", "isGoal", "0");
        assertTrue(f.b.get(f.edit("" + id)).body().contains("<option value=\"0\" selected>No</option>"));

        // The export editor is not covered by EditorCycle, so it is reached by its own URL; its
        // select is written in upper case.
        assertTrue(f.b.get("qm_3p_export_edit.do").body().contains("<SELECT NAME=\"TABEXPORT_JOBS_job_handler\""));
        // Loading the page on the line above comes before this post, as with every save in this
        // class.
        f.b.post("qm_3p_export_edit.do?S", "TABEXPORT_JOBS_job_name", "xs" + U, "TABEXPORT_JOBS_job_handler", "2", "TABEXPORT_JOBS_folder", "/tmp");
        // CONCAT_WS skips NULLs, so if one of the three rows were missing the result would be
        // shorter instead of holding a blank. The expected "REACT 0 2" takes one code from each
        // editor, in the order of the subqueries.
        assertEquals("REACT 0 2", sqlS("SELECT CONCAT_WS(' ', (SELECT graph_provider FROM custom_blocks WHERE title = ?),"
                + " (SELECT isGoal FROM call_features WHERE feat_code = ?), (SELECT job_handler FROM export_jobs WHERE job_name = ?))",
                "bs" + U, "fs" + U, "xs" + U));
    }

    @Test
    void theAmoCampaignsListIsTitledByItsMenuLabel() throws Exception {
        // Reuses the admin login of CronAndExportEditorsTest rather than an EditorCycle, since
        // only the list page is read.
        String page = CronAndExportEditorsTest.admin().get("qm_cfg2_amo_campaigns_list.do").body();
        assertTrue(page.contains("<h1>Outbound campaigns</h1>") && !page.contains("qm_cases"), page);
    }

    @Test
    void knownNumbersAreKeptByTheirDigits() throws Exception {
        EditorCycle e = new EditorCycle("known_numbers", "TABKNOWN_NUMBERS", "known_numbers", "number_id", "number");
        // Up to nine decimal digits taken from nanoTime. The numbers built from it are digits
        // apart from the "+39 " prefix, and they differ between runs.
        String n = Long.toString(System.nanoTime() % 1_000_000_000L);
        e.run("+39 1" + n, "2" + n, "name", "Mr Vip", "3" + n, "action", "vip");
        // Only digits are kept in normalized_number, so "+39 1" followed by n becomes "391"
        // followed by n. The action "vip" reads back upper-cased, and expires_on, never set, reads
        // back as the zero datetime.
        assertEquals("391" + n + " VIP 0000-00-00 00:00:00",
                sqlS("SELECT CONCAT_WS(' ', normalized_number, action, expires_on) FROM known_numbers WHERE number = ?", "+39 1" + n));
        e.b.get(e.edit(""));
        // "39-1" followed by n strips to the same digits as the first record, so it counts as a
        // duplicate even though it is written differently.
        assertTrue(e.save("number", "39-1" + n, "action", "VIP").body().contains("already present"));
        // An action outside the accepted set is refused rather than stored.
        assertTrue(e.save("number", "4" + n, "action", "maybe").body().contains("must be one of"));
    }

    @Test
    void qaItemsCheckTheirDropdownOptions() throws Exception {
        EditorCycle e = new EditorCycle("qa_items", "TABQA_ITEMS", "qa_forms_items", "item_id", "item_code");
        e.run("ia" + U, "ib" + U, "item_desc", "politeness", "ic" + U, "item_desc", "d", "weight", "2");
        e.b.get(e.edit(""));
        // Index 7 holds the ddranges value, so the same array can be posted again with only that
        // entry changed.
        String[] dd = {"item_code", "id" + U, "item_desc", "d", "valuetype", "dropdown", "ddranges", "50:Fair|0:Bad"};
        // "50:Fair|0:Bad" lists its values from high to low and is refused.
        assertTrue(e.save(dd).body().contains("options definitions is not valid"));
        // Spaces around values, labels and separators are trimmed on save, giving the stored
        // "0:Bad|100:Good".
        dd[7] = " 0 : Bad | 100 : Good ";
        e.save(dd);
        assertEquals("0:Bad|100:Good", sqlS("SELECT ddranges FROM qa_forms_items WHERE item_code = ?", "id" + U));
    }

    @Test
    void qaFormsKeepTheirRatingsInOrderAndCopiesTakeTheLayout() throws Exception {
        EditorCycle e = new EditorCycle("qa_forms", "TABQA_FORMS", "qa_forms", "form_id", "nome_form");
        // rating_1..3 of 50, 70 and 90 go with the created records; the clone below expects
        // rating_1 50 from fa.
        e.run("fa" + U, "fb" + U, "seckey_input", "QA_TRACK", "fc" + U, "rating_1", "50", "rating_2", "70", "rating_3", "90");
        e.b.get(e.edit(""));
        // 80 followed by 70 is refused because each rating must exceed the one before it.
        assertTrue(e.save("nome_form", "fd" + U, "rating_1", "80", "rating_2", "70").body().contains("ratings must grow"));

        String orig = sqlS("SELECT form_id FROM qa_forms WHERE nome_form = ?", "fa" + U);
        // The layout columns are written straight into the table, since the form posted by run
        // does not set them.
        exec("UPDATE qa_forms SET section_1 = 'Opening', section_1_len = 1, item_1 = 'ia1' WHERE form_id = ?", orig);
        // The "CL:" prefix opens a copy of the record; saving it with only a new name creates the
        // clone.
        e.b.get(e.edit("CL:" + orig));
        e.save("nome_form", "fe" + U);
        // The clone carries over the section, its length, the item and rating_1, and reads back
        // is_locked as n.
        assertEquals("Opening 1 ia1 n 50", sqlS("SELECT CONCAT_WS(' ', section_1, section_1_len, item_1, is_locked, rating_1)"
                + " FROM qa_forms WHERE nome_form = ?", "fe" + U));
    }

    @Test
    void perfTrackingGroupsAreOneForEachExistingQueue() throws Exception {
        EditorCycle q = new EditorCycle("queues", "TABQUEUES", "code_possibili", "id_coda", "nome_coda");
        // Performance groups are named by queue id, so four real queues are created first and
        // their ids are used as the names.
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = "" + q.create("pq" + i + U, "composizione_coda", "x");
        }
        EditorCycle e = new EditorCycle("qa_perftrack_rulegroups", "TABQA_PERFTRACK", "qa_perftrack_rulegroups", "id", "queue_id");
        e.run(ids[0], ids[1], "queue_id", ids[2], ids[3]);
        // The list shows the queue's name for the id stored in queue_id.
        assertTrue(e.b.get(e.list("")).body().contains(">pq3" + U + "<"));
        e.b.get(e.edit(""));
        // 999999 is not the id of any queue, so the save is refused.
        assertTrue(e.save("queue_id", "999999").body().contains("existing queue"));
    }

    @Test
    void configurationPropertiesAreReadByTheAppOnceChangedLockedOnesStayHiddenOnesAreMasked() throws Exception {
        EditorCycle e = new EditorCycle("properties", "TABPROPERTIES", "arch_properties", "prop_id", "prop_name");
        e.run("pa." + U, "pb." + U, "prop_value", "two", "pc." + U, "prop_value", "one");
        // The edited value "two" appears on the app's configuration view page.
        assertTrue(e.b.get("dbtest_viewconfig.do").body().contains("<td>pa." + U + "</td><td>two</td>"));

        // is_active 2 is the state the following checks treat as locked; it is set directly
        // because the editor is not used to create it.
        exec("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES (?, 'x', 2)", "pl." + U);
        String locked = sqlS("SELECT prop_id FROM arch_properties WHERE prop_name = ?", "pl." + U);
        e.b.get(e.edit(locked));
        assertTrue(e.save("prop_value", "y").body().contains("is locked"));
        // Deleting is refused for the same reason, and the value stays "x".
        assertTrue(e.b.get(e.list("?DL:" + locked)).body().contains("is locked"));
        assertEquals("x", sqlS("SELECT prop_value FROM arch_properties WHERE prop_name = ?", "pl." + U));

        // a hidden property is shown masked; saving the masked value keeps the stored one
        int hidden = e.create("default.callcabinet.api_key", "prop_value", "secret-" + U);
        // The name is fixed, not suffixed with U, so the finally block removes the row even if an
        // assertion fails; otherwise the next run's create of the same name would be refused.
        try {
            assertFalse((e.b.get(e.edit("" + hidden)).body() + e.b.get(e.list("")).body()).contains("secret-" + U));
            // The page is reloaded so that the next save posts back the masked value the form
            // holds.
            e.b.get(e.edit("" + hidden));
            assertTrue(e.save("prop_comment", "kept").body().contains("The record was saved."));
            assertEquals("secret-" + U, sqlS("SELECT prop_value FROM arch_properties WHERE prop_id = ?", hidden));
        } finally {
            e.b.get(e.list("?DL:" + hidden));
        }
    }
}
