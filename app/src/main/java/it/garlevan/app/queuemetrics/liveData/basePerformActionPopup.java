package it.garlevan.app.queuemetrics.liveData;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;

import it.garlevan.tpf.U;

/**
 * What the agent's action popups share: the agent's level on a queue.
 */
public class basePerformActionPopup {

    /**
     * The agent's level on a queue from the queue's agent lists ("|"-separated, as in
     * code_possibili): MAIN for a member, WRAP for a first spill-off agent, SPILL for a second one,
     * UNKNOWN otherwise. Names are matched ignoring case.
     */
    public static AgentQueue.QueuePenalty queuePenaltyFor(String agent, String members, String spill1, String spill2) {
        if (listed(agent, members)) {
            return AgentQueue.QueuePenalty.MAIN;
        }
        if (listed(agent, spill1)) {
            return AgentQueue.QueuePenalty.WRAP;
        }
        if (listed(agent, spill2)) {
            return AgentQueue.QueuePenalty.SPILL;
        }
        return AgentQueue.QueuePenalty.UNKNOWN;
    }

    private static boolean listed(String agent, String list) {
        for (String a : U.split(list == null ? "" : list, "|")) {
            if (a.trim().equalsIgnoreCase(agent)) {
                return true;
            }
        }
        return false;
    }
}
