/*
 * Builds a QA form with two items and one saved grading straight in the database, then reads it
 * through QAFormData twice. Read by grading id, it must come back read-only, with the stored
 * values, a NULL value as N/A, the shortcut, and who graded it and when. Read by form id with no
 * grading, it must be editable and empty.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LTable;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * QAFormData: a saved grading (read-only, NULL values as N/A, the form-wide shortcut, who graded)
 * against the same form with no grading.
 */
class QAFormDataTest {

    @Test
    void savedGradingIsReadWithNaAndShortcutWhileANewOneIsEmpty() throws Exception {
        String a = "A" + System.nanoTime(), c = "B" + System.nanoTime();
        int form = QAFormsItemsTest.newForm(a, c);
        QAFormsItemsTest.sql("UPDATE qa_forms_items SET shortcut = 1, weight = 2 WHERE item_code = ?", a);
        QAFormsItemsTest.sql("UPDATE qa_forms SET section_1 = 'S', section_1_len = 2, item_1 = ?, item_2 = ?, rating_1 = 40"
                + " WHERE form_id = " + form, a, c);
        // The grading gives item a the value 30 and item c NULL, and takes its creator from the
        // admin row in arch_users.
        QAFormsItemsTest.sql("INSERT INTO qa_data (call_id, form_id, score_1, sectionweight_1, itemval_1, itemval_2,"
                + " sys_user_creazione, sys_dt_creazione) SELECT ?, " + form + ", 60, 2, 30, NULL, user_id, '2024-05-06 07:08:09'"
                + " FROM arch_users WHERE login = 'admin'", "call-" + a);
        // rows() returns the id followed by '|', so dropping the bar leaves the number.
        int dataId = Integer.parseInt(QAFormsItemsTest.rows("SELECT qadata_id FROM qa_data WHERE call_id = 'call-" + a + "'")
                .replace("|", ""));

        try (Connection cn = DriverManager.getConnection(TestApp.JDBC_URI)) {
            QAFormData d = new QAFormData();
            // Loading by grading id alone, with form -1, returns the form the grading belongs to.
            assertEquals(form, d.init(cn, -1, dataId, false));
            LTable it = d.getFormItemsData();
            // Row 0 is item a: value 30, flag 0, then the weight 2 and shortcut 1 set above. Row 1
            // is item c, whose NULL value comes back empty with flag 1.
            assertEquals(a + "|30|0|2|1", it.getS(0, 1) + "|" + it.getS(0, 3) + "|" + it.getS(0, 4) + "|" + it.getS(0, 7) + "|" + it.getS(0, 8));
            assertEquals(c + "||1", it.getS(1, 1) + "|" + it.getS(1, 3) + "|" + it.getS(1, 4));
            assertEquals("60|2|2", d.getSectionSumsAndWeights().getS(0, 0) + "|" + d.getSectionSumsAndWeights().getS(0, 1)
                    + "|" + d.getSectionLengths().getS(0, 0));
            assertTrue(d.getInputModeReadOnly() && d.shortcutPresent());
            assertEquals("call-" + a + "|admin|2024-05-06 07:08:09", d.getCallId() + "|" + d.getTrackAgent() + "|" + d.getTrackDate());

            QAFormData blank = new QAFormData();
            blank.init(cn, form, -1, false);
            // Without a grading, neither read-only nor the shortcut is reported even though item a
            // has its shortcut set, and item c has an empty value with flag 0.
            assertFalse(blank.getInputModeReadOnly() || blank.shortcutPresent());
            assertEquals("|0", blank.getFormItemsData().getS(1, 3) + "|" + blank.getFormItemsData().getS(1, 4));
        }
    }
}
