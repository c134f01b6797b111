/*
 * Builds a PBX configuration from the queue_log table. setup stores the connection and properties,
 * then read loads the table through QueueLogDbAutoConf and turns the agents, queues and members it
 * names into a tenant through CfgReader.fromQueueLog. setup must be called before read.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogDbAutoConf;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the agents, queues and members that the queue_log table names, in the partition of
 * default.queue_log_file.
 */
public class QlogDbReader implements CfgReader {

    private static final Logger logger = LoggerFactory.getLogger(QlogDbReader.class);

    private Connection conn;
    private LProperties props;

    public void setup(Connection conn, LProperties props) {
        this.conn = conn;
        this.props = props;
    }

    @Override
    public SConfiguration read() {
        QueueLogDbAutoConf ql = QueueLogDbAutoConf.build(props);
        try {
            ql.loadData(conn);
        } catch (TechException e) {
            // A failed load is logged and gives an empty configuration, built without the pbx
            // requestor that fromPbx sets.
            logger.warn("Queue log table not read: {}", e.getMessage());
            return SConfiguration.builder();
        }
        return CfgReader.fromQueueLog(ql);
    }
}
