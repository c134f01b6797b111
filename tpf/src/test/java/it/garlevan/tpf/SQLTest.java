/*
 * Runs SQL and SqlHelper against a MariaDB test database whose URL, user and password come from
 * system properties, with local defaults. Each test opens its own connection and creates the
 * temporary table t in it. A temporary table exists only in the connection that made it, so
 * closing the connection after each test drops t and no rows carry over between tests. The tests
 * cover context and SQL templates with the sys_ columns, optimistic locking through sys_optilock,
 * column labels, clauseIn, quoting with qq, and SqlHelper choosing between insert and update.
 */
package it.garlevan.tpf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;

import java.sql.Connection;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * SQL and SqlHelper against the test MariaDB; each test works on its own temporary table.
 */
class SQLTest {

    /**
     * Each row pairs a column of t with the T_-prefixed context key that selectContext fills and
     * insertContext and updateContext read; the tests expect the sys_ columns to be set by SQL
     * itself rather than taken from the context.
     */
    private static final String[][] MAP = {
        {"id", "T_id", "99", "?"},
        {"name", "T_name", "99", "?"},
        {"num", "T_num", "99", "?"},
        {"sys_dt_creazione", "T_sys_dt_creazione", "99", "?"},
        {"sys_user_creazione", "T_sys_user_creazione", "99", "?"},
        {"sys_dt_modifica", "T_sys_dt_modifica", "99", "?"},
        {"sys_user_modifica", "T_sys_user_modifica", "99", "?"},
        {"sys_optilock", "T_sys_optilock", "99", "?"}
    };

    /**
     * The first argument is the value the tests expect in sys_user_creazione after an insert and
     * in sys_user_modifica after an update (7 and 9).
     */
    private final LUser u7 = new LUser("7", "u7", "", "", "1", "", "", "0");
    private final LUser u9 = new LUser("9", "u9", "", "", "1", "", "", "0");
    private Connection c;

    @BeforeEach
    void open() throws Exception {
        String url = System.getProperty("test.db.url", "jdbc:mariadb://localhost:3306/qm_test");
        c = SQL.openConnection("", url + (url.contains("?") ? "&" : "?")
                + "user=" + System.getProperty("test.db.user", "qm")
                + "&password=" + System.getProperty("test.db.password", "qm"));
        // num defaults to 5, which the first test relies on; all the sys_ columns are NOT NULL, so
        // an insert that leaves them out fails.
        SQL.execSql(c, "CREATE TEMPORARY TABLE t (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL,"
                + " num INT NOT NULL DEFAULT 5, sys_dt_creazione DATETIME NOT NULL, sys_user_creazione INT NOT NULL,"
                + " sys_dt_modifica DATETIME NOT NULL, sys_user_modifica INT NOT NULL, sys_optilock INT NOT NULL)");
    }

    @AfterEach
    void close() {
        SQL.closeConnection(c);
    }

    @Test
    void contextTemplatesSetAuditColumnsAndCheckOptilock() throws Exception {
        LContext ctx = new LContext();
        ctx.putS("T_id", "0");
        ctx.putS("T_name", "first");
        // T_id is "0" and T_num is never set; insertContext returns the new id as a string, used
        // in the SELECTs below.
        String id = SQL.insertContext(c, "INSERT INTO t ( #COLONNE# ) VALUES ( #VALORI# )", u7, ctx, MAP);

        SQL.selectContext(c, "SELECT #CAMPI# FROM t WHERE id = " + id, ctx, MAP);
        assertEquals("5", ctx.getS("T_num"));             // "" left to the column default
        assertEquals("7", ctx.getS("T_sys_user_creazione"));
        // The test expects a new row to have sys_user_modifica 0 and sys_optilock 0; the update
        // below raises the lock to 1.
        assertEquals("0", ctx.getS("T_sys_user_modifica"));
        assertEquals("0", ctx.getS("T_sys_optilock"));

        // Read before the update, so this copy keeps sys_optilock 0 and later stands in for a
        // concurrent editor.
        LContext stale = new LContext();
        SQL.selectContext(c, "SELECT #CAMPI# FROM t WHERE id = " + id, stale, MAP);
        ctx.putS("T_name", "second");
        // The id is quoted as a string, and #OPTILOCK# adds the version check to the WHERE clause,
        // so a context with an old lock value matches no row.
        String upd = "UPDATE t SET #VALORI# WHERE id = '" + id + "' AND #OPTILOCK#";
        SQL.updateContext(c, upd, u9, ctx, MAP);
        // After the update the name has changed, the creator stays 7, the modifier becomes 9 and
        // the lock goes from 0 to 1.
        assertEquals("second|7|9|1", SQL.selectScalare(c,
                "SELECT CONCAT_WS('|', name, sys_user_creazione, sys_user_modifica, sys_optilock) FROM t"));

        stale.putS("T_name", "third");
        // stale still holds lock 0 while the row holds 1, so updateContext must throw
        // OptiLockException and the row must keep "second".
        assertThrows(OptiLockException.class, () -> SQL.updateContext(c, upd, u9, stale, MAP));
        assertEquals("second", SQL.selectScalare(c, "SELECT name FROM t"));
    }

