package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Reads the agents, queues and members that a queue_log file names ("quef:/path"); a file that
 * can't be read is an IllegalArgumentException naming it, as LocalFileReader's.
 */
public class QlogReader implements CfgReader {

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
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return CfgReader.fromQueueLog(ql);
    }
}
