/*
 * Pairs a user's real name with a numeric user id; toString prints the name, then " - ", then the
 * id.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

public class AgentVisibleUser {
    
    public String realName = "";
    public int userId = 0;

    public static AgentVisibleUser build(String realName, int userId) {
        AgentVisibleUser u = new AgentVisibleUser();
        u.realName = realName;
        u.userId = userId;
        return u;
    }

    @Override
    public String toString() {
        return realName + " - " + userId;
    }
}
