package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports, their pages and their data block views, stored in qm_reports as a tree: a report is a
 * "rep" row (parent 0), its pages "scr" rows under it, the blocks of a page "ite" rows under the
 * page (dataobject "DO.method"). The same rows make the dynamic report pages.
 *
 * Columns of a report: title, subtitle, visibility_key, editing_key, visible_in_all (1: public,
 * every user sees it; 0: only its owner, sys_user_creazione) and parameters, its Query as JSON.
 * Of a page: name_short (short title), title, visibility_key, parameters, sort_order. Of a block:
 * name_short (short code), title, subtitle, visibility_key, dataobject, parameters, sort_order;
 * pages and blocks are written with visible_in_all 1, so that the "All" page shows every block;
 * the block's layout (columns, sorting, paging, query) goes in one more line of its parameters,
 * "#VIEW=" and its JSON, which is written only when the layout is not the default one and is
 * taken out again when the block is read. The charts and the grouping of a block are not stored:
 * they come from the catalogue of blocks (ReportList).
 *
 * A user sees a report whose key they hold that is public or theirs, and in it the pages and
 * blocks whose keys they hold.
 */
public class ReportsStorage {

    static final String VIEW_LINE = "#VIEW=";

    private static final ObjectMapper JSON = new ObjectMapper();

    private Connection conn;
    private LUser user;
    private LProperties props;

    /**
     * Reports, pages and block views that travel together. After a save, old2newKeys maps the ids
     * the client gave to new rows ("T01", "P0", "DBW0"...) to the ids they were saved under.
     */
    public static class ManyReports implements Serializable {
        public List<Report> reports = new ArrayList<>();
        public List<Page> pages = new ArrayList<>();
        public List<DataBlockView> dataBlockViews = new ArrayList<>();
        public Map<String, String> old2newKeys = new HashMap<>();
    }

    /**
     * The layout of a block, as stored in its "#VIEW=" line.
     */
    static class ViewLayout {
        public List<String> columns = new ArrayList<>();
        public int pagePosition;
        public int recordsPerPage;
        public String sortBy = "";
        public boolean asc = true;
        public String query = "";
    }

    public static ReportsStorage build(Connection conn, LUser user, LProperties props, LContext ctx) {
        ReportsStorage s = new ReportsStorage();
        s.conn = conn;
        s.user = user;
        s.props = props;
        return s;
    }

    public static ReportsStorage build(Connection conn, LUser user, LProperties props, LContext ctx, LDecoder dec) {
        return build(conn, user, props, ctx);
    }

    // ------------------------------------------------------------------ reading

    /**
     * The report with its pages and blocks, if the user may see it; otherwise (or for an id
     * that is no report) nothing.
     */
    public ManyReports fetchCompleteReportById(int reportId) throws TechException {
        ManyReports mr = new ManyReports();
        if (reportId > 0) {
            addReports(mr, select("SELECT * FROM qm_reports WHERE item_type = 'rep' AND item_id = ?", reportId));
        }
        return mr;
    }

    /**
     * Every report the user may see, by title, with their pages and blocks.
     */
    public ManyReports fetchCompleteReportsForThisUser() throws TechException {
        ManyReports mr = new ManyReports();
        addReports(mr, select("SELECT * FROM qm_reports WHERE item_type = 'rep' AND parent = 0 ORDER BY title, item_id"));
        return mr;
    }

    /**
     * The report with only one of its blocks and the page that holds it; no report if the user
     * may not see it or the block is not in it.
     */
    public ManyReports fetchSingularDataBlockViewById(int reportId, int dataBlockViewId) throws TechException {
        ManyReports all = fetchCompleteReportById(reportId);
        ManyReports mr = new ManyReports();
        String viewId = Integer.toString(dataBlockViewId);
        for (DataBlockView v : all.dataBlockViews) {
            if (v.getDataBlockViewId().equals(viewId)) {
                mr.reports.addAll(all.reports);
                mr.dataBlockViews.add(v);
                for (Page p : all.pages) {
                    if (p.getPageId().equals(v.getPageId())) {
                        mr.pages.add(p);
                    }
                }
            }
        }
        return mr;
    }

