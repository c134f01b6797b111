/*
 * Request body for the read services: the reader kind and its source string, which the
 * connection-based kinds do not use.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.synchronizer.handler.SynchronizerHandler;

import java.io.Serializable;

public class SyncSourceInput implements Serializable {

    public SynchronizerHandler.Reader sourceType;
    public String source;

}
