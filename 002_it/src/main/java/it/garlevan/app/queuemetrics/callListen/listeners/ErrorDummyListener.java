/*
 * Listener that finds nothing: it never reports a call present, and _getCallUrls returns null
 * rather than an empty table. Its reset has no state to clear.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.common.containers.LTable;

/**
 * A listener that always returns no results
 *
 *
 */
public class ErrorDummyListener extends PluggableListener {

    public ErrorDummyListener() {
        log("$Id: ErrorDummyListener.java,v 1.3 2015/02/08 11:25:33 devuser Exp $");
    }


    public boolean _isCallPresent() {
        return false;
    }

    public LTable _getCallUrls() {
        return null;
    }

    public void reset() {

    }

}
