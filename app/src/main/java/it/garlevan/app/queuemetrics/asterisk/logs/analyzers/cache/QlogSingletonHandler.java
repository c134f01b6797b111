package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared RAM copy of the queue_log rows, one QlogCache for each partition and table preset.
 * <p>Each fetch first brings the cache up to date: the first time it reads every row from the
 * keep date on (see QlogMinimumDate: realtime.startHour / realtime.max_bytes_agent, less the
 * hotdesking look-back), later only the rows from the last second it holds on; rows older than
 * the keep date are dropped. The rows asked for are then served from RAM, or read straight from
 * the table when they start before what the cache keeps.</p>
 */
public class QlogSingletonHandler {

    static final Logger logger = LoggerFactory.getLogger(QlogSingletonHandler.class);

    private static final QlogSingletonHandler INSTANCE = new QlogSingletonHandler();

    /** Caches by "partition|preset". */
    private final Map<String, Entry> caches = new HashMap<String, Entry>();

    /** One cache and the time its rows are complete from. Locked while in use. */
    static class Entry {
        final String partition;
        QlogCache cache = new QlogCache();
        final DbFetchRows db = new DbFetchRows();
        /** Rows from this second on are all in the cache; 0 = never loaded. */
        int keptFrom = 0;

        Entry(String partition) {
            this.partition = partition;
        }
    }

    protected QlogSingletonHandler() {
    }

    public static QlogSingletonHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The rows of the partition from tstFrom to tstTo (both included), in time order, preceded by
     * the HOTDESK rows of the hotdesking look-back before tstFrom, as the database path reads them.
     * The list is a copy the caller may keep.
     */
    public List<RigaLog> fetchData(String partition, String preset, int tstFrom, int tstTo,
            QlogParserSettings qps, Connection conn) throws TechException {
        QlogMinimumDate md = new QlogMinimumDate();
        md.loadPresets(qps);
        int keepFrom = md.getDateToKeepHotdesking();
        int hdFrom = tstFrom - md.getHotDeskingDuration();

        Entry e = entryFor(partition, preset);
        synchronized (e) {
            e.db.loadPresets(qps, preset);
            update(e, keepFrom, conn);

            List<RigaLog> rows;
            if (hdFrom >= e.keptFrom) {
                rows = e.cache.getView(hdFrom, tstTo);
            } else {
                logger.info("Rows from {} are older than cache '{}' keeps ({}): reading them from the table",
                        hdFrom, partition, e.keptFrom);
                rows = e.db.fetchRows(selectFrom(e, hdFrom, tstTo), conn);
            }

            List<RigaLog> out = new ArrayList<RigaLog>(rows.size());
            for (RigaLog r : rows) {
                if (r.getOra() >= tstFrom || r.getVerb().equals(AnalizzaLog.VERB_HOTDESK)) {
                    out.add(r);
                }
            }
            return out;
        }
    }

    /**
     * Reads the rows the cache lacks: from the keep date when it has never been loaded (or the
     * keep date moved before what it holds), else from its last second on, which replaces the
     * rows of that second. Then drops the rows before the keep date.
     */
    private void update(Entry e, int keepFrom, Connection conn) throws TechException {
        if (e.keptFrom == 0 || keepFrom < e.keptFrom || e.cache.size() == 0) {
            e.cache = new QlogCache();
            e.cache.addLot(e.db.fetchRows(selectFrom(e, keepFrom, 0), conn));
            e.keptFrom = keepFrom;
        } else {
            e.cache.addLot(e.db.fetchRows(selectFrom(e, e.cache.lastSecond, 0), conn));
            if (keepFrom > e.keptFrom) {
                e.cache.removeOlderOrEqualThan(keepFrom - 1);
                e.keptFrom = keepFrom;
            }
        }
    }

    /** SELECT of the preset's rows of the partition from tstFrom on (up to tstTo if positive). */
    private String selectFrom(Entry e, int tstFrom, int tstTo) {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(e.db.getSqlFields()).append(" FROM ").append(e.db.tbl.stTable).append(" WHERE ");
        if (e.db.tbl.stFieldPartition.length() > 0) {
            sb.append(SQL.qfld(e.db.tbl.stFieldPartition)).append(" = ").append(SQL.qq(e.partition)).append(" AND ");
        }
        sb.append(e.db.tbl.stFieldTimeId).append(" >= ").append(e.db.formatTimestamp(tstFrom));
        if (tstTo > 0) {
            sb.append(" AND ").append(e.db.tbl.stFieldTimeId).append(" <= ").append(e.db.formatTimestamp(tstTo));
        }
        sb.append(e.db.getOrderBy());
        return sb.toString();
    }

    /**
     * The seconds the caches of the partition hold rows for (all presets together), read under
     * their locks; null when nothing of the partition is cached.
     */
    public TimePeriod getLockedCacheCoverage(String partition) {
        TimePeriod out = null;
        for (Entry e : entriesOf(partition)) {
            TimePeriod tp;
            synchronized (e) {
                tp = e.cache.getCoverage();
            }
            if (tp != null) {
                out = (out == null) ? tp : TimePeriod.build(Math.min(out.start, tp.start), Math.max(out.end, tp.end));
            }
        }
        return out;
    }

    /** Forgets what is cached for the partition, so the next fetch reads it again. */
    public void reset(String partition) {
        synchronized (caches) {
            caches.values().removeIf(e -> e.partition.equals(partition));
        }
        logger.warn("Qlog cache reset for partition '{}'", partition);
    }

    private Entry entryFor(String partition, String preset) {
        synchronized (caches) {
            return caches.computeIfAbsent(partition + "|" + preset, k -> new Entry(partition));
        }
    }

    private List<Entry> entriesOf(String partition) {
        List<Entry> l = new ArrayList<Entry>();
        synchronized (caches) {
            for (Entry e : caches.values()) {
                if (e.partition.equals(partition)) {
                    l.add(e);
                }
            }
        }
        return l;
    }
}
