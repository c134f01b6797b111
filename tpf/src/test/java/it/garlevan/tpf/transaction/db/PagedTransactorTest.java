/*
 * Drives a PagedTransactor subclass through its verbs on a temporary MariaDB table: list paging,
 * sorting both ways, searching, saving new and edited records under optimistic locking,
 * validation, cloning, deletion and security keys. The last test covers PagedQuery reading the
 * next page. Each run puts the verb and its parameter into the shared context, hands the context,
 * connection and user to the editor, and then processes the verb. The context survives from one
 * run to the next within a test, so list state and record fields carry over between verbs.
 */
package it.garlevan.tpf.transaction.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * PagedTransactor (and PagedQuery) on a temporary table of the test MariaDB.
 */
class PagedTransactorTest {

    /**
     * Pairs each column of t with the T_-prefixed context key that the editor reads and fills.
     */
    private static final String[][] MAP = {
        {"id", "T_id"}, {"name", "T_name"},
        {"sys_dt_creazione", "T_sys_dt_creazione"}, {"sys_user_creazione", "T_sys_user_creazione"},
        {"sys_dt_modifica", "T_sys_dt_modifica"}, {"sys_user_modifica", "T_sys_user_modifica"},
        {"sys_optilock", "T_sys_optilock"}
    };

    /** Two records a page; names unique; "keep" may not be deleted. */
    static class Editor extends PagedTransactor {
        /**
         * Records each PTRecordJustCloned call as "original>clone", so a test can check both ids
         * and their order.
         */
        final List<String> cloned = new ArrayList<>();

        Editor() {
            // Two records a page; the sort named nm gives ascending order on the first SO:nm and
            // descending on the next, as the list test expects.
            PTSetup(MAP, "T", "id", "t", 2, new String[][] {{"nm", "ORDER BY name ASC", "ORDER BY name DESC"}});
        }

        @Override
        public void doRun(HttpServletRequest request, ServletContext context, Connection conn) {
        }

        @Override
        public List<String> requiredSecurityKeys() {
            // Only users holding K1 may use this editor: admin has it, the user in the refusal
            // test has K2.
            return Str.iListOf("K1");
        }

        @Override
        public void PTSelectListSql(String searchType, String query) {
            // The "WithQuery" search filters names with a quoted LIKE; every other search type
            // lists all rows, ordered by id by default.
            PTSetPagedQuery("", "id, name", searchType.equals("WithQuery")
                    ? "FROM t WHERE name LIKE '%" + SQL.quoteString(query) + "%'" : "FROM t", "ORDER BY id ASC");
        }

        @Override
        public void PTValidateRecord() throws UserException, TechException {
            // The record's own id is excluded from the check, so saving an existing record with
            // its unchanged name passes.
            if (isFieldValueAlreadyPresent(pt_oC.getI("T_id"), "name", pt_oC.getS("T_name"))) {
                throw new UserException("duplicate");
            }
        }

        @Override
        public void PTCloneThisRecord(int id) throws TechException {
            // The clone test expects this to turn "a" into the free name "a_2".
            fixNewRecordName("name");
        }

        @Override
        public void PTRecordJustCloned(int idOriginal, int idClone) {
            cloned.add(idOriginal + ">" + idClone);
        }

        @Override
        public void PTAssertRecordIsDeletable(int id) throws UserException {
            // The check reads the name from the context, not from the table, so the delete test
            // opens "keep" with x_edit before asking to delete it.
            if (pt_oC.getS("T_name").equals("keep")) {
                throw new UserException("in use");
            }
        }
    }

    /**
     * The sixth argument, K1, matches the key the editor requires.
     */
    private final LUser admin = new LUser("7", "u7", "", "", "1", "K1", "", "0");
    /**
     * One context for all runs of a test, so page, sort, query and record fields carry from one
     * verb to the next.
     */
    private final LContext ctx = new LContext();
    private final Editor ed = new Editor();
    private Connection c;

    @BeforeEach
    void open() throws Exception {
        String url = System.getProperty("test.db.url", "jdbc:mariadb://localhost:3306/qm_test");
        c = SQL.openConnection("", url + (url.contains("?") ? "&" : "?")
                + "user=" + System.getProperty("test.db.user", "qm")
                + "&password=" + System.getProperty("test.db.password", "qm"));
        SQL.execSql(c, "CREATE TEMPORARY TABLE t (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL,"
                + " sys_dt_creazione DATETIME NOT NULL, sys_user_creazione INT NOT NULL,"
                + " sys_dt_modifica DATETIME NOT NULL, sys_user_modifica INT NOT NULL, sys_optilock INT NOT NULL)");
    }

    @AfterEach
    void close() {
        SQL.closeConnection(c);
    }

    private int row(String name) throws Exception {
        // No key is given, so SqlHelper inserts and returns the new id.
        return new SqlHelper().setTable("t").addField("name", name).withSysFields(admin).commit(c);
    }

    /**
     * PTSetEnvironment must come before PTProcessVerb; the request and servlet context are null
     * because the verbs under test do not need them.
     */
    private void run(String verb, String xpar, LUser user) throws Exception {
        ctx.putS("TPF_VERBO", verb);
        ctx.putS("TPF_XPAR1", xpar);
        ed.PTSetEnvironment(ctx, c, user, null, null);
        ed.PTProcessVerb();
    }

