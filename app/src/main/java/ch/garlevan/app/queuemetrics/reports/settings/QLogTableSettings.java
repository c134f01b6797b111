package ch.garlevan.app.queuemetrics.reports.settings;

import it.garlevan.tpf.common.containers.LProperties;

import java.util.Map;
import java.util.TreeMap;

/**
 * Where a queue_log-style table lives and how its columns are named: one "SQL table preset".
 * <p>Preset "1" always exists and describes the queue_log table of the schema. More presets, or
 * changes to preset "1", come from the properties {@code qlogtable.<preset>.<item>}, where item is
 * one of table, partition, time_id, call_id, queue, agent, verb, data1 .. data5, incr and
 * timeIsTimestamp; a preset exists when any of its keys is set, and each item it does not set
 * keeps the queue_log value. An empty column name means the table has no such column.</p>
 */
public class QLogTableSettings {

    static final String PREFIX = "qlogtable.";

    public String stTable = "queue_log";
    public String stFieldPartition = "partition";
    public String stFieldTimeId = "time_id";
    public String stFieldCallId = "call_id";
    public String stFieldQueue = "queue";
    public String stFieldAgent = "agent";
    public String stFieldVerb = "verb";
    public String stFieldData1 = "data1";
    public String stFieldData2 = "data2";
    public String stFieldData3 = "data3";
    public String stFieldData4 = "data4";
    public String stFieldData5 = "data5";
    /** Second sort key for rows of the same second. */
    public String stFieldIncr = "unique_row_count";
    /** True: the time column holds epoch seconds; false: a "yyyy-MM-dd HH:mm:ss" text. */
    public boolean timeIsTimestamp = true;

    /**
     * All presets the properties define, by name; "1" is always there. For example
     * "qlogtable.2.table=old_log" adds preset "2", the queue_log layout on table old_log.
     */
    public static Map<String, QLogTableSettings> allPresets(LProperties L) {
        Map<String, QLogTableSettings> m = new TreeMap<String, QLogTableSettings>();
        m.put("1", fromProps(L, "1"));
        for (String k : L.keySet()) {
            if (k.startsWith(PREFIX)) {
                String rest = k.substring(PREFIX.length());
                int dot = rest.indexOf('.');
                if (dot > 0 && !m.containsKey(rest.substring(0, dot))) {
                    m.put(rest.substring(0, dot), fromProps(L, rest.substring(0, dot)));
                }
            }
        }
        return m;
    }

    private static QLogTableSettings fromProps(LProperties L, String preset) {
        String p = PREFIX + preset + ".";
        QLogTableSettings t = new QLogTableSettings();
        t.stTable = L.getS(p + "table", t.stTable);
        t.stFieldPartition = L.getS(p + "partition", t.stFieldPartition);
        t.stFieldTimeId = L.getS(p + "time_id", t.stFieldTimeId);
        t.stFieldCallId = L.getS(p + "call_id", t.stFieldCallId);
        t.stFieldQueue = L.getS(p + "queue", t.stFieldQueue);
        t.stFieldAgent = L.getS(p + "agent", t.stFieldAgent);
        t.stFieldVerb = L.getS(p + "verb", t.stFieldVerb);
        t.stFieldData1 = L.getS(p + "data1", t.stFieldData1);
        t.stFieldData2 = L.getS(p + "data2", t.stFieldData2);
        t.stFieldData3 = L.getS(p + "data3", t.stFieldData3);
        t.stFieldData4 = L.getS(p + "data4", t.stFieldData4);
        t.stFieldData5 = L.getS(p + "data5", t.stFieldData5);
        t.stFieldIncr = L.getS(p + "incr", t.stFieldIncr);
        t.timeIsTimestamp = L.getB(p + "timeIsTimestamp", t.timeIsTimestamp);
        return t;
    }

    @Override
    public String toString() {
        return "QLogTableSettings{" + stTable + ": partition=" + stFieldPartition + ", time=" + stFieldTimeId
                + (timeIsTimestamp ? "" : " (text)") + ", incr=" + stFieldIncr + "}";
    }
}
