package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The paged editor of one database table: a list of its records, a page at a time, with search and
 * sorting, and the form of one record to create, edit, clone or delete it.
 *
 * A subclass calls {@link #PTSetup} in its constructor and, in doRun, {@link #PTSetEnvironment}
 * and then {@link #PTProcessVerb}. The record is kept in the session's context under the keys of
 * the column map (rows {dbColumn, contextKey, ...}, as for SQL.insertContext), which are named
 * prefix + "_" + column.
 *
 * The action comes from the verb and TPF_XPAR1 ("verb.do?XPAR1"):
 * <pre>
 * *_edit   S          save the record of the context (insert when its key is 0 or empty), then show it
 *          CL:id      the form of a copy of record id (saved as a new record)
 *          id         the form of record id
 *          (other)    the form of a new record
 * *_list   DL:id      delete record id, then the list
 *          PG:n       page n of the list
 *          SO:key     sort on a key of SORTINGS (again: the other way)
 *          Q          search for the context's PT_QUERY (posted by the list page)
 *          (other)    the list, as it was last shown
 * </pre>
 * What it leaves for the view (pt_editor.jsp) is in the context's PT_* keys.
 */
public abstract class PagedTransactor implements TpfProcessorInterface {

    public static final String LIST = "_list";
    public static final String EDIT = "_edit";

    // the keys the view reads
    public static final String PT_MODE = "PT_MODE";
    public static final String PT_PREFIX = "PT_PREFIX";
    public static final String PT_TABLE = "PT_TABLE";
    public static final String PT_VERB_LIST = "PT_VERB_LIST";
    public static final String PT_VERB_EDIT = "PT_VERB_EDIT";
    public static final String PT_MESSAGE = "PT_MESSAGE";
    public static final String PT_LIST = "PT_LIST";
    public static final String PT_LIST_PK_COL = "PT_LIST_PK_COL";
    public static final String PT_PAGE = "PT_PAGE";
    public static final String PT_HAS_NEXT = "PT_HAS_NEXT";
    public static final String PT_QUERY = "PT_QUERY";
    public static final String PT_QUERY_DES = "PT_QUERY_DES";
    public static final String PT_SORTINGS = "PT_SORTINGS";
    public static final String PT_SORT = "PT_SORT";
    public static final String PT_SORT_DESC = "PT_SORT_DESC";
    public static final String PT_FIELDS = "PT_FIELDS";

    // the state of an editor's list and form, kept under prefix + these
    public static final String ST_PAGE = "__ptPage";
    public static final String ST_SORT = "__ptSort";
    public static final String ST_SORT_DESC = "__ptSortDesc";
    public static final String ST_QUERY = "__ptQuery";
    public static final String ST_CLONED_FROM = "__ptClonedFrom";

    private static final String OPTILOCK = "sys_optilock";

    protected LContext pt_oC = null;
    public Connection pt_conn = null;
    public LUser pt_oU = null;
    protected LDecoder pt_oDec = null;
    protected LProperties pt_props = null;

    private String[][] campi = new String[0][];
    private String prefix = "";
    private String pkField = "";
    private String table = "";
    private int rowsPerPage = 30;
    private String[][] sortings = new String[0][];

    private String pqDes = "";
    private String pqFields = null;
    private String pqBody = "";
    private String pqOrder = "";

    /**
     * @param campi    the column map of the table
     * @param prefix   the prefix of the context keys of the record (e.g. TABUSERS)
     * @param pkField  the key column (an AUTO_INCREMENT int)
     * @param table    the table
     * @param rows     records a page
     * @param sortings rows {key, "ORDER BY ... ASC", "ORDER BY ... DESC"} the list can be sorted by
     */
    public void PTSetup(String[][] campi, String prefix, String pkField, String table, int rows, String[][] sortings) {
        this.campi = campi;
        this.prefix = prefix;
        this.pkField = pkField;
        this.table = table;
        this.rowsPerPage = rows;
        this.sortings = sortings == null ? new String[0][] : sortings;
    }

    public void PTSetEnvironment(LContext oC, Connection conn, LUser oU, LDecoder oDec, LProperties props) {
        this.pt_oC = oC;
        this.pt_conn = conn;
        this.pt_oU = oU;
        this.pt_oDec = oDec;
        this.pt_props = props;
    }

    /**
     * The keys a user must hold (all of them) to use the editor.
     */
    public abstract List<String> requiredSecurityKeys();

    // ------------------------------------------------------------------------------------- hooks

    /**
     * Calls {@link #PTSetPagedQuery} with the select of the list: searchType is "WithQuery" when
     * the user searched for the text query, "All" otherwise.
     */
    public abstract void PTSelectListSql(String searchType, String query) throws TechException;

    /**
     * The rows of the page as they are shown; the subclass may fill or change columns.
     */
    public LTable PTImproveResultLtable(LTable lt) throws TechException {
        return lt;
    }

    /**
     * Checks (and may adjust) the record of the context before it is saved.
     */
    public void PTValidateRecord() throws TechException, UserException {
    }

    /**
     * Called when the record has been loaded into the context for the form: also for a copy
     * (with the original's id, before {@link #PTCloneThisRecord}) and for a new record (with id
     * 0, on the emptied record, before {@link #PTSetEmptyRecord}), so that every form has the
     * fields it adds.
     */
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
    }

    /**
     * Called when the context holds a new, empty record (its keys removed) for the form.
     */
    public void PTSetEmptyRecord() throws TechException {
    }

    /**
     * Called when record id has been loaded as the copy to make: fixes the fields that must differ.
     */
    public void PTCloneThisRecord(int id) throws TechException, UserException {
    }

    /**
     * Called when the copy of record idOriginal has been saved as record idClone, before
     * {@link #PTAfterRecordSaved} (which may then set what the form gave, e.g. a new password).
     */
    public void PTRecordJustCloned(int idOriginal, int idClone) throws TechException {
    }

    /**
     * Called when the record has been written (inserted or updated) as record id.
     */
    public void PTAfterRecordSaved(int id) throws TechException {
    }

    /**
     * Throws UserException when record id may not be deleted.
     */
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
    }

    /**
     * Called when record id has been saved (deleted false; record: the context) or deleted
     * (deleted true; record: its values as they were, under the map's context keys).
     */
    protected void PTRecordChanged(int id, boolean deleted, LContext record) throws TechException {
    }

    // ---------------------------------------------------------------------------- for subclasses

    /**
     * The select of the list: fields, "FROM ... WHERE ..." and the default "ORDER BY ..."; des
     * describes it on the page.
     */
    public void PTSetPagedQuery(String des, String fields, String fromWhere, String order) {
        this.pqDes = des == null ? "" : des;
        this.pqFields = fields;
        this.pqBody = fromWhere == null ? "" : fromWhere;
        this.pqOrder = order == null ? "" : order;
    }

    /**
     * True if another record than id (0: any record) holds the value in the column.
     */
    public boolean isFieldValueAlreadyPresent(int id, String field, String value) throws TechException {
        String sql = "SELECT COUNT(*) FROM " + SQL.qfld(table) + " WHERE " + SQL.qfld(field) + " = ? AND "
                + SQL.qfld(pkField) + " <> ?";
        try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }

    /**
     * Gives the column's field of the record a value no record holds: "name" becomes "name_2"
     * (or _3...).
     */
    public void fixNewRecordName(String field) throws TechException {
        String key = contextKeyOf(field);
        pt_oC.putS(key, SQL.createUniqueNameOnTable(pt_conn, pt_oC.getS(key), table, field, "_", ""));
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTable() {
        return table;
    }

    public String getPkField() {
        return pkField;
    }

    public String[][] getCampi() {
        return campi;
    }

    /**
     * The context key of a column: the one of the map, else prefix + "_" + column.
     */
    public String contextKeyOf(String column) {
        for (String[] c : campi) {
            if (c[0].equals(column)) {
                return c[1];
            }
        }
        return prefix + "_" + column;
    }

    // ------------------------------------------------------------------------------------ verbs

    /**
     * Runs the action that the verb and TPF_XPAR1 ask for (see the class comment).
     */
    public void PTProcessVerb() throws TechException, UserException, OptiLockException {
        for (String k : requiredSecurityKeys()) {
            if (!pt_oU.hasKey(k)) {
                throw new UserException("Key " + k + " required");
            }
        }
        String verb = pt_oC.getS("TPF_VERBO");
        String par = pt_oC.getS("TPF_XPAR1").trim();
        boolean edit = verb.endsWith(EDIT);
        String base = edit || verb.endsWith(LIST) ? verb.substring(0, verb.length() - LIST.length()) : verb;
        pt_oC.putS(PT_PREFIX, prefix);
        pt_oC.putS(PT_TABLE, table);
        pt_oC.putS(PT_VERB_LIST, base + LIST);
        pt_oC.putS(PT_VERB_EDIT, base + EDIT);
        pt_oC.putS(PT_MESSAGE, "");

        if (edit) {
            if (par.equals("S")) {
                saveRecord();
            } else if (par.startsWith("CL:")) {
                cloneRecord(U.cint(par.substring(3)));
            } else if (U.cint(par) > 0) {
                loadRecord(U.cint(par));
                pt_oC.remove(prefix + ST_CLONED_FROM);
                PTImproveLoadedRecord(U.cint(par));
            } else {
                clearRecord();
                pt_oC.remove(prefix + ST_CLONED_FROM);
                // the form's own fields (e.g. a password to enter), then the editor's new values
                PTImproveLoadedRecord(0);
                PTSetEmptyRecord();
            }
            showRecord();
            return;
        }

        if (par.startsWith("DL:")) {
            deleteRecord(U.cint(par.substring(3)));
        } else if (par.startsWith("PG:")) {
            pt_oC.putI(prefix + ST_PAGE, Math.max(1, U.cint(par.substring(3))));
        } else if (par.startsWith("SO:")) {
            String key = par.substring(3);
            boolean again = key.equals(pt_oC.getS(prefix + ST_SORT)) && !pt_oC.getS(prefix + ST_SORT_DESC).equals("1");
            pt_oC.putS(prefix + ST_SORT, key);
            pt_oC.putS(prefix + ST_SORT_DESC, again ? "1" : "");
            pt_oC.putI(prefix + ST_PAGE, 1);
        } else if (par.equals("Q")) {
            pt_oC.putS(prefix + ST_QUERY, pt_oC.getS(PT_QUERY).trim());
            pt_oC.putI(prefix + ST_PAGE, 1);
        }
        showList();
    }

    private void showList() throws TechException {
        int page = Math.max(1, pt_oC.getI(prefix + ST_PAGE));
        String query = pt_oC.getS(prefix + ST_QUERY);
        pqFields = null;
        PTSelectListSql(query.isEmpty() ? "All" : "WithQuery", query);
        if (pqFields == null) {
            throw new TechException(getClass().getName() + ": PTSelectListSql set no query");
        }
        PagedQuery.Page lt = readPage(page);
        if (lt.numRows() == 0 && page > 1) {
            // e.g. the last page emptied by deletions
            page = 1;
            lt = readPage(page);
        }
        pt_oC.putI(prefix + ST_PAGE, page);

        int pkCol = 0;
        for (int c = 0; c < lt.nCols(); c++) {
            if (lt.getColumnName(c).equalsIgnoreCase(pkField)) {
                pkCol = c;
                break;
            }
        }
        LTable sorts = new LTable();
        for (int i = 0; i < sortings.length; i++) {
            sorts.putS(i, 0, sortings[i][0]);
        }
        pt_oC.putS(PT_MODE, "list");
        pt_oC.putLt(PT_LIST, PTImproveResultLtable(lt));
        pt_oC.putI(PT_LIST_PK_COL, pkCol);
        pt_oC.putI(PT_PAGE, page);
        pt_oC.putS(PT_HAS_NEXT, lt.hasNextPage() ? "1" : "");
        pt_oC.putS(PT_QUERY, query);
        pt_oC.putS(PT_QUERY_DES, pqDes);
        pt_oC.putLt(PT_SORTINGS, sorts);
        pt_oC.putS(PT_SORT, pt_oC.getS(prefix + ST_SORT));
        pt_oC.putS(PT_SORT_DESC, pt_oC.getS(prefix + ST_SORT_DESC));
    }

    private PagedQuery.Page readPage(int page) throws TechException {
        String order = pqOrder;
        String key = pt_oC.getS(prefix + ST_SORT);
        for (String[] s : sortings) {
            if (s[0].equals(key)) {
                order = pt_oC.getS(prefix + ST_SORT_DESC).equals("1") ? s[2] : s[1];
            }
        }
        PagedQuery pq = new PagedQuery();
        pq.setFields(pqFields);
        pq.setBody(pqBody);
        pq.setSort(order);
        pq.setQueryDes(pqDes);
        pq.setPageSize(rowsPerPage);
        pq.setPage(page);
        return pq.getData(pt_conn);
    }

    /**
     * The form's fields for the view: rows {contextKey, label, kind}; kind is "pk" (shown, sent
     * back), "hidden" (sent back), "info" (shown only), "password" (empty input) or "text".
     * The map's columns come first (password columns are left out: they stay as loaded), then the
     * other values the subclass put under the prefix.
     */
    private void showRecord() {
        LTable f = new LTable();
        List<String> mapKeys = new ArrayList<>();
        for (String[] c : campi) {
            mapKeys.add(c[1]);
            String kind = c[0].equals(pkField) ? "pk"
                    : c[0].equals(OPTILOCK) ? "hidden"
                    : c[0].startsWith("sys_") ? "info"
                    : c[0].contains("password") ? null : "text";
            if (kind != null) {
                addField(f, c[1], c[0], kind);
            }
        }
        for (String k : pt_oC.keySet()) {
            Object v = pt_oC.get(k);
            if (k.startsWith(prefix + "_") && !k.startsWith(prefix + "__") && !mapKeys.contains(k)
                    && (v instanceof String || v instanceof Number)) {
                addField(f, k, k.substring(prefix.length() + 1), k.contains("password") ? "password" : "text");
            }
        }
        pt_oC.putS(PT_MODE, "edit");
        pt_oC.putLt(PT_FIELDS, f);
    }

    private static void addField(LTable f, String key, String label, String kind) {
        int r = f.numRows();
        f.putS(r, 0, key);
        f.putS(r, 1, label);
        f.putS(r, 2, kind);
    }

    /**
     * Removes the record's values from the context (the editor's state, prefix + "__...", stays).
     */
    private void clearRecord() {
        for (String k : new ArrayList<>(pt_oC.keySet())) {
            if (k.startsWith(prefix + "_") && !k.startsWith(prefix + "__")) {
                pt_oC.remove(k);
            }
        }
    }

    private void loadRecord(int id) throws TechException, UserException {
        clearRecord();
        selectRecord(id, pt_oC);
        if (pt_oC.getI(contextKeyOf(pkField)) != id) {
            throw new UserException("Record #" + id + " not found in " + table);
        }
    }

    private void selectRecord(int id, LContext into) throws TechException {
        SQL.selectContext(pt_conn, "SELECT #CAMPI# FROM " + SQL.qfld(table) + " WHERE " + SQL.qfld(pkField) + " = " + id,
                into, campi);
    }

    private void cloneRecord(int id) throws TechException, UserException {
        loadRecord(id);
        PTImproveLoadedRecord(id);
        PTCloneThisRecord(id);
        pt_oC.remove(contextKeyOf(pkField));
        for (String[] c : campi) {
            if (c[0].startsWith("sys_")) {
                pt_oC.remove(c[1]);
            }
        }
        pt_oC.putI(prefix + ST_CLONED_FROM, id);
        pt_oC.putS(PT_MESSAGE, "clone");
    }

    private void saveRecord() throws TechException, UserException, OptiLockException {
        String pkKey = contextKeyOf(pkField);
        PTValidateRecord();
        int id = pt_oC.getI(pkKey);
        boolean isNew = id <= 0;
        if (isNew) {
            pt_oC.remove(pkKey);
            id = U.cint(SQL.insertContext(pt_conn, "INSERT INTO " + SQL.qfld(table) + " ( #COLONNE# ) VALUES ( #VALORI# )",
                    pt_oU, pt_oC, campi));
            pt_oC.putI(pkKey, id);
        } else {
            SQL.updateContext(pt_conn, "UPDATE " + SQL.qfld(table) + " SET #VALORI# WHERE " + SQL.qfld(pkField) + " = " + id
                    + " AND #OPTILOCK#", pt_oU, pt_oC, campi);
        }
        int original = pt_oC.getI(prefix + ST_CLONED_FROM);
        pt_oC.remove(prefix + ST_CLONED_FROM);
        if (isNew && original > 0) {
            PTRecordJustCloned(original, id);
        }
        PTAfterRecordSaved(id);
        PTRecordChanged(id, false, pt_oC);
        loadRecord(id);
        PTImproveLoadedRecord(id);
        pt_oC.putS(PT_MESSAGE, "saved");
    }

    private void deleteRecord(int id) throws TechException, UserException {
        PTAssertRecordIsDeletable(id);
        LContext old = new LContext();
        selectRecord(id, old);
        if (old.getI(contextKeyOf(pkField)) != id) {
            throw new UserException("Record #" + id + " not found in " + table);
        }
        String sql = "DELETE FROM " + SQL.qfld(table) + " WHERE " + SQL.qfld(pkField) + " = ?";
        try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        PTRecordChanged(id, true, old);
        pt_oC.putS(PT_MESSAGE, "deleted");
    }
}
