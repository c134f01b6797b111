package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A cfg2 editor driven over its qm_cfg2_&lt;entity&gt;_list / _edit verbs as the administrator
 * does, and the database it writes. Fields are given as column, value pairs; "%s" in a value
 * stands for the record's name.
 */
class EditorCycle {

    static final String U = Long.toString(System.nanoTime(), 36);

    final TestApp.Browser b;
    private final String entity;
    private final String prefix;
    private final String table;
    private final String pk;
    private final String nameCol;

    EditorCycle(String entity, String prefix, String table, String pk, String nameCol) throws Exception {
        this.b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        this.entity = entity;
        this.prefix = prefix;
        this.table = table;
        this.pk = pk;
        this.nameCol = nameCol;
    }

    /**
     * List; create records a and b; edit a (editCol = editValue), then the same stale form is a
     * conflict; clone a as a new record named clone (with the required fields); a new record named b is a duplicate and one
     * without a name is refused; delete b, audited. The other fields each record needs: required.
     */
    void run(String a, String bName, String editCol, String editValue, String clone, String... required) throws Exception {
        assertEquals(200, b.get(list("")).statusCode());
        int idA = create(a, required);
        int idB = create(bName, required);
        // on the list's first page, or found by the list's search when more records come first
        assertTrue(b.get(list("")).body().contains(">" + bName + "<")
                || b.post(list("?Q"), "PT_QUERY", bName).body().contains(">" + bName + "<"));

        assertTrue(b.get(edit("" + idA)).body().contains("value=\"" + a + "\""));
        String[] form = {pk, "" + idA, editCol, editValue, "sys_optilock", "0"};
        assertTrue(save(form).body().contains("The record was saved."));
        assertEquals(editValue, sqlS("SELECT " + editCol + " FROM " + table + " WHERE " + pk + " = ?", idA));
        assertEquals(409, save(form).statusCode());

        assertEquals(200, b.get(edit("CL:" + idA)).statusCode());
        assertTrue(save(withName(clone, required)).body().contains("The record was saved."));
        assertEquals(1, count(clone));

        b.get(edit(""));
        assertTrue(save(withName(bName, required)).body().contains("already present"));
        assertTrue(save(nameCol, "").body().contains("class=\"tpf-user\""));
        assertEquals(1, count(bName));

        assertTrue(b.get(list("?DL:" + idB)).body().contains("The record was deleted."));
        assertEquals(0, count(bName));
        assertEquals(2, Integer.parseInt(sqlS("SELECT COUNT(*) FROM arch_syslog WHERE text1 = ? AND text3 = ?", "#" + idB, table)));
    }

    /** A new record saved; its id. */
    int create(String name, String... fields) throws Exception {
        b.get(edit(""));
        HttpResponse<String> r = save(withName(name, fields));
        assertTrue(r.body().contains("The record was saved."), r.body());
        return Integer.parseInt(sqlS("SELECT " + pk + " FROM " + table + " WHERE " + nameCol + " = ?", name));
    }

    /** Posts the form (column, value pairs) to the edit verb's save. */
    HttpResponse<String> save(String... fields) throws Exception {
        String[] kv = fields.clone();
        for (int i = 0; i < kv.length; i += 2) {
            kv[i] = prefix + "_" + kv[i];
        }
        return b.post("qm_cfg2_" + entity + "_edit.do?S", kv);
    }

    String edit(String par) {
        return "qm_cfg2_" + entity + "_edit.do" + (par.isEmpty() ? "" : "?" + par);
    }

    String list(String query) {
        return "qm_cfg2_" + entity + "_list.do" + query;
    }

    private int count(String name) throws Exception {
        return Integer.parseInt(sqlS("SELECT COUNT(*) FROM " + table + " WHERE " + nameCol + " = ?", name));
    }

    private String[] withName(String name, String... fields) {
        List<String> l = new ArrayList<>(List.of(pk, "", nameCol, name));
        for (String f : fields) {
            l.add(f.replace("%s", name));
        }
        return l.toArray(new String[0]);
    }

    /** The first column of the first row (fails when there is none). */
    static String sqlS(String sql, Object... params) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next(), sql);
                return rs.getString(1);
            }
        }
    }

    static void exec(String sql, Object... params) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    private static Connection db() throws Exception {
        TestApp.base();
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }
}