    /**
     * The report alone, read by id whoever the user is (as a lookup); an empty list if there is
     * none.
     */
    public List<Report> loadReportById(int reportId) throws TechException {
        List<Report> res = new ArrayList<>();
        LTitledTable ltt = select("SELECT * FROM qm_reports WHERE item_type = 'rep' AND item_id = ?", reportId);
        for (int r = 0; r < ltt.numRows(); r++) {
            res.add(toReport(ltt, r));
        }
        return res;
    }

    private void addReports(ManyReports mr, LTitledTable reps) throws TechException {
        for (int r = 0; r < reps.numRows(); r++) {
            boolean mine = reps.getI(r, "sys_user_creazione") == user.getNumericUserId();
            if (!user.hasKey(reps.getS(r, "visibility_key")) || !(mine || reps.getI(r, "visible_in_all") == 1)) {
                continue;
            }
            mr.reports.add(toReport(reps, r));
            LTitledTable scr = select("SELECT * FROM qm_reports WHERE item_type = 'scr' AND parent = ?"
                    + " ORDER BY sort_order, item_id", reps.getI(r, "item_id"));
            int index = 0;
            for (int s = 0; s < scr.numRows(); s++) {
                if (!user.hasKey(scr.getS(s, "visibility_key"))) {
                    continue;
                }
                Page p = toPage(scr, s);
                p.setIndex(index++);
                mr.pages.add(p);
                LTitledTable ite = select("SELECT * FROM qm_reports WHERE item_type = 'ite' AND parent = ?"
                        + " ORDER BY sort_order, item_id", scr.getI(s, "item_id"));
                for (int i = 0; i < ite.numRows(); i++) {
                    if (user.hasKey(ite.getS(i, "visibility_key"))) {
                        mr.dataBlockViews.add(toView(ite, i));
                    }
                }
            }
        }
    }

    private Report toReport(LTitledTable ltt, int r) {
        Report rep = new Report();
        rep.setReportId(ltt.getS(r, "item_id"));
        rep.setTitle(ltt.getS(r, "title"));
        rep.setSubtitle(ltt.getS(r, "subtitle"));
        rep.setVisibilityKey(ltt.getS(r, "visibility_key"));
        rep.setEditingKey(ltt.getS(r, "editing_key"));
        rep.setPublic(ltt.getI(r, "visible_in_all") == 1);
        rep.setQuery(Query.buildDefaultQuery(props));
        String json = ltt.getS(r, "parameters");
        if (!json.trim().isEmpty()) {
            try {
                rep.setQuery(JSON.readValue(json, Query.class));
            } catch (JsonProcessingException e) {
                // a query that can't be read is shown as the default one
            }
        }
        return rep;
    }

    private Page toPage(LTitledTable ltt, int r) {
        Page p = new Page();
        p.setPageId(ltt.getS(r, "item_id"));
        p.setReportId(ltt.getS(r, "parent"));
        p.setShortTitle(ltt.getS(r, "name_short"));
        p.setTitle(ltt.getS(r, "title"));
        p.setVisibilityKey(ltt.getS(r, "visibility_key"));
        p.setParameters(ltt.getS(r, "parameters"));
        p.setSortOrder(ltt.getI(r, "sort_order"));
        return p;
    }

    private DataBlockView toView(LTitledTable ltt, int r) {
        List<String> doAndMethod = Str.splitMin(ltt.getS(r, "dataobject"), ".", 2);
        StringBuilder parms = new StringBuilder();
        ViewLayout layout = new ViewLayout();
        for (String line : ltt.getS(r, "parameters").split("\\r?\\n", -1)) {
            if (line.startsWith(VIEW_LINE)) {
                try {
                    layout = JSON.readValue(line.substring(VIEW_LINE.length()), ViewLayout.class);
                } catch (JsonProcessingException e) {
                    // a layout that can't be read is the default one
                }
            } else {
                parms.append(parms.length() == 0 ? "" : "\n").append(line);
            }
        }
        DataBlockView v = DataBlockView.build(ltt.getS(r, "item_id"), doAndMethod.get(0), doAndMethod.get(1),
                ltt.getS(r, "name_short"), ltt.getS(r, "title"), ltt.getS(r, "subtitle"), parms.toString());
        v.setPageId(ltt.getS(r, "parent"));
        v.setVisibilityKey(ltt.getS(r, "visibility_key"));
        v.setSortOrder(ltt.getI(r, "sort_order"));
        v.setCreatedBy(ltt.getS(r, "sys_user_creazione"));
        v.setLastUpdated(ltt.getS(r, "sys_dt_modifica"));
        v.setOptilock(ltt.getS(r, "sys_optilock"));
        v.setColumns(new ArrayList<>(layout.columns));
        v.setPagePosition(layout.pagePosition);
        v.setRecordsPerPage(layout.recordsPerPage);
        v.setSortBy(layout.sortBy);
        v.setAsc(layout.asc);
        v.setQuery(layout.query);
        v.setReactGraphRecipe(ReactGraphRecipe.buildFromDataBlockView(v, conn, user));
        v.setGroupingRecipe(GroupingRecipe.buildFromDataBlockView(v, conn, user));
        return v;
    }

