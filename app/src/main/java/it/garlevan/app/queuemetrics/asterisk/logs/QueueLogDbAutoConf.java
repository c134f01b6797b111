/*
 * Fills the parent's agent, queue and membership sets from the distinct queue/agent pairs of one
 * queue_log table partition instead of a file. Build it with build, which fixes the partition,
 * then call loadData with an open connection.
 */
package it.garlevan.app.queuemetrics.asterisk.logs;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * As {@link QueueLogAutoConf}, on the rows of the queue_log table in the partition that
 * default.queue_log_file names ("sql:P001" reads partition P001).
 */
public class QueueLogDbAutoConf extends QueueLogAutoConf {

    private String partition = "";

    public static QueueLogDbAutoConf build(LProperties props) {
        QueueLogDbAutoConf c = new QueueLogDbAutoConf();
        String src = Props.defaultQueueLogFile(props).trim();
        // The "sql:" prefix is matched in any case and removed; a source without it is used whole.
        if (src.toLowerCase().startsWith("sql:")) {
            src = src.substring(4);
        }
        // The partition ends at the first "|": "sql:P001|x" gives "P001", and "sql:P001" gives
        // "P001".
        int bar = src.indexOf('|');
        c.partition = bar < 0 ? src : src.substring(0, bar);
        return c;
    }

    public void loadData(Connection con) throws TechException {
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT DISTINCT queue, agent FROM queue_log WHERE `partition` = ?")) {
            ps.setString(1, partition);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each pair goes through addRow, so "NONE" and empty values are skipped as for
                    // file rows.
                    addRow(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the queue_log table: " + e.getMessage(), e);
        }
    }
}
