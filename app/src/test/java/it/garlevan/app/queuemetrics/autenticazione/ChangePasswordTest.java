package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A user changes their own password on the user page; from then on only the new one logs
 * on. A change is refused unless the current password is right and the new one is typed the
 * same twice.
 */
class ChangePasswordTest {

    @Test
    void newPasswordReplacesTheOld() throws Exception {
        String login = TestUsers.create("pwuser", "old-pw-1", 3);
        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, login, "old-pw-1"));
        assertTrue(b.get("qm_user_page.do").body().contains("name=\"USRPASS_newp2\""));
        String r = b.post("qm_user_change_password.do", "USRPASS_oldp", "old-pw-1",
                "USRPASS_newp1", "new-pw-2", "USRPASS_newp2", "new-pw-2").body();
        assertTrue(r.contains("Your password was changed."), r);

        assertFalse(TestUsers.logsOn(new TestApp.Browser(), login, "old-pw-1"));
        assertTrue(TestUsers.logsOn(new TestApp.Browser(), login, "new-pw-2"));
    }

    @Test
    void refusedChangesKeepTheOldPassword() throws Exception {
        String login = TestUsers.create("pwuser", "old-pw-1", 3);
        TestApp.Browser b = new TestApp.Browser();
        assertTrue(TestUsers.logsOn(b, login, "old-pw-1"));
        String[][] tries = {
                {"wrong-old", "new-pw-2", "new-pw-2"},  // current password wrong
                {"old-pw-1", "new-pw-2", "new-pw-3"},   // new ones differ
                {"old-pw-1", "", ""},                   // no new password
        };
        for (String[] t : tries) {
            String r = b.post("qm_user_change_password.do", "USRPASS_oldp", t[0],
                    "USRPASS_newp1", t[1], "USRPASS_newp2", t[2]).body();
            assertTrue(r.contains("The password was not changed"), r);
        }
        assertTrue(TestUsers.logsOn(new TestApp.Browser(), login, "old-pw-1"));
    }
}
