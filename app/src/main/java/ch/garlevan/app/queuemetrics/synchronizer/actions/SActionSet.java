package ch.garlevan.app.queuemetrics.synchronizer.actions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions that bring the database to a configuration, as the comparator finds them: the
 * creations, the deletions and the updates. Children stand under their parent action.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SActionSet implements Serializable {

    List<SAction> createInstructions = new ArrayList<>();
    List<SAction> deleteInstructions = new ArrayList<>();
    List<SAction> updateInstructions = new ArrayList<>();
    int lastId = 0;

    /**
     * Adds a top action to the list of its type, giving it and its children their unique ids.
     */
    public void add(SAction action) {
        numberAll(action);
        switch (action.type) {
            case DELETE:
                deleteInstructions.add(action);
                break;
            case UPDATE:
                updateInstructions.add(action);
                break;
            default:
                createInstructions.add(action);
        }
    }

    /** Gives a child, added after its parent was, its unique id. */
    public void addChild(SAction parent, SAction child) {
        numberAll(child);
        parent.addChild(child);
    }

    private void numberAll(SAction a) {
        a.uniqueId = ++lastId;
        for (SAction c : a.getChildren()) {
            numberAll(c);
        }
    }

    public List<SAction> getCreateInstructions() {
        return createInstructions;
    }

    public List<SAction> getDeleteInstructions() {
        return deleteInstructions;
    }

    public List<SAction> getUpdateInstructions() {
        return updateInstructions;
    }

    public void setCreateInstructions(List<SAction> l) {
        this.createInstructions = l;
    }

    public void setDeleteInstructions(List<SAction> l) {
        this.deleteInstructions = l;
    }

    public void setUpdateInstructions(List<SAction> l) {
        this.updateInstructions = l;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Create: ").append(createInstructions.size()).append(", delete: ").append(deleteInstructions.size())
                .append(", update: ").append(updateInstructions.size()).append('\n');
        for (List<SAction> l : List.of(createInstructions, deleteInstructions, updateInstructions)) {
            for (SAction a : l) {
                sb.append(a).append('\n');
            }
        }
        return sb.toString();
    }
}
