/*
 * Drives the class and user editors through EditorCycle and then checks what the saved records let
 * a user do. The first test runs the whole editor cycle for classes and then for users of the
 * class it made, logs on as one of those users to see which editors its keys open, and checks that
 * a class in use can't be deleted. The other two tests save users straight from the form, one with
 * a clone that logs on with its own password, one checking that the class list and the key
 * checkboxes are saved and shown again. Names end with U so records of earlier runs don't collide.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.U;
import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.sqlS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Classes and users through their editors; the user gets the keys of its class and its own,
 * logs on with the password set in the editor, and its class cannot be deleted.
 */
class UsersEditorTest {

    @Test
    void aUserOfTheEditorsLogsOnWithTheKeysOfItsClassAndItsOwn() throws Exception {
        EditorCycle classes = new EditorCycle("classes", "TABCLASSES", "arch_classes", "id_classe", "nome_classe");
        classes.run("ca" + U, "cb" + U, "des_classe", "queue editors", "cc" + U, "chiavi", "USER\nUSR_QUEUE");
        // The lookup matches only if the keys typed on two lines were stored as the single string
        // "USER USR_QUEUE"; sqlS fails the test when no row matches.
        String cls = sqlS("SELECT id_classe FROM arch_classes WHERE nome_classe = ? AND chiavi = 'USER USR_QUEUE'", "ca" + U);

        EditorCycle users = new EditorCycle("users", "TABUSERS", "arch_users", "user_id", "login");
        // Each user also needs these fields: real_name "%s" becomes the record's own name (the
        // clone gets "uc" + U), a matching password pair, the class made above and its own key
        // USR_LOCATION.
        users.run("ua" + U, "ub" + U, "real_name", "Ann", "uc" + U, "real_name", "%s", "password_new", "pw",
                "password_confirm", "pw", "classe", cls, "chiavi_utente", "USR_LOCATION");
        // The form of user ua shows USR_QUEUE, a key that comes from its class and not from its
        // own keys.
        String form = users.b.get(users.edit(sqlS("SELECT user_id FROM arch_users WHERE login = ?", "ua" + U))).body();
        assertTrue(form.contains("Edit queues") && form.contains("USR_QUEUE"), form);
        users.b.get(users.edit(""));
        // A new login "ud" + U whose email equals the existing login "ua" + U is refused with the
        // duplicate message for the login field.
        String r = users.save("login", "ud" + U, "real_name", "D", "password_new", "pw", "password_confirm", "pw",
                "email", "ua" + U).body();
        assertTrue(r.contains("already present in field &#39;login&#39;"), r);

        // A fresh Browser, so Ann's session shares nothing with the administrator's, and the
        // password is the "pw" set in the editor.
        TestApp.Browser ann = new TestApp.Browser();
        assertTrue(ann.post("qm_start2.do", "AUTH_logon", "ua" + U, "AUTH_password", "pw").body().contains("class=\"welcome\""));
        // Queues open through the class key USR_QUEUE and locations through the user's own key
        // USR_LOCATION; pcodes, with neither key, answers 403.
        assertEquals(200, ann.get("qm_cfg2_queues_list.do").statusCode());
        assertEquals(200, ann.get("qm_cfg2_locations_list.do").statusCode());
        assertEquals(403, ann.get("qm_cfg2_pcodes_list.do").statusCode());

        // The class still has user ua, so the list's delete verb answers "in use" instead of
        // deleting it.
        assertTrue(classes.b.get(classes.list("?DL:" + cls)).body().contains("in use"));
    }

    @Test
    void aNewUserAndItsCloneAreSavedFromTheFormAndLogOn() throws Exception {
        EditorCycle users = new EditorCycle("users", "TABUSERS", "arch_users", "user_id", "login");
        // Both the new-user form and the clone form must offer the new-password field.
        String pwFields = "type=\"password\" name=\"TABUSERS_password_new\"";
        assertTrue(users.b.get(users.edit("")).body().contains(pwFields));
        assertTrue(users.save("user_id", "", "login", "na" + U, "real_name", "N", "abilitato", "1", "classe", "3",
                "password_new", "pw1", "password_confirm", "pw1").body().contains("The record was saved."));
        String id = sqlS("SELECT user_id FROM arch_users WHERE login = ?", "na" + U);

        String form = users.b.get(users.edit("CL:" + id)).body();
        // The clone form proposes the source login with "_2" appended.
        assertTrue(form.contains(pwFields) && form.contains("value=\"na" + U + "_2\""), form);
        // Only the login and the password pair are posted for the clone; it then logs on with pw2
        // while the source keeps pw1.
        assertTrue(users.save("user_id", "", "login", "na" + U + "_2", "password_new", "pw2", "password_confirm", "pw2")
                .body().contains("The record was saved."));
        assertTrue(logOn("na" + U, "pw1") && logOn("na" + U + "_2", "pw2"));
    }

    @Test
    void theUsersFormSetsTheClassFromItsListAndTheKeysTicked() throws Exception {
        EditorCycle users = new EditorCycle("users", "TABUSERS", "arch_users", "user_id", "login");
        String cls = sqlS("SELECT id_classe FROM arch_classes WHERE nome_classe = 'AGENTS'");
        String form = users.b.get(users.edit("")).body();
        assertTrue(form.contains("<select name=\"TABUSERS_classe\">") && form.contains("<option value=\"" + cls + "\">AGENTS</option>")
                && form.contains("name=\"TABUSERS_chiavi_utente\" value=\"USR_QUEUE\">"), form);
        users.save("user_id", "", "login", "nk" + U, "real_name", "K", "abilitato", "1", "classe", cls, "password_new", "pw",
                "password_confirm", "pw", "chiavi_utente", "USR_QUEUE", "chiavi_utente", "AGENT", "chiavi_utente", "MY_KEY");
        String id = sqlS("SELECT user_id FROM arch_users WHERE login = ? AND classe = ? AND chiavi_utente = 'USR_QUEUE AGENT MY_KEY'",
                "nk" + U, cls);

        // Reopened, the form selects AGENTS, ticks USR_QUEUE and still shows MY_KEY.
        form = users.b.get(users.edit(id)).body();
        assertTrue(form.contains("<option value=\"" + cls + "\" selected>AGENTS</option>")
                && form.contains("value=\"USR_QUEUE\" checked") && form.contains("value=\"MY_KEY\""), form);
    }

    /**
     * True when the welcome marker appears; each call uses a new Browser, so no session carries
     * over.
     */
    private static boolean logOn(String login, String password) throws Exception {
        return new TestApp.Browser().post("qm_start2.do", "AUTH_logon", login, "AUTH_password", password).body().contains("class=\"welcome\"");
    }
}
