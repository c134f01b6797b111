/*
 * Drives the user and class admin pages through an HTTP browser logged on as admin. It checks
 * results both in the returned HTML and directly in the arch_users and arch_classes tables. Ids
 * and lock values are read back from input fields of the returned pages with field() and then
 * posted again, so each step depends on the page from the step before. Names get a
 * System.nanoTime() suffix, so rows left by earlier runs do not clash. count() and insertClass()
 * open their own JDBC connections to set up or verify rows without going through the pages.
 */
package it.garlevan.app.helper.usradmin;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The legacy user and class admin pages (usradmin_*): create, find, change and delete,
 * deletes only on the second push for the same id, stale saves refused, the USRADMIN key.
 */
class UsrAdminPagesTest {

    @Test
    void classAndUserAreCreatedFoundChangedAndDeletedOnTheSecondPush() throws Exception {
        TestApp.Browser b = admin();
        String cls = "CL" + System.nanoTime();
        // Opens the form for a new class (id 0) before posting the save, in the order a user
        // follows.
        b.get("usradmin_classe_dett.do?0");
        // An empty id field makes the save a create; the reply page carries the new id in that
        // same field, which field() reads back.
        String body = b.post("usradmin_salva_classe.do", "TABCLASSES_id_classe", "", "TABCLASSES_nome_classe", cls,
                "TABCLASSES_des_classe", "Testers", "TABCLASSES_chiavi", "USER").body();
        String classId = field(body, "TABCLASSES_id_classe");
        assertTrue(b.get("usradmin_lista_classi.do").body().contains("<td>" + cls + "</td><td>Testers</td>"));

        String login = "u" + System.nanoTime();
        b.get("usradmin_carica_utente.do?0");
        body = b.post("usradmin_salva_utente.do", "TABUSERS_user_id", "", "TABUSERS_login", login, "TABUSERS_password", "pw1",
                "TABUSERS_real_name", "Ann", "TABUSERS_classe", classId, "TABUSERS_abilitato", "1", "TABUSERS_masterkey", "0").body();
        String userId = field(body, "TABUSERS_user_id");
        // The class detail page now counts one user: the one just saved with classe set to
        // classId.
        assertTrue(b.get("usradmin_classe_dett.do?" + classId).body().contains("class=\"n-users\">1<"));

        b.get("usradmin_ricerca_utenti.do");
        // Searching by login within the right class lists the user and names the class, with the
        // quotes HTML-escaped as &#39;. The same search in class 3 must not list the user.
        body = b.post("usradmin_ricerca_utenti.do", "I_cerca_nome", login, "TABUSERS_cerca_classe", classId).body();
        assertTrue(body.contains("<td>" + login + "</td><td>Ann</td>") && body.contains("class &#39;" + cls + "&#39;"), body);
        body = b.post("usradmin_ricerca_utenti.do", "I_cerca_nome", login, "TABUSERS_cerca_classe", "3").body();
        assertFalse(body.contains("<td>" + login + "</td>"), body);

        body = b.get("usradmin_carica_utente.do?" + userId).body();
        // The edit posts only the id, the changed name and the lock value just read from the form;
        // the reply must show the new name and the text "admin [1], ".
        body = b.post("usradmin_salva_utente.do", "TABUSERS_user_id", userId, "TABUSERS_real_name", "Bob",
                "TABUSERS_sys_optilock", field(body, "TABUSERS_sys_optilock")).body();
        assertEquals("Bob", field(body, "TABUSERS_real_name"));
        assertTrue(body.contains("admin [1], "), body);

        // the user of the new class logs on with the password set here, but may not open user admin
        TestApp.Browser u = new TestApp.Browser();
        // A fresh browser without the admin session logs on with the password set above and
        // reaches the welcome page, yet gets 403 on the user search page.
        assertTrue(u.post("qm_start2.do", "AUTH_logon", login, "AUTH_password", "pw1").body().contains("class=\"welcome\""));
        assertEquals(403, u.get("usradmin_ricerca_utenti.do").statusCode());

        // The first delete only asks for confirmation and the row stays; a second request for the
        // same id removes it.
        assertTrue(b.get("usradmin_cancella_utente.do?" + userId).body().contains("push Delete one more time"));
        assertEquals(1, count("arch_users WHERE user_id = " + userId));
        b.get("usradmin_cancella_utente.do?" + userId);
        assertEquals(0, count("arch_users WHERE user_id = " + userId));
    }

    @Test
    void deleteNeedsTwoPushesOnTheSameIdAndStaleSavesAreRefused() throws Exception {
        TestApp.Browser b = admin();
        int a = insertClass("A" + System.nanoTime());
        int c = insertClass("C" + System.nanoTime());
        // Pushes on a and then on c each ask for confirmation, because c differs from a. A second
        // push on c deletes c, while a, whose push was followed by another id, remains.
        assertTrue(b.get("usradmin_cancella_classe.do?" + a).body().contains("push Delete one more time"));
        assertTrue(b.get("usradmin_cancella_classe.do?" + c).body().contains("push Delete one more time"));
        assertEquals(1, count("arch_classes WHERE id_classe = " + c));
        assertFalse(b.get("usradmin_cancella_classe.do?" + c).body().contains("push Delete"));
        assertEquals(0, count("arch_classes WHERE id_classe = " + c));
        assertEquals(1, count("arch_classes WHERE id_classe = " + a));

        // Both saves post the same lock value, read once. The first succeeds, so the second is
        // stale and gets 409, and des_classe stays 'first'.
        String old = field(b.get("usradmin_classe_dett.do?" + a).body(), "TABCLASSES_sys_optilock");
        b.post("usradmin_salva_classe.do", "TABCLASSES_id_classe", "" + a, "TABCLASSES_des_classe", "first", "TABCLASSES_sys_optilock", old);
        HttpResponse<String> r = b.post("usradmin_salva_classe.do", "TABCLASSES_id_classe", "" + a,
                "TABCLASSES_des_classe", "second", "TABCLASSES_sys_optilock", old);
        assertEquals(409, r.statusCode());
        assertEquals(1, count("arch_classes WHERE id_classe = " + a + " AND des_classe = 'first'"));
    }

    /**
     * Logs on as admin; callers use the returned browser for later gets and posts in that session.
     */
    static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /** The value of the page's input field with that name. */
    static String field(String body, String name) {
        // Expects name before value, both in double quotes. assertTrue fails the test and prints
        // the page when no such field exists, so group(1) is reached only on a match.
        Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(body);
        assertTrue(m.find(), body);
        return m.group(1);
    }

    /**
     * Inserts a class row directly, without the pages, and returns its generated id.
     */
    private static int insertClass(String name) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_classes (nome_classe, sys_dt_creazione) VALUES (?, NOW())",
                     Statement.RETURN_GENERATED_KEYS)) {
            ps.setString(1, name);
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * The text after FROM is taken as is, e.g. "arch_users WHERE user_id = 5" gives SELECT
     * COUNT(*) FROM arch_users WHERE user_id = 5.
     */
    private static int count(String fromWhere) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + fromWhere)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
