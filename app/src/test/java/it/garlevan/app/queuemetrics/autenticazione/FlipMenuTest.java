package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every page shows the menu of its section, with the entries the user's keys allow and the
 * current page marked active; the licence and user pages are offered to everybody.
 */
class FlipMenuTest {

    @Test
    void menuShowsTheEntriesTheKeysAllow() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        SavedQueriesTest.userWithKeys(b, "USR_CALLTAG USR_DNIS");
        String page = b.get("qm_cfg2_calltags_list.do").body();
        assertTrue(page.contains("<li class=\"garlevan-nav-item active\"><a href=\"qm_cfg2_calltags_list.do\">"), page);
        assertTrue(page.contains("<li class=\"garlevan-nav-item\"><a href=\"qm_cfg2_dnis_list.do\">"), page);
        assertFalse(page.contains("qm_cfg2_users_list.do"), page);
        assertFalse(page.contains("qm_cfg2_ivr_list.do"), page);

        page = b.get("qm_user_page.do").body();
        assertTrue(page.contains("<li class=\"garlevan-nav-item active\"><a href=\"qm_user_page.do\">"), page);
        assertTrue(page.contains("href=\"qm_licence.do\""), page);
        assertFalse(page.contains("qm_cfg2_dnis_list.do"), page);
    }
}
