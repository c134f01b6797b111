/*
 * Pairs a group name with its numeric id; toString joins them with " - ", so name "Team" and id 4
 * print as "Team - 4".
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

public class AgentVisibleGroup {
    
    public String groupName = "";
    public int groupId = 0;

    public static AgentVisibleGroup build( final String groupName, final int groupId ) {
        AgentVisibleGroup u = new AgentVisibleGroup();
        u.groupName = groupName;
        u.groupId = groupId;
        return u;
    }

    @Override
    public String toString() {
        return groupName + " - " + groupId;
    }
    
    
}
