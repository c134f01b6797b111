/*
 * Server container tagged "SRV" that rejects ids starting with "tcp:"; empty() builds one with a
 * zero-length id.
 */
package it.garlevan.app.queuemetrics.liveData.actions;

/**
 * Represents a server containers
 */
public class PServer extends StringContainer {


    @Override
    public String getContainerName() {
        return "SRV";
    }

    public PServer(String pId) {
        super(pId);
        // The prefix test is case-sensitive, so "TCP:x" is accepted.
        if (pId.startsWith("tcp:")) {
            throw new IllegalArgumentException("Wrong server code. Got " + pId);
        }
    }

    public String getServerId() {
        return getId();
    }

    public final static PServer empty() {
        return new PServer("");
    }
}