    private String names() {
        LTable lt = ctx.getLt(PagedTransactor.PT_LIST);
        // Joins the name column (index 1 of "id, name") and adds "+" when PT_HAS_NEXT is set, so
        // "b,c+" means two rows with more to come.
        return String.join(",", lt.getColumnS(1)) + (ctx.getS(PagedTransactor.PT_HAS_NEXT).isEmpty() ? "" : "+");
    }

    @Test
    void listPagesSortsBothWaysAndSearches() throws Exception {
        row("b");
        row("c");
        row("a");
        run("x_list", "", admin);
        // Default order is by id, so b and c come first and a is on page 2; the list also sets
        // x_edit as the verb for editing.
        assertEquals("b,c+", names());
        assertEquals("x_edit", ctx.getS(PagedTransactor.PT_VERB_EDIT));
        run("x_list", "PG:2", admin);
        assertEquals("a", names());
        // The first SO:nm sorts ascending (a,b); repeating it flips to descending (c,b).
        run("x_list", "SO:nm", admin);
        assertEquals("a,b+", names());
        run("x_list", "SO:nm", admin);
        assertEquals("c,b+", names());
        ctx.putS(PagedTransactor.PT_QUERY, "a");
        // "Q" uses PT_QUERY, so only names containing "a" are listed.
        run("x_list", "Q", admin);
        assertEquals("a", names());
    }

    @Test
    void savesNewRecordThenEditsItAndRefusesAStaleEdit() throws Exception {
        // x_edit with no parameter opens a blank record; S inserts it, and the context then holds
        // the new T_id and lock 0.
        run("x_edit", "", admin);
        ctx.putS("T_name", "first");
        run("x_edit", "S", admin);
        int id = ctx.getI("T_id");
        assertEquals("first|0", SQL.selectScalare(c, "SELECT CONCAT_WS('|', name, sys_optilock) FROM t WHERE id = " + id));
        String stale = ctx.getS("T_sys_optilock");

        ctx.putS("T_name", "second");
        run("x_edit", "S", admin);
        // The second save goes as an update, and the context's lock moves to 1.
        assertEquals("1", ctx.getS("T_sys_optilock"));

        ctx.putS("T_name", "third");
        ctx.putS("T_sys_optilock", stale);
        // Putting back the old lock 0 makes the update lose against the row's 1, so the row keeps
        // "second".
        assertThrows(OptiLockException.class, () -> run("x_edit", "S", admin));
        assertEquals("second", SQL.selectScalare(c, "SELECT name FROM t"));
    }

    @Test
    void duplicateNameIsRefusedButARecordKeepsItsOwn() throws Exception {
        int id = row("a");
        run("x_edit", "", admin);
        ctx.putS("T_name", "a");
        // A new record named "a" is refused; opening the existing record and saving it passes,
        // because its own id is excluded, and the count stays 1.
        assertThrows(UserException.class, () -> run("x_edit", "S", admin));
        run("x_edit", Integer.toString(id), admin);
        run("x_edit", "S", admin);
        assertEquals(1, SQL.selectInt(c, "SELECT COUNT(*) FROM t"));
    }

    @Test
    void cloneIsSavedAsNewRecordWithFreeNameAndReportsOriginalFirst() throws Exception {
        int id = row("a");
        // CL: loads a copy with an empty T_id and a free name; it reaches the table only on S,
        // after which PTRecordJustCloned reports the original id first.
        run("x_edit", "CL:" + id, admin);
        assertEquals("|a_2", ctx.getS("T_id") + "|" + ctx.getS("T_name"));
        run("x_edit", "S", admin);
        int copy = ctx.getI("T_id");
        assertEquals(List.of(id + ">" + copy), ed.cloned);
        assertEquals("a,a_2", String.join(",", SQL.selectLt(c, "SELECT name FROM t ORDER BY id").getColumnS(0)));
    }

    @Test
    void deleteRemovesTheRecordUnlessTheEditorRefuses() throws Exception {
        int keep = row("keep");
        int gone = row("gone");
        // Deleting from the list removes "gone", and the refreshed list shows only "keep".
        run("x_list", "DL:" + gone, admin);
        assertEquals("keep", names());

        run("x_edit", Integer.toString(keep), admin);
        assertThrows(UserException.class, () -> run("x_list", "DL:" + keep, admin));
        assertEquals(1, SQL.selectInt(c, "SELECT COUNT(*) FROM t"));
    }

    @Test
    void userWithoutTheEditorsKeyIsRefused() {
        LUser other = new LUser("8", "u8", "", "", "1", "K2", "", "0");
        // A user without K1 is refused with a UserException before the verb runs.
        assertThrows(UserException.class, () -> run("x_list", "", other));
    }

    @Test
    void pagedQueryReadsNextPageFromTheStoredTableOnly() throws Exception {
        row("a");
        row("b");
        row("c");
        PagedQuery pq = new PagedQuery();
        pq.setFields("name");
        pq.setBody("FROM t");
        pq.setSort("ORDER BY name");
        pq.setPageSize(2);
        // The first page holds a and b; the second PagedQuery is built only from that table, with
        // no fields, body or sort set, yet reads c, and an empty table for the previous page
        // throws UserException.
        LTable first = pq.getData(c);

        PagedQuery next = new PagedQuery();
        next.setNextPageFromLTable(first);
        assertEquals("c", String.join(",", next.getData(c).getColumnS(0)));
        assertThrows(UserException.class, () -> next.setPreviousPageFromLTable(new LTable()));
    }
}
