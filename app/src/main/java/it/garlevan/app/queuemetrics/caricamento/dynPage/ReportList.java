package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The catalogue of the data blocks that reports can show: the built-in blocks of the data
 * objects ({@link #REPORTS}) and the custom blocks that users define (table custom_blocks, data
 * object CustomBlkDO, method = block_id). A user sees the blocks whose key they hold.
 *
 * The custom blocks are read once and kept for every user until {@link #invalidateCustomBlkCache}
 * (the custom block editor calls it after a save).
 */
public class ReportList {

    private static final Logger logger = LoggerFactory.getLogger(ReportList.class);

    public static final String CUSTOM_BLK_DO = "CustomBlkDO";

    /**
     * The built-in blocks: short code, data object, method, default title, key; exportable,
     * offered in the reports editor; the grouping lists the calls of one row ($1, a regular
     * expression, "^$" for the empty value).
     */
    public static final QmReport[] REPORTS = {
            QmReport.build("HD01", "OkDO", "HDRRpt", "Report details", "USER", true, false),
            QmReport.build("DN01", "OkDO", "DnisOk", "Answered calls by DNIS", "USER", true, true)
                    .withGrouping("(and (CODA_F_dnis ^$1$))"),
            QmReport.build("SK01", "OkDO", "Skills", "Calls by skill", "USER", true, true),
            QmReport.build("DN02", "KoDO", "DnisKo", "Unanswered calls by DNIS", "USER", true, true)
                    .withGrouping("(and (CODA_F_dnis ^$1$))"),
            QmReport.build("DN03", "KoDO", "DnisOkKo", "Calls by DNIS", "USER", true, true)
                    .withGrouping("(and (CODA_F_dnis ^$1$))"),
            QmReport.build("OU01", "OutcomesDO", "CallResByOutcome", "Calls by outcome", "USER", true, true)
                    .withGrouping("(and (CODA_F_outcome ^$1$))"),
            QmReport.build("FC01", "FcrDO", "RetryRate", "Retry rate by caller attempt", "USER", true, true),
            QmReport.build("CT01", "CallTagDO", "TagSessions", "Calls by call tag", "USER", true, true),
            QmReport.build("IV01", "IvrDO", "IvrTree", "IVR path tree", "USER", true, true),
            QmReport.build("AG01", "AgentsDO", "AgentCallOverlaps", "Overlapping calls of an agent", "USER", true, true),
            QmReport.build("OD01", "DetailsDO", "CallsOK", "Answered calls", "USER", true, true),
            QmReport.build("OD02", "DetailsDO", "CallsKO", "Unanswered calls", "USER", true, true),
            QmReport.build("OD03", "DetailsDO", "CallsIVR", "IVR calls", "USER", true, true),
            QmReport.build("OD04", "DetailsDO", "AgentSessions", "Agent sessions", "USER", true, true),
            QmReport.build("OD05", "DetailsDO", "AgentPauses", "Agent pauses", "USER", true, true),
            QmReport.build("OD06", "DetailsDO", "ExecutiveSummary", "Executive summary", "USER", true, true),
            QmReport.build("OD07", "DetailsDO", "TalkAndIdleTimes", "Talk and idle times", "USER", true, true),
            QmReport.build("OD08", "DetailsDO", "CallsOkRaw", "Answered calls (raw)", "USER", true, false),
            QmReport.build("OD09", "DetailsDO", "CallsKoRaw", "Unanswered calls (raw)", "USER", true, false),
            QmReport.build("OD10", "DetailsDO", "CallsIvrRaw", "IVR calls (raw)", "USER", true, false),
            QmReport.build("OD11", "DetailsDO", "AgentSessionsRaw", "Agent sessions (raw)", "USER", true, false),
            QmReport.build("OD12", "DetailsDO", "ButtonExportCalls", "Add calls to an export job", "BATCH_ADD", false, false),
            QmReport.build("OD13", "DetailsDO", "AfpCallsOK", "Answered calls (filtered)", "USER", false, false),
            QmReport.build("OD14", "DetailsDO", "AfpCallsKO", "Unanswered calls (filtered)", "USER", false, false),
            QmReport.build("OD15", "DetailsDO", "AfpCallsIVR", "IVR calls (filtered)", "USER", false, false),
            QmReport.build("GR01", "GroupingsDO", "TakenCallsGrouping", "Answered calls of a row", "USER", true, false),
            QmReport.build("GR02", "GroupingsDO", "LostCallsGrouping", "Unanswered calls of a row", "USER", true, false),
            QmReport.build("GR03", "GroupingsDO", "IvrGrouping", "IVR calls of a row", "USER", true, false),
            QmReport.build("XS02", "ExtSourceDO", "XMLRPC", "External data (XML-RPC)", "USER", false, true),
            QmReport.build("XS03", "ExtSourceDO", "JSON", "External data (JSON)", "USER", false, true),
    };

    /**
     * The data objects of the blocks offered in the reports editor, in catalogue order, then the
     * custom blocks' one.
     */
    public static final List<String> REPORTS_DO = listDOs();

    private static volatile List<QmReport> customBlocks = null;

    /**
     * The built-in blocks whose key the user holds, then the custom blocks whose key they hold
     * (ordered by title).
     */
    public static List<QmReport> getAllReportsAsList(Connection conn, LUser user) {
        List<QmReport> res = new ArrayList<>();
        for (QmReport r : REPORTS) {
            if (user.hasKey(r.getSecurityKey())) {
                res.add(r);
            }
        }
        for (QmReport r : customBlocks(conn)) {
            if (user.hasKey(r.getSecurityKey())) {
                res.add(r);
            }
        }
        return res;
    }

    public static Stream<QmReport> getAllReportsAsStream(Connection conn, LUser user) {
        return getAllReportsAsList(conn, user).stream();
    }

    /**
     * The custom blocks are read again on next use.
     */
    public static void invalidateCustomBlkCache() {
        customBlocks = null;
    }

    /**
     * The custom blocks as reports. A read that fails gives none and is tried again next time.
     */
    private static List<QmReport> customBlocks(Connection conn) {
        List<QmReport> cached = customBlocks;
        if (cached != null) {
            return cached;
        }
        List<QmReport> res = new ArrayList<>();
        try {
            LTitledTable ltt = SQL.selectLtt(conn, "SELECT block_id, title, security_key, graph_provider, graph_params "
                    + "FROM custom_blocks ORDER BY title ASC");
            for (int i = 0; i < ltt.numRows(); i++) {
                String provider = ltt.getS(i, "graph_provider");
                res.add(QmReport.build(ltt.getS(i, "block_id"), CUSTOM_BLK_DO, ltt.getS(i, "block_id"),
                                ltt.getS(i, "title"), ltt.getS(i, "security_key"), true, true)
                        .withGraph(provider.equalsIgnoreCase(PageCharts.PROVIDER_NONE) ? "" : provider, ltt.getS(i, "graph_params")));
            }
        } catch (TechException e) {
            logger.error("Cannot load the custom blocks", e);
            return res;
        }
        customBlocks = res;
        return res;
    }

    private static List<String> listDOs() {
        Set<String> s = new LinkedHashSet<>();
        for (QmReport r : REPORTS) {
            if (r.isVisibleInReports()) {
                s.add(r.getStDataObject());
            }
        }
        s.add(CUSTOM_BLK_DO);
        return new ArrayList<>(s);
    }

    /**
     * Only the static members are used.
     */
    private ReportList() {
    }

    static List<QmReport> builtIn() {
        return Arrays.asList(REPORTS);
    }
}
