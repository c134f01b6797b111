/*
 * Holds a feature code that can be offered for selection or shown with free text entered by the
 * agent. The two factories cover those cases: the selection one passes the code and allowed queues
 * through AgentQueue helpers, while the display one keeps the code as given and allows every
 * queue. isPossibleOnQ uses the allowed set, with an empty set meaning no restriction, and
 * compareByDescription orders codes for listing. equals and hashCode use all five fields, which
 * makes the class usable in the HashSet kept by AgentOutcome.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Feature code container.
 */
public class AgentFeatureCode implements Serializable {

    public String code;
    public String description;
    public String freeText;
    public boolean dependsFromParent;
    public Set<String> possibleOnQueues;

    /**
     * Passes code through AgentQueue.gwtLcId and the queue set through AgentQueue.gwtLcSet;
     * freeText stays at its default null, since no constructor assigns it.
     */
    public static AgentFeatureCode buildForSelection(String code, String desc, boolean dependsFromO, Set<String> possibles) {
        AgentFeatureCode qc = new AgentFeatureCode();
        qc.code = AgentQueue.gwtLcId(code);
        qc.description = desc;
        qc.dependsFromParent = dependsFromO;
        qc.possibleOnQueues = AgentQueue.gwtLcSet(possibles);
        return qc;
    }

    /**
     * The code is stored exactly as given, with no AgentQueue normalisation. The allowed-queue set
     * is empty, so isPossibleOnQ returns true for any queue.
     */
    public static AgentFeatureCode buildForDisplay(String code, String description, String freeText) {
        AgentFeatureCode qc = new AgentFeatureCode();
        qc.code = code;
        qc.description = description;
        qc.dependsFromParent = false;
        qc.possibleOnQueues = new HashSet<String>();
        qc.freeText = freeText;
        return qc;
    }

    /**
     * Compare two feature codes by description
     *
     * @return A Comparator
     */
    public static Comparator<AgentFeatureCode> compareByDescription() {
        // Orders by String.compareTo on description, which is case-sensitive; a null description
        // in either element throws NullPointerException.
        return new Comparator<AgentFeatureCode>() {
            @Override
            public int compare(AgentFeatureCode o1, AgentFeatureCode o2) {
                return o1.description.compareTo(o2.description);
            }
        };
    }

    /**
     * Needs possibleOnQueues to be non-null, as buildForDisplay ensures. The match is exact, so
     * queueName must be in the same form gwtLcSet produced: with an allowed set {"q1"}, "q1"
     * returns true and "q2" returns false.
     */
    public boolean isPossibleOnQ(String queueName) {
        // HACK: if there are no allowed queues,
        // then any queue is allowed
        if (possibleOnQueues.isEmpty()) {
            return true;
        }
        return possibleOnQueues.contains(queueName);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AgentFeatureCode{");
        sb.append("code='").append(code).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", freeText='").append(freeText).append('\'');
        sb.append(", dependsFromParent=").append(dependsFromParent);
        sb.append(", possibleOnQueues=").append(possibleOnQueues);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AgentFeatureCode that = (AgentFeatureCode) o;

        // Checks the boolean first, then each reference with a null-safe comparison.
        if (dependsFromParent != that.dependsFromParent) return false;
        if (code != null ? !code.equals(that.code) : that.code != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (freeText != null ? !freeText.equals(that.freeText) : that.freeText != null) return false;
        return possibleOnQueues != null ? possibleOnQueues.equals(that.possibleOnQueues) : that.possibleOnQueues == null;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields as equals, so equal codes always share a hash.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (freeText != null ? freeText.hashCode() : 0);
        result = 31 * result + (dependsFromParent ? 1 : 0);
        result = 31 * result + (possibleOnQueues != null ? possibleOnQueues.hashCode() : 0);
        return result;
    }
}