    @Test
    void sqlTemplatesFillInsColsAndUpdFields() throws Exception {
        // The ? inside the quoted literal must come back as text, and the trailing "; " is
        // accepted; the row gets creator 7, modifier 0 and lock 0.
        String id = SQL.insertSql(c, "INSERT INTO t (name, #INS_COLS#) VALUES ('a?b', #INS_VALS#); ", u7);
        assertEquals("a?b|7|0|0", SQL.selectScalare(c,
                "SELECT CONCAT_WS('|', name, sys_user_creazione, sys_user_modifica, sys_optilock) FROM t"));
        // The last argument "0" is the lock value the row must still have; since it matches, the
        // update goes through and the lock becomes 1.
        SQL.updateSql(c, "UPDATE t SET name = 'c', #UPD_FIELDS# WHERE id = " + id + " AND #OPTILOCK#", u9, "0");
        assertEquals("c|7|9|1", SQL.selectScalare(c,
                "SELECT CONCAT_WS('|', name, sys_user_creazione, sys_user_modifica, sys_optilock) FROM t"));
        assertFalse(SQL.selectScalare(c, "SELECT sys_dt_modifica FROM t").isEmpty());
    }

    @Test
    void selectLttNamesColumnsByLabelAndNullGivesEmpty() throws Exception {
        // Columns are named by their AS label, and the SQL NULL is read back as "".
        LTitledTable ltt = SQL.selectLtt(c, "SELECT 1 AS uno, NULL AS due");
        assertEquals("due", ltt.getColumnName(1));
        assertEquals("", ltt.getS(0, "due"));
    }

    @Test
    void clauseInOnNothingStaysValidAndMatchesNothing() throws Exception {
        SQL.insertSql(c, "INSERT INTO t (name, #INS_COLS#) VALUES ('x', #INS_VALS#)", u7);
        // An empty list must still produce a valid condition that matches no row (count 0); a
        // single value matches the one inserted row.
        assertEquals(0, SQL.selectInt(c, "SELECT COUNT(*) FROM t WHERE " + SQL.clauseIn("name", Collections.<String>emptyList())));
        assertEquals(1, SQL.selectInt(c, "SELECT COUNT(*) FROM t WHERE " + SQL.clauseIn("name", Collections.singletonList("x"))));
        // The LTable overload returns "" for an empty table, so callers must not place it directly
        // after WHERE.
        assertEquals("", SQL.clauseIn("name", new LTable(), 0));
    }

    @Test
    void quotedStringComesBackUnchanged() throws Exception {
        // The Java literal is: it's a \' test \ — a quote, a backslash followed by a quote, and a
        // trailing backslash; after qq and a round trip through the database it must be unchanged.
        String s = "it's a \\' test \\";
        assertEquals(s, SQL.selectScalare(c, "SELECT " + SQL.qq(s)));
    }

    @Test
    void sqlHelperInsertsWithoutKeyAndUpdatesWithKey() throws Exception {
        // Key 0 makes SqlHelper insert and return the new id; a real key makes it update that same
        // row and return the same id, so the table ends with one row, modifier 9 and lock 1.
        int id = new SqlHelper().setTable("t").addKey("id", 0).addField("name", "n1").withSysFields(u7).commit(c);
        int again = new SqlHelper().setTable("t").addKey("id", id).addField("name", "n2").withSysFields(u9).commit(c);
        assertEquals(id, again);
        assertEquals("1|n2|9|1", SQL.selectScalare(c,
                "SELECT CONCAT_WS('|', COUNT(*), MAX(name), MAX(sys_user_modifica), MAX(sys_optilock)) FROM t"));
    }
}
