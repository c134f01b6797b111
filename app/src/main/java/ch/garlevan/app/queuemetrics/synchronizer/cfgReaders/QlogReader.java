package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the agents, queues and members that a queue_log file names ("quef:/path").
 */
public class QlogReader implements CfgReader {

    private static final Logger logger = LoggerFactory.getLogger(QlogReader.class);

    private String path = "";

    public void setup(String source, LProperties props) {
        String s = source == null ? "" : source.trim();
        path = s.startsWith("quef:") ? s.substring(5) : s;
    }

    @Override
    public SConfiguration read() {
        QueueLogAutoConf ql = new QueueLogAutoConf();
        try {
            ql.loadData(path);
        } catch (TechException e) {
            logger.warn("Queue log not read: {}", e.getMessage());
            return SConfiguration.builder();
        }
        return CfgReader.fromQueueLog(ql);
    }
}