    // ------------------------------------------------------------------ writing

    /**
     * Saves a whole report: the report, then its pages, then their blocks; a page or block
     * marked deleted is removed (with the blocks of a removed page). Rows whose id is no positive
     * number are inserted and get their new id, in the objects and in old2newKeys; a page or block
     * that names its parent by such an id is saved under the parent's new id (a page without a
     * report id goes under the first report).
     */
    public void intelligentCommit(ManyReports mr) throws TechException {
        String firstReportId = "";
        for (Report rep : mr.reports) {
            String old = rep.getReportId();
            String id = Integer.toString(saveReport(rep));
            rep.setReportId(id);
            remember(mr, old, id);
            if (firstReportId.isEmpty()) {
                firstReportId = id;
            }
        }
        for (Page p : mr.pages) {
            if (p.isDeleted()) {
                delete(p);
                continue;
            }
            String parent = Str.s(p.getReportId()).isEmpty() ? firstReportId : newId(mr, p.getReportId());
            p.setReportId(parent);
            String old = p.getPageId();
            p.setPageId(Integer.toString(savePage(p)));
            remember(mr, old, p.getPageId());
        }
        for (DataBlockView v : mr.dataBlockViews) {
            if (v.isDeleted()) {
                if (U.cint(v.getDataBlockViewId()) > 0) {
                    exec("DELETE FROM qm_reports WHERE item_type = 'ite' AND item_id = ?", U.cint(v.getDataBlockViewId()));
                }
                continue;
            }
            v.setPageId(newId(mr, v.getPageId()));
            String old = v.getDataBlockViewId();
            v.setOldDataBlockViewId(old);
            v.setDataBlockViewId(Integer.toString(saveView(v)));
            remember(mr, old, v.getDataBlockViewId());
        }
    }

    /**
     * Saves one page of a saved report; its id.
     *
     * @throws UserException if the page's report is not saved
     */
    public String commit(Page page) throws TechException, UserException, OptiLockException {
        if (select("SELECT item_id FROM qm_reports WHERE item_type = 'rep' AND item_id = ?",
                U.cint(page.getReportId())).numRows() == 0) {
            throw new UserException("No report " + page.getReportId() + " for the page");
        }
        return Integer.toString(savePage(page));
    }

    /**
     * Removes a page and its blocks.
     */
    public void delete(Page page) throws TechException {
        int id = U.cint(page.getPageId());
        if (id > 0) {
            exec("DELETE FROM qm_reports WHERE item_type = 'ite' AND parent = ?", id);
            exec("DELETE FROM qm_reports WHERE item_type = 'scr' AND item_id = ?", id);
        }
    }

    /**
     * Removes a report, its pages and their blocks.
     */
    public void delete(Report report) throws TechException {
        int id = U.cint(report.getReportId());
        if (id > 0) {
            exec("DELETE I FROM qm_reports I JOIN qm_reports S ON I.parent = S.item_id"
                    + " WHERE I.item_type = 'ite' AND S.item_type = 'scr' AND S.parent = ?", id);
            exec("DELETE FROM qm_reports WHERE item_type = 'scr' AND parent = ?", id);
            exec("DELETE FROM qm_reports WHERE item_type = 'rep' AND item_id = ?", id);
        }
    }

