package it.garlevan.app.queuemetrics.asterisk.manager.DataSources;

import it.garlevan.app.queuemetrics.asterisk.manager.GenericPbxCommand;
import it.garlevan.tpf.common.exceptions.TechException;

/**
 * Where AstManager sends its commands and reads the answers: a PBX socket or a recorded answer.
 * Open it, send commands, close it.
 */
public abstract class AstManagerDataSource implements AutoCloseable {

    /** Logs what is sent and received. */
    public boolean verbose = false;

    public abstract void openDataSource() throws TechException;

    /**
     * Sends the command and gives back the text of its answer.
     */
    public abstract String sendCommand(GenericPbxCommand op) throws TechException;

    /** What this source is connected to, for messages (no credentials). */
    public abstract String getDSInfo();

    @Override
    public abstract void close();
}
