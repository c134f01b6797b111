package it.garlevan.app.queuemetrics.caricamento.filters;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The personal filter of a search (outcomes, agent group), built "on the fly" to list its
 * conditions under the other details of a report header.
 */
public class CallFilter {

    private final Set<String> outcomes = new LinkedHashSet<>();
    private String groupName = null;

    /**
     * Keeps the calls with one of the outcomes (status codes separated by "|"; blanks skipped).
     */
    public void setupFiltroOutcomes(String outcomeCodes) {
        outcomes.clear();
        for (String o : U.split(outcomeCodes == null ? "" : outcomeCodes, "|")) {
            if (!o.trim().isEmpty()) {
                outcomes.add(o.trim());
            }
        }
    }

    /**
     * Keeps the calls of the agents (of those given, DATI_agenti layout) of a group. The group is
     * named from the groups given (0 id, 1 name); an unknown id is shown as "#id".
     */
    public void setupAgentGroupFilter(LTable ltAgents, LTable ltGroups, int groupId) {
        int g = ltGroups == null ? -1 : ltGroups.find(0, Integer.toString(groupId));
        groupName = g < 0 ? "#" + groupId : ltGroups.getS(g, 1);
    }

    /**
     * The conditions set, each a String[] of the label key and the value shown; none when no
     * condition is set.
     */
    public ArrayList getFilterDefinition() {
        ArrayList<String[]> l = new ArrayList<>();
        if (!outcomes.isEmpty()) {
            l.add(new String[]{"hdr_outcomes", String.join(", ", outcomes)});
        }
        if (groupName != null) {
            l.add(new String[]{"qa_agent_groups", groupName});
        }
        return l;
    }
}
