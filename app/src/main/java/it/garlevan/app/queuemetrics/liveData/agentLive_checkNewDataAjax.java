/*
 * Tells an agent page whether the queue log has rows newer than minTst that belong to the agent's
 * channels or calls. pageNeedsRefereshing takes the newest such time either from a MAX query on
 * the queue_log table, when part is given, or from a scan of the queue log file, and flags new
 * data only when that time passes minTst.
 */
package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Whether the queue log holds rows that an agent page has not shown yet: rows after minTst of
 * the agent's channels or of its calls (any row when both sets are empty). The queue log is the
 * partition part of the queue_log table (by the table settings of preset), or, with no
 * partition, the queue_log file of property default.queue_log_file.
 */
public class agentLive_checkNewDataAjax {

    /** new_data 1 when such rows are there; last_tst the time of the newest row, else minTst. */
    public static class AgentPageNeedsRefreshing {
        public int new_data = 0;
        public int last_tst = 0;
    }

    public AgentPageNeedsRefreshing pageNeedsRefereshing(String part, String preset, int minTst, Set<String> channels,
            Set<String> uniques, LProperties props, Connection conn, LDecoder dec) throws TechException {
        AgentPageNeedsRefreshing r = new AgentPageNeedsRefreshing();
        // With no newer row, last_tst stays at minTst, so the caller keeps polling from the same
        // point.
        r.last_tst = minTst;
        // A null or empty part (through Str.s) selects the file. The file scan returns 0 when
        // nothing matches.
        int newest = Str.s(part).isEmpty() ? newestInFile(Props.defaultQueueLogFile(props), minTst, channels, uniques)
                : newestInTable(part, preset, minTst, channels, uniques, props, conn);
        // Strictly greater: with minTst 1000, a result of 0 or 1000 leaves new_data at 0.
        if (newest > minTst) {
            r.new_data = 1;
            r.last_tst = newest;
        }
        return r;
    }

    private static int newestInTable(String part, String preset, int minTst, Set<String> channels, Set<String> uniques,
            LProperties props, Connection conn) throws TechException {
        QLogTableSettings t = QlogParserSettings.fromProps(props).getSqlTablePreset(Str.s(preset));
        // When the column is not stored as epoch seconds, UNIX_TIMESTAMP converts it so it can be
        // compared with the integer minTst.
        String time = t.timeIsTimestamp ? SQL.qfld(t.stFieldTimeId) : "UNIX_TIMESTAMP(" + SQL.qfld(t.stFieldTimeId) + ")";
        List<Object> parms = new ArrayList<>();
        // minTst is added first because parms must follow the order of the "?" placeholders.
        StringBuilder sql = new StringBuilder("SELECT MAX(" + time + ") FROM " + SQL.qfld(t.stTable) + " WHERE " + time + " > ?");
        parms.add(minTst);
        if (!t.stFieldPartition.isEmpty()) {
            sql.append(" AND ").append(SQL.qfld(t.stFieldPartition)).append(" = ?");
            parms.add(part);
        }
        // Each empty set becomes "0 = 1", so the OR still matches on the other set. For example,
        // channels {a, b} and no uniques give "(agent IN (?, ?) OR 0 = 1)".
        if (!channels.isEmpty() || !uniques.isEmpty()) {
            sql.append(" AND (").append(in(t.stFieldAgent, channels, parms)).append(" OR ")
                    .append(in(t.stFieldCallId, uniques, parms)).append(")");
        }
        return AnalisiRealtime.select(conn, sql.toString(), parms.toArray()).getI(0, 0);
    }

    private static String in(String field, Set<String> values, List<Object> parms) {
        if (values.isEmpty()) {
            return "0 = 1";
        }
        // One value is added per placeholder, in the set's iteration order.
        parms.addAll(values);
        return SQL.qfld(field) + " IN (" + String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
    }

    private static int newestInFile(String file, int minTst, Set<String> channels, Set<String> uniques) throws TechException {
        int newest = 0;
        // When both sets are empty, every row newer than minTst counts.
        boolean any = channels.isEmpty() && uniques.isEmpty();
        try (BufferedReader br = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            String line;
            while ((line = br.readLine()) != null) {
                // Fields: 0 is the time, 1 the call id, 3 the agent. The -1 limit keeps trailing
                // empty fields.
                String[] f = line.split("\\|", -1);
                int tst = U.cint(f[0]);
                // Shorter lines are skipped. Lookups use lowercased values, so matching only works
                // when the sets hold lowercase entries.
                if (f.length > 3 && tst > minTst && (any || channels.contains(f[3].toLowerCase(Locale.ROOT))
                        || uniques.contains(f[1].toLowerCase(Locale.ROOT)))) {
                    newest = Math.max(newest, tst);
                }
            }
        } catch (IOException e) {
            throw new TechException("Cannot read the queue log " + file + ": " + e.getMessage(), e);
        }
        return newest;
    }
}
