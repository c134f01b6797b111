package ch.garlevan.app.queuemetrics.synchronizer.actions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One change that the synchronizer proposes for the database: create, update or delete an
 * agent, a queue, an agent's membership of a queue or a PBX. An action may have children that
 * depend on it (the members of a queue to be created): a disabled action disables its children.
 * <p>
 * In JSON (the synchronizer services) an action carries its kind in "kind".
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "kind")
@JsonSubTypes({
        @JsonSubTypes.Type(value = SAgentAction.class, name = "agent"),
        @JsonSubTypes.Type(value = SQueueAction.class, name = "queue"),
        @JsonSubTypes.Type(value = SAgentOnQueueAction.class, name = "agentOnQueue"),
        @JsonSubTypes.Type(value = SPbxAction.class, name = "pbx")})
public abstract class SAction implements Serializable {

    public enum Type { CREATE, UPDATE, DELETE }

    Type type = Type.CREATE;
    int uniqueId = 0;
    int groupId = 0;
    boolean enabled = true;
    boolean consistent = false;
    List<SAction> children = new ArrayList<>();

    protected SAction() {
    }

    protected SAction(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /** The id of the action within its set (see SActionSet.add). */
    public int getUniqueId() {
        return uniqueId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isConsistent() {
        return consistent;
    }

    public void setConsistent(boolean consistent) {
        this.consistent = consistent;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public List<SAction> getChildren() {
        return children == null ? new ArrayList<>() : children;
    }

    public void addChild(SAction child) {
        children.add(child);
    }

    /** What the action does to what, e.g. "Create agent agent/101 (John)". */
    public abstract String getDescription();

    protected String verb() {
        switch (type) {
            case UPDATE:
                return "Update";
            case DELETE:
                return "Delete";
            default:
                return "Create";
        }
    }

    @Override
    public String toString() {
        return "#" + uniqueId + " " + getDescription() + (enabled ? "" : " (disabled)");
    }
}
