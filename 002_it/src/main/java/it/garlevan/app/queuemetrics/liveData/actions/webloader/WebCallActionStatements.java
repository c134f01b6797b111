/*
 * Groups call statements together with the host and port they target. Callers fill the list
 * through the getter, because it returns the live list.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a list of web call action statements
 */
public class WebCallActionStatements {

    private final List<WebCallActionStatement> callActionStatements =
            new ArrayList<WebCallActionStatement>();

    private String host = "";
    private int port;

    public void setHostInfo(final String pHost, final int pPort) {
        host = pHost;
        port = pPort;
        // Setting the host discards every queued statement, so call setHostInfo before adding
        // statements, not after.
        callActionStatements.clear();
    }

    public List<WebCallActionStatement> getCallActionStatements() {
        return callActionStatements;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
