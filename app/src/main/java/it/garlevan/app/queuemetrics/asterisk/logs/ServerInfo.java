package it.garlevan.app.queuemetrics.asterisk.logs;

/**
 * Where the rows of an analysis came from: the server id, the kind of source
 * (1 = a queue_log file, 2 = a database partition) and its location (file name or partition).
 */
public class ServerInfo {

    private String serverId = "";
    private int type = 0;
    private String location = "";

    private ServerInfo() {
    }

    public static ServerInfo build(String serverId, int type, String location) {
        ServerInfo si = new ServerInfo();
        si.serverId = serverId;
        si.type = type;
        si.location = location;
        return si;
    }

    @Override
    public String toString() {
        return "ServerInfo{serverId='" + serverId + "', type=" + type + ", location='" + location + "'}";
    }
}
