/*
 * Holds an outcome code with its description, the queues it may be used on, and an attached set of
 * feature codes. build runs the code and allowed queues through the same AgentQueue helpers used
 * by the feature and pause codes, and isPossibleOnQ follows the same empty-set rule as
 * AgentFeatureCode.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.util.HashSet;
import java.util.Set;

public class AgentOutcome {

    public String code;
    public String description;
    public Set<String> possibleOnQueues;
    private Set<AgentFeatureCode> featureCodes;

    /**
     * Only featureCodes gets a value here; code, description and possibleOnQueues stay null until
     * build or a caller sets them.
     */
    public AgentOutcome() {
        featureCodes = new HashSet<>();
    }

    /**
     * Leaves featureCodes as the empty HashSet created by the constructor.
     */
    public static AgentOutcome build(String code, String desc, Set<String> possibles) {
        AgentOutcome o = new AgentOutcome();
        o.code = AgentQueue.gwtLcId(code);
        o.description = desc;
        o.possibleOnQueues = AgentQueue.gwtLcSet(possibles);
        return o;
    }

    /**
     * An empty allowed set admits every queue; otherwise queueName must match an entry exactly.
     */
    public boolean isPossibleOnQ(String queueName) {
        // HACK: if there are no allowed queues,
        // then any queue is allowed
        if (possibleOnQueues.isEmpty()) {
            return true;
        }
        return possibleOnQueues.contains(queueName);
    }

    /**
     * Returns the stored set itself. Entries are deduplicated by AgentFeatureCode equals and
     * hashCode, so two codes with identical fields count once.
     */
    public Set<AgentFeatureCode> getFeatureCodes() {
        return featureCodes;
    }

    public void setFeatureCodes(Set<AgentFeatureCode> featureCodes) {
        this.featureCodes = featureCodes;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentOutcome{");
        sb.append("code='").append(code).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", possibleOnQueues=").append(possibleOnQueues);
        sb.append(", featureCodes=").append(featureCodes);
        sb.append('}');
        return sb.toString();
    }
}
