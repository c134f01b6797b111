package ch.garlevan.app.queuemetrics.svc.synchronizer;

import java.io.Serializable;

/**
 * How many of the chunks of a configuration sent in parts have come in (kept in the session's
 * context while the comparison waits for the others).
 */
public class ChunkTracker implements Serializable {

    private final int totalChunks;
    private int chunksReceived = 0;

    public ChunkTracker(int totalChunks) {
        this.totalChunks = totalChunks;
    }

    public int getTotalChunks() {
        return totalChunks;
    }

    public int getChunksReceived() {
        return chunksReceived;
    }

    public void incrementChunksReceived() {
        chunksReceived++;
    }
}
