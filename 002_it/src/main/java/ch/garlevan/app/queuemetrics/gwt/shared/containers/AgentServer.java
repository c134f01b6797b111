/*
 * Carries one selectable server's id, display name, SIP server, WebSocket URL and ICE server text;
 * build fills it, and toString prints every field quoted.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

public class AgentServer {
    
    public String id = "";
    public String name = "";
    public String sipServer = "";    
    public String webSocketUrl = "";
    public String iceServers = "";
    
    public static AgentServer build( final String id, final String name, final String sipServer, final String webSocketUrl, final String iceServers ) {
        // Values are stored exactly as passed, with no null or case handling.
        AgentServer s = new AgentServer();
        s.id = id;
        s.name = name;
        s.sipServer = sipServer;
        s.webSocketUrl = webSocketUrl;
        s.iceServers = iceServers;
        return s;
    }

    @Override
    public String toString() {
        return "AgentServer{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", sipServer='" + sipServer + '\'' + ", webSocketUrl='" + webSocketUrl + '\'' + ", iceServers='" + iceServers + '\'' + '}';
    }
}
