/*
 * Returns the configuration the database holds now: setup stores the connection and properties,
 * and read passes them to DbReader.readDb. setup must be called before read.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The source "current": the configuration the database holds now (DbReader), e.g. as the old
 * configuration that the comparison service is given.
 */
public class TestReader implements CfgReader {

    private static final Logger logger = LoggerFactory.getLogger(TestReader.class);

    private Connection conn;
    private LProperties props;

    public void setup(Connection conn, LProperties props) {
        this.conn = conn;
        this.props = props;
    }

    @Override
    public SConfiguration read() {
        try {
            return DbReader.readDb(conn, props);
        } catch (TechException e) {
            // A failed read is logged and yields an empty configuration, built without the pbx
            // requestor that fromPbx sets, so callers get a result rather than an exception.
            logger.warn("Current configuration not read: {}", e.getMessage());
            return SConfiguration.builder();
        }
    }
}