    private int saveReport(Report rep) throws TechException {
        String query;
        try {
            query = rep.getQuery() == null ? "" : JSON.writeValueAsString(rep.getQuery());
        } catch (JsonProcessingException e) {
            throw new TechException("Cannot write the query of report " + rep.getReportId(), e);
        }
        return new SqlHelper().setTable("qm_reports").addKey("item_id", positive(rep.getReportId()))
                .addField("item_type", "rep").addField("parent", 0)
                .addField("title", Str.s(rep.getTitle())).addField("subtitle", Str.s(rep.getSubtitle()))
                .addField("visibility_key", Str.s(rep.getVisibilityKey()))
                .addField("editing_key", Str.s(rep.getEditingKey()))
                .addField("visible_in_all", rep.isPublic() ? 1 : 0)
                .addField("parameters", query)
                .withSysFields(user).commit(conn);
    }

    private int savePage(Page p) throws TechException {
        return new SqlHelper().setTable("qm_reports").addKey("item_id", positive(p.getPageId()))
                .addField("item_type", "scr").addField("parent", U.cint(p.getReportId()))
                .addField("name_short", Str.s(p.getShortTitle())).addField("title", Str.s(p.getTitle()))
                .addField("visibility_key", Str.s(p.getVisibilityKey()))
                .addField("parameters", Str.s(p.getParameters()))
                .addField("sort_order", p.getSortOrder()).addField("visible_in_all", 1)
                .withSysFields(user).commit(conn);
    }

    private int saveView(DataBlockView v) throws TechException {
        String parms = Str.s(v.getParameters());
        ViewLayout layout = new ViewLayout();
        layout.columns = v.getColumns() == null ? new ArrayList<>() : v.getColumns();
        layout.pagePosition = v.getPagePosition();
        layout.recordsPerPage = v.getRecordsPerPage();
        layout.sortBy = Str.s(v.getSortBy());
        layout.asc = v.isAsc();
        layout.query = Str.s(v.getQuery());
        if (!layout.columns.isEmpty() || layout.pagePosition != 0 || layout.recordsPerPage != 0
                || !layout.sortBy.isEmpty() || !layout.asc || !layout.query.isEmpty()) {
            try {
                parms = parms + (parms.isEmpty() ? "" : "\n") + VIEW_LINE + JSON.writeValueAsString(layout);
            } catch (JsonProcessingException e) {
                throw new TechException("Cannot write the layout of block " + v.getDataBlockViewId(), e);
            }
        }
        return new SqlHelper().setTable("qm_reports").addKey("item_id", positive(v.getDataBlockViewId()))
                .addField("item_type", "ite").addField("parent", U.cint(v.getPageId()))
                .addField("name_short", Str.s(v.getShortCode())).addField("title", Str.s(v.getTitle()))
                .addField("subtitle", Str.s(v.getSubtitle()))
                .addField("visibility_key", Str.s(v.getVisibilityKey()))
                .addField("dataobject", Str.s(v.getDoName()) + "." + Str.s(v.getDispatchName()))
                .addField("parameters", parms)
                .addField("sort_order", v.getSortOrder()).addField("visible_in_all", 1)
                .withSysFields(user).commit(conn);
    }

    private static void remember(ManyReports mr, String oldId, String newId) {
        if (!Str.s(oldId).equals(newId)) {
            mr.old2newKeys.put(Str.s(oldId), newId);
        }
    }

    private static String newId(ManyReports mr, String id) {
        String n = mr.old2newKeys.get(Str.s(id));
        return n == null ? Str.s(id) : n;
    }

    /** The id of a saved row, 0 for one to insert. */
    private static int positive(String id) {
        return Math.max(U.cint(id), 0);
    }

    // ------------------------------------------------------------------ JDBC

    private LTitledTable select(String sql, Object... params) throws TechException {
        LTitledTable ltt = new LTitledTable();
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 0; c < md.getColumnCount(); c++) {
                    ltt.setColumnName(md.getColumnLabel(c + 1), c);
                }
                while (rs.next()) {
                    int r = ltt.numRows();
                    for (int c = 0; c < md.getColumnCount(); c++) {
                        String v = rs.getString(c + 1);
                        ltt.putS(r, c, v == null ? "" : v);
                    }
                }
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " in " + sql, e);
        }
        return ltt;
    }

    private void exec(String sql, Object... params) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " in " + sql, e);
        }
    }
}
