/*
 * Checks that ReportsStorage writes a report bundle into qm_reports and reads it back under
 * per-user visibility. Each test calls TestApp.base() and then opens its own JDBC connection,
 * which every storage it builds shares. A storage is bound to one user id and one keys string.
 * newReport yields placeholder ids, and intelligentCommit rewrites them in place, so the same
 * objects then carry the stored ids used for fetching, committing again or deleting.
 */
package ch.garlevan.app.queuemetrics.reports;

import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Reports, pages and blocks saved in qm_reports and read back with the visibility rules.
 */
class ReportsStorageTest {

    /**
     * A single empty LProperties, passed both to every storage and to Query.buildDefaultQuery.
     */
    static final LProperties PROPS = new LProperties();

    /**
     * Acts as user id, with login "u" plus the id and the given keys string; "" means no keys and
     * "KEYX" unlocks the keyed page, while distinct ids such as 601 and 602 act as distinct users.
     */
    static ReportsStorage storage(Connection c, String id, String keys) {
        return ReportsStorage.build(c, new LUser(id, "u" + id, "", "", "3", keys, "USER", "0"), PROPS, null);
    }

    /**
     * A fresh bundle: report T01 with a title made unique by System.nanoTime(), querying queues 7
     * and 9 with one outcome filter; page P0 is open, page P1 needs key KEYX, and one view on P0
     * shows two columns, ten rows per page, descending.
     */
    static ReportsStorage.ManyReports newReport(boolean isPublic) {
        ReportsStorage.ManyReports mr = new ReportsStorage.ManyReports();
        Report r = new Report();
        r.setReportId("T01");
        r.setTitle("R" + System.nanoTime());
        r.setPublic(isPublic);
        Query q = Query.buildDefaultQuery(PROPS);
        q.queues = new ArrayList<>(Arrays.asList("7", "9"));
        q.filters = "(and (CODA_F_outcome X))";
        r.setQuery(q);
        mr.reports.add(r);
        Page p = new Page();
        p.setPageId("P0");
        p.setReportId("T01");
        p.setTitle("Page");
        mr.pages.add(p);
        Page hidden = new Page();
        hidden.setPageId("P1");
        hidden.setReportId("T01");
        hidden.setVisibilityKey("KEYX");
        mr.pages.add(hidden);
        DataBlockView v = DataBlockView.build("DBW0", "DetailsDO", "CallsOK", "OD01", "Calls", "", "url=http://x/?a=1");
        v.setPageId("P0");
        v.setColumns(new ArrayList<>(Arrays.asList("c1", "c3")));
        v.setRecordsPerPage(10);
        v.setAsc(false);
        mr.dataBlockViews.add(v);
        return mr;
    }

    @Test
    void savedReportReadsBackWithNewIdsAndLayout() throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            ReportsStorage.ManyReports mr = newReport(false);
            // Commit mutates mr: the report and P0 get stored ids, old2newKeys maps each
            // placeholder to them, and the view's page id follows P0's new id.
            storage(c, "501", "").intelligentCommit(mr);
            String id = mr.reports.get(0).getReportId();
            assertEquals(id, mr.old2newKeys.get("T01"));
            assertEquals(mr.pages.get(0).getPageId(), mr.old2newKeys.get("P0"));
            assertEquals(mr.pages.get(0).getPageId(), mr.dataBlockViews.get(0).getPageId());

            // Same user without keys: the query comes back intact, but only P0 does, because P1
            // needs KEYX.
            ReportsStorage.ManyReports back = storage(c, "501", "").fetchCompleteReportById(Integer.parseInt(id));
            assertEquals(1, back.reports.size());
            assertEquals(Arrays.asList("7", "9"), back.reports.get(0).getQuery().getQueues());
            assertEquals("(and (CODA_F_outcome X))", back.reports.get(0).getQuery().getFilters());
            assertEquals(1, back.pages.size()); // the page of KEYX is hidden
            DataBlockView v = back.dataBlockViews.get(0);
            assertEquals("url=http://x/?a=1", v.getParameters());
            assertEquals(Arrays.asList("c1", "c3"), v.getColumns());
            assertEquals(10, v.getRecordsPerPage());
            assertFalse(v.isAsc());
            assertEquals("CallsOK", v.getDispatchName());
            assertEquals(2, storage(c, "501", "KEYX").fetchCompleteReportById(Integer.parseInt(id)).pages.size());
        }
    }

    @Test
    void privateReportsAreTheOwnersOnly() throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            ReportsStorage.ManyReports mine = newReport(false);
            storage(c, "601", "").intelligentCommit(mine);
            ReportsStorage.ManyReports pub = newReport(true);
            storage(c, "601", "").intelligentCommit(pub);
            int mineId = Integer.parseInt(mine.reports.get(0).getReportId());
            int pubId = Integer.parseInt(pub.reports.get(0).getReportId());

            ReportsStorage other = storage(c, "602", "");
            // User 602 holds no keys: the private report of 601 comes back empty, the public one
            // whole.
            assertTrue(other.fetchCompleteReportById(mineId).reports.isEmpty());
            assertEquals(1, other.fetchCompleteReportById(pubId).reports.size());
            assertEquals(1, other.loadReportById(mineId).size()); // a lookup by id ignores the rules
            assertTrue(other.fetchCompleteReportsForThisUser().reports.stream()
                    .noneMatch(r -> r.getReportId().equals(Integer.toString(mineId))));
        }
    }

    @Test
    void deletedPagesTakeTheirBlocksAndReportsTakeEverything() throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            ReportsStorage s = storage(c, "701", "KEYX");
            ReportsStorage.ManyReports mr = newReport(false);
            s.intelligentCommit(mr);
            int id = Integer.parseInt(mr.reports.get(0).getReportId());
            // The second commit resends the bundle, now carrying stored ids, with P0 marked
            // deleted and no views; reading back finds only P1 and no view, so P0's view went with
            // it.
            mr.pages.get(0).setDeleted(true);
            mr.dataBlockViews.clear();
            s.intelligentCommit(mr);
            ReportsStorage.ManyReports back = s.fetchCompleteReportById(id);
            assertEquals(1, back.pages.size());
            assertTrue(back.dataBlockViews.isEmpty());

            // Deleting the report must remove its own row, found by item_id, and every row whose
            // parent is the report or either page id that the first commit wrote into mr.
            s.delete(back.reports.get(0));
            try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM qm_reports WHERE item_id = ? OR parent = ?"
                    + " OR parent IN (?, ?)")) {
                ps.setInt(1, id);
                ps.setInt(2, id);
                ps.setString(3, mr.pages.get(0).getPageId());
                ps.setString(4, mr.pages.get(1).getPageId());
                ResultSet rs = ps.executeQuery();
                rs.next();
                assertEquals(0, rs.getInt(1));
            }
        }
    }
}
