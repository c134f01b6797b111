package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.DoMethodTuple;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * The reports a page may show, looked up by data object and method. Until one of the init
 * methods runs it holds none.
 */
public class AvailableQmReports {

    private List<QmReport> reports = new ArrayList<>();

    /**
     * All the built-in blocks of the catalogue.
     */
    public void init() {
        reports = new ArrayList<>(ReportList.builtIn());
    }

    /**
     * The blocks the user's keys allow, built-in and custom.
     */
    public void initWithCustomDataBlocks(Connection conn, LUser user) {
        reports = ReportList.getAllReportsAsList(conn, user);
    }

    /**
     * The report for the tuple's data object (in any case) and method, or one that does not
     * exist.
     */
    public QmReport getReport(DoMethodTuple t) {
        for (QmReport r : reports) {
            if (r.isFor(t.getDataObject(), t.getMethod())) {
                return r;
            }
        }
        return QmReport.notExisting();
    }

    /**
     * The rows of the table whose key (in column col) the user holds; an empty key lets the row
     * through.
     */
    public static LTable filterByKey(LTable lt, int col, LUser user) {
        LTable res = new LTable();
        for (int r = 0; r < lt.numRows(); r++) {
            if (user.hasKey(lt.getS(r, col))) {
                res.addLtRow(lt, r);
            }
        }
        return res;
    }
}
