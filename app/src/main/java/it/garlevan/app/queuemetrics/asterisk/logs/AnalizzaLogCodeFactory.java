package it.garlevan.app.queuemetrics.asterisk.logs;

import java.util.Locale;

/**
 * The queue_log sources the analyzers read: "sql:&lt;partition&gt;" (the queue_log table, read
 * by AnalizzaLogMysql) or the path of a queue_log file (AnalizzaLog).
 */
public class AnalizzaLogCodeFactory {

    /** True if the URI names a source that the agent pages can follow: a partition, or a file path. */
    public static boolean isValidForAgentPage(String uri) {
        String u = uri == null ? "" : uri.trim();
        if (u.toLowerCase(Locale.ROOT).startsWith("sql:")) {
            return !u.substring(4).trim().isEmpty();
        }
        return u.startsWith("/");
    }
}
