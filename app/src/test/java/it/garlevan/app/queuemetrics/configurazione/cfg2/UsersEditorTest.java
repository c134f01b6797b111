package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.U;
import static it.garlevan.app.queuemetrics.configurazione.cfg2.EditorCycle.sqlS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J11: classes and users through their editors; the user gets the keys of its class and its own,
 * logs on with the password set in the editor, and its class cannot be deleted.
 */
class UsersEditorTest {

    @Test
    void aUserOfTheEditorsLogsOnWithTheKeysOfItsClassAndItsOwn() throws Exception {
        EditorCycle classes = new EditorCycle("classes", "TABCLASSES", "arch_classes", "id_classe", "nome_classe");
        classes.run("ca" + U, "cb" + U, "des_classe", "queue editors", "cc" + U, "chiavi", "USER\nUSR_QUEUE");
        String cls = sqlS("SELECT id_classe FROM arch_classes WHERE nome_classe = ? AND chiavi = 'USER USR_QUEUE'", "ca" + U);

        EditorCycle users = new EditorCycle("users", "TABUSERS", "arch_users", "user_id", "login");
        users.run("ua" + U, "ub" + U, "real_name", "Ann", "uc" + U, "real_name", "%s", "password_new", "pw",
                "password_confirm", "pw", "classe", cls, "chiavi_utente", "USR_LOCATION");
        String form = users.b.get(users.edit(sqlS("SELECT user_id FROM arch_users WHERE login = ?", "ua" + U))).body();
        assertTrue(form.contains("Edit queues") && form.contains("USR_QUEUE"), form);
        users.b.get(users.edit(""));
        String r = users.save("login", "ud" + U, "real_name", "D", "password_new", "pw", "password_confirm", "pw",
                "email", "ua" + U).body();
        assertTrue(r.contains("already present in field &#39;login&#39;"), r);

        TestApp.Browser ann = new TestApp.Browser();
        assertTrue(ann.post("qm_start2.do", "AUTH_logon", "ua" + U, "AUTH_password", "pw").body().contains("class=\"welcome\""));
        assertEquals(200, ann.get("qm_cfg2_queues_list.do").statusCode());
        assertEquals(200, ann.get("qm_cfg2_locations_list.do").statusCode());
        assertEquals(403, ann.get("qm_cfg2_pcodes_list.do").statusCode());

        assertTrue(classes.b.get(classes.list("?DL:" + cls)).body().contains("in use"));
    }
}
