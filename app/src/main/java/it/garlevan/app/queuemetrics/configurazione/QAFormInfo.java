package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The layout of a QA form: ten sections, each with a name and an ordered list of item codes,
 * and the per-item attributes of the form ("rule", "extrascore", "nonscoring").
 * <p>
 * On the database the layout is the row of qa_forms: section_1..section_10 are the names,
 * section_n_len the number of items of each section and item_1..item_130 the item codes, section
 * after section (section 1 takes item_1..item_len1, section 2 the next ones...). The attributes are
 * the rows of qa_forms_items_attr (form_id, item_code, attr_type, attr_value).
 * <p>
 * Sections are looked up by name (the first section with that name); an unnamed section holds no
 * items, so its items are dropped when the layout is saved. The attribute tables handled
 * by {@link #loadItemsAttributes} have the columns 0 item code, 1 attribute type, 2 value.
 */
public class QAFormInfo {

    /** Sections of a form */
    private static final int N_SECTIONS = 10;
    /** Items of a form: the item_n columns of qa_forms and the itemval_n columns of qa_data */
    private static final int MAX_ITEMS = 130;

    /** performAction codes, as editPaginaQAFormsItems sends them */
    private static final int ACT_UP = 1000;
    private static final int ACT_DOWN = 1001;
    private static final int ACT_REMOVE = 1003;
    private static final int ACT_ADD = 1004;

    /** A dependent rule: an item code, then a comparison with a number, e.g. "Q1 >= 50" */
    private static final Pattern RULE = Pattern.compile("^\\s*(\\w+)\\s*([<>=]+\\s*-*[\\d\\.]+)\\s*$", Pattern.CASE_INSENSITIVE);

    private final String[] sectionNames = new String[N_SECTIONS];
    private final List<List<String>> sections = new ArrayList<>();
    /** item code + "|" + attribute type to value */
    private final HashMap<String, String> attributes = new HashMap<>();
    private String optiLock = "";

    public QAFormInfo() {
        for (int i = 0; i < N_SECTIONS; i++) {
            sectionNames[i] = "";
            sections.add(new ArrayList<>());
        }
    }

    // --------------------------------------------------------------------------------
    // Loading and saving

    /**
     * Loads the layout and the attributes of the form, and its optimistic-lock token. A form
     * that does not exist leaves everything empty.
     */
    public void DBLoad(Connection conn, int formId) throws TechException {
        LTitledTable f = selectLtt(conn, "SELECT * FROM qa_forms WHERE form_id = ?", formId);
        if (f.numRows() == 0) {
            return;
        }
        optiLock = f.getS(0, "sys_optilock");
        int pos = 1;
        for (int s = 0; s < N_SECTIONS; s++) {
            sectionNames[s] = f.getS(0, "section_" + (s + 1));
            int len = f.getI(0, "section_" + (s + 1) + "_len");
            for (int i = 0; i < len && pos <= MAX_ITEMS; i++, pos++) {
                if (!sectionNames[s].isEmpty()) {
                    sections.get(s).add(f.getS(0, "item_" + pos));
                }
            }
        }
        loadItemsAttributes(selectLtt(conn,
                "SELECT item_code, attr_type, attr_value FROM qa_forms_items_attr WHERE form_id = ? ORDER BY attr_id", formId), "");
    }

    /**
     * Writes the layout into the form's qa_forms row (items packed section after section, the
     * unused item_n emptied) if its sys_optilock still is the token read with DBLoad, then
     * replaces the form's attribute rows with the non-empty attributes of its items.
     *
     * @throws OptiLockException if the form was changed (or deleted) since it was read
     */
    public void DBSave(Connection conn, LUser user, int formId, String optilock) throws TechException, OptiLockException {
        List<String> items = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE qa_forms SET ");
        List<Object> params = new ArrayList<>();
        for (int s = 0; s < N_SECTIONS; s++) {
            sql.append("section_").append(s + 1).append(" = ?, section_").append(s + 1).append("_len = ?, ");
            params.add(sectionNames[s]);
            params.add(sections.get(s).size());
            items.addAll(sections.get(s));
        }
        for (int i = 0; i < MAX_ITEMS; i++) {
            sql.append("item_").append(i + 1).append(" = ?, ");
            params.add(i < items.size() ? items.get(i) : "");
        }
        sql.append("sys_dt_modifica = ?, sys_user_modifica = ?, sys_optilock = sys_optilock + 1 WHERE form_id = ? AND sys_optilock = ?");
        params.add(new Timestamp(System.currentTimeMillis()));
        params.add(user.getNumericUserId());
        params.add(formId);
        params.add(optilock);
        if (execute(conn, sql.toString(), params) == 0) {
            throw new OptiLockException("The QA form " + formId + " was changed or deleted by someone else since it was read");
        }

        List<Object> del = new ArrayList<>();
        del.add(formId);
        execute(conn, "DELETE FROM qa_forms_items_attr WHERE form_id = ?", del);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        for (String code : items) {
            for (String type : new String[]{"rule", "extrascore", "nonscoring"}) {
                String v = fetchItemAttribute(code, type);
                if (v.isEmpty()) {
                    continue;
                }
                List<Object> p = new ArrayList<>();
                p.add(formId);
                p.add(code);
                p.add(type);
                p.add(v);
                p.add(now);
                p.add(user.getNumericUserId());
                p.add(now);
                execute(conn, "INSERT INTO qa_forms_items_attr (form_id, item_code, attr_type, attr_value, "
                        + "sys_dt_creazione, sys_user_creazione, sys_dt_modifica, sys_user_modifica, sys_optilock) "
                        + "VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)", p);
            }
        }
    }

    /**
     * The sys_optilock of the form when it was loaded ("" if it was not found).
     */
    public String getOptiLock() {
        return optiLock;
    }

    /**
     * The items of the form in order, one row each: 0 item number (1..130, as in item_n), 1 item
     * code, 2 section index (0..9), 3 section name.
     */
    public LTable getResults() {
        LTable lt = new LTable();
        int n = 0;
        for (int s = 0; s < N_SECTIONS; s++) {
            for (String code : sections.get(s)) {
                lt.putI(n, 0, n + 1);
                lt.putS(n, 1, code);
                lt.putI(n, 2, s);
                lt.putS(n, 3, sectionNames[s]);
                n++;
            }
        }
        return lt;
    }

    // --------------------------------------------------------------------------------
    // Sections and items

    /**
     * The name of section 0..9; "" when unnamed.
     */
    public String getSectionName(int section) {
        return sectionNames[section];
    }

    public void setName(int section, String name) {
        sectionNames[section] = name == null ? "" : name;
    }

    public int countItemsPerSection(String sectionName) {
        List<String> s = section(sectionName);
        return s == null ? 0 : s.size();
    }

    /**
     * The code of the n-th item (from 0) of the section; "" when there is none.
     */
    public String fetchElement(String sectionName, int n) {
        List<String> s = section(sectionName);
        return s == null || n < 0 || n >= s.size() ? "" : s.get(n);
    }

    /**
     * Whether the item is already in any section of the form.
     */
    public boolean alreadyPresent(String code) {
        return sectionOf(code) != null;
    }

    public boolean isFirstInSection(String code) {
        List<String> s = sectionOf(code);
        return s != null && s.indexOf(code) == 0;
    }

    public boolean isLastInSection(String code) {
        List<String> s = sectionOf(code);
        return s != null && s.indexOf(code) == s.size() - 1;
    }

    /**
     * Changes the layout. 1004 appends the item to the section and sets its attributes (rule,
     * extra score, non-scoring; "" removes one); 1003 takes it out of the section; 1000 and 1001
     * move it one place up or down within the section. An unknown section, an item not in the
     * section, or a move past either end changes nothing.
     */
    public void performAction(int action, String sectionName, String code, String rule, String extrascore, String nonscoring) {
        List<String> s = section(sectionName);
        if (s == null) {
            return;
        }
        int i = s.indexOf(code);
        if (action == ACT_ADD) {
            s.add(code);
            setAttribute(code, "rule", rule);
            setAttribute(code, "extrascore", extrascore);
            setAttribute(code, "nonscoring", nonscoring);
        } else if (action == ACT_REMOVE) {
            if (i >= 0) {
                s.remove(i);
            }
        } else if (action == ACT_UP) {
            if (i > 0) {
                s.set(i, s.get(i - 1));
                s.set(i - 1, code);
            }
        } else if (action == ACT_DOWN) {
            if (i >= 0 && i < s.size() - 1) {
                s.set(i, s.get(i + 1));
                s.set(i + 1, code);
            }
        }
    }

    /**
     * Every dependent rule of the form's items must read "ITEMCODE op number" (op made of
     * &lt;, &gt;, =) and name another item that is in the form.
     */
    public boolean checkDependentRules() {
        for (List<String> s : sections) {
            for (String code : s) {
                String rule = fetchItemAttribute(code, "rule");
                if (rule.trim().isEmpty()) {
                    continue;
                }
                Matcher m = RULE.matcher(rule);
                if (!m.matches()) {
                    return false;
                }
                String target = m.group(1);
                if (target.equals(code) || !alreadyPresent(target)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the form holds no more than 130 items.
     */
    public boolean limitsEnforced() {
        int n = 0;
        for (List<String> s : sections) {
            n += s.size();
        }
        return n <= MAX_ITEMS;
    }

    // --------------------------------------------------------------------------------
    // Item attributes

    /**
     * Loads attribute rows (0 item code, 1 attribute type, 2 value); only those of the given
     * type unless it is "". A later row for the same item and type wins.
     */
    public void loadItemsAttributes(LTable lt, String attrType) {
        if (lt == null) {
            return;
        }
        for (int r = 0; r < lt.numRows(); r++) {
            String type = lt.getS(r, 1);
            if (attrType.isEmpty() || attrType.equalsIgnoreCase(type)) {
                setAttribute(lt.getS(r, 0), type, lt.getS(r, 2));
            }
        }
    }

    /**
     * The attribute of the item, "" when it has none.
     */
    public String fetchItemAttribute(String code, String attrType) {
        String v = attributes.get(code + "|" + attrType.toLowerCase());
        return v == null ? "" : v;
    }

    private void setAttribute(String code, String type, String value) {
        String k = code + "|" + type.toLowerCase();
        if (value == null || value.trim().isEmpty()) {
            attributes.remove(k);
        } else {
            attributes.put(k, value.trim());
        }
    }

    // --------------------------------------------------------------------------------
    // Tables of the QA report (QAR_*)

    /**
     * The rating bands of the form being reported, from the context keys QAR_r1..QAR_r4 (upper
     * bound), QAR_rN_label and QAR_rN_labelshort: four rows of 0 bound, 1 label, 2 short label.
     */
    public static LTable loadRatingsFromContext(LContext ctx) {
        LTable lt = new LTable();
        for (int r = 0; r < 4; r++) {
            lt.putS(r, 0, ctx.getS("QAR_r" + (r + 1)));
            lt.putS(r, 1, ctx.getS("QAR_r" + (r + 1) + "_label"));
            lt.putS(r, 2, ctx.getS("QAR_r" + (r + 1) + "_labelshort"));
        }
        return lt;
    }

    /**
     * The rows of one section out of a table of item names (0 section index 0..9, 1 description,
     * 2 item number 1..130), in their order and with the same columns.
     */
    public static LTable getItemsDescription(LTable ltNames, int section) {
        LTable lt = new LTable();
        for (int r = 0; r < ltNames.numRows(); r++) {
            if (ltNames.getI(r, 0) == section && !ltNames.getS(r, 0).isEmpty()) {
                lt.addLtRow(ltNames, r);
            }
        }
        return lt;
    }

    /**
     * A cell of a table of item information holding one row per item number (row 0 = item 1;
     * column 0 is the item code); "" when there is no such row.
     */
    public static String retrieveItemInfo(LTable ltInfo, int itemNo, int col) {
        return ltInfo.getS(itemNo - 1, col);
    }

    // --------------------------------------------------------------------------------

    private List<String> section(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (int s = 0; s < N_SECTIONS; s++) {
            if (sectionNames[s].equals(name)) {
                return sections.get(s);
            }
        }
        return null;
    }

    private List<String> sectionOf(String code) {
        for (List<String> s : sections) {
            if (s.contains(code)) {
                return s;
            }
        }
        return null;
    }

    /**
     * A select with JDBC parameters; NULL cells give "".
     */
    public static LTitledTable selectLtt(Connection conn, String sql, Object... params) throws TechException {
        LTitledTable lt = new LTitledTable();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 0; c < md.getColumnCount(); c++) {
                    lt.setColumnName(md.getColumnLabel(c + 1), c);
                }
                int r = 0;
                while (rs.next()) {
                    for (int c = 0; c < md.getColumnCount(); c++) {
                        String v = rs.getString(c + 1);
                        lt.putS(r, c, v == null ? "" : v);
                    }
                    r++;
                }
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        return lt;
    }

    static int execute(Connection conn, String sql, List<Object> params) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }
}
