package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the results of selects that run often and change seldom (report items, forms, user
 * names): the same SQL text gives the result read by the first run for a while (the suffix of
 * the method: 30 seconds, 2 minutes), then it is read again.
 *
 * The results are shared between callers: they must not change them.
 */
public class SqlCache {

    static final long MS_30S = 30 * 1000L;
    static final long MS_2M = 2 * 60 * 1000L;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    private SqlCache() {
    }

    public static LTable selectLt_30s(Connection conn, String sql) throws TechException {
        String k = "Lt:" + sql;
        Entry e = fresh(k, MS_30S);
        if (e == null) {
            e = store(k, SQL.selectLt(conn, sql));
        }
        return (LTable) e.value;
    }

    public static LTitledTable selectLtt_2m(Connection conn, String sql) throws TechException {
        String k = "Ltt:" + sql;
        Entry e = fresh(k, MS_2M);
        if (e == null) {
            e = store(k, SQL.selectLtt(conn, sql));
        }
        return (LTitledTable) e.value;
    }

    public static String selectScalare_30s(Connection conn, String sql) throws TechException {
        String k = "S:" + sql;
        Entry e = fresh(k, MS_30S);
        if (e == null) {
            e = store(k, SQL.selectScalare(conn, sql));
        }
        return (String) e.value;
    }

    /**
     * The cached entry of the key if it is younger than maxAgeMs, else null.
     */
    private static Entry fresh(String key, long maxAgeMs) {
        Entry e = CACHE.get(key);
        if (e != null && System.currentTimeMillis() - e.loadedAt < maxAgeMs) {
            return e;
        }
        return null;
    }

    /**
     * Stores a new result; the entries older than the longest lifetime are dropped at the same
     * time, so queries that are not asked again don't stay in memory.
     */
    private static Entry store(String key, Object value) {
        long now = System.currentTimeMillis();
        CACHE.values().removeIf(e -> now - e.loadedAt >= MS_2M);
        Entry e = new Entry(value, now);
        CACHE.put(key, e);
        return e;
    }

    private static class Entry {
        final Object value;
        final long loadedAt;

        Entry(Object value, long loadedAt) {
            this.value = value;
            this.loadedAt = loadedAt;
        }
    }
}
