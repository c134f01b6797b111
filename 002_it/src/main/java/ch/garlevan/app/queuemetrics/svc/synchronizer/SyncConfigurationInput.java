/*
 * Request body for the compare services: two configurations, an optional mode, and the chunk
 * position and count, where nOfChunks 0 means one unchunked request.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import java.io.Serializable;

public class SyncConfigurationInput implements Serializable {

    public SConfiguration oldCfg;
    public SConfiguration newCfg;
    public SyncComparator.Mode mode;

    public int chunkNumber = -1;
    public int nOfChunks = 0;

}
