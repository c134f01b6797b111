package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * A PBX action for the loader to run: its id (to report back), the PBX manager's host and port,
 * and the commands, in order.
 */
public class QmQLoaderFeedbackActionContainer {

    private String id = "";
    private String host = "";
    private int port = 0;
    private String[] actions = new String[0];

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String[] getActions() {
        return actions;
    }

    public void setActions(String[] actions) {
        this.actions = actions;
    }
}
