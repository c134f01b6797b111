package it.garlevan.app.queuemetrics.liveData.actions;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates between the PQueue objects contained in Action objects and the
 * AgentQueue objects used by the GWT transport.
 */
public class PQueueTranslator {

    public static PQueue.QueuePenalty to(String pPen) {
        // the input is a letter, as defined in the enum
        // so we map it here
        if (pPen.compareToIgnoreCase("U") == 0) {
            return PQueue.QueuePenalty.UNKNOWN;
        } else if (pPen.compareToIgnoreCase("M") == 0) {
            return PQueue.QueuePenalty.MAIN;
        } else if (pPen.compareToIgnoreCase("W") == 0) {
            return PQueue.QueuePenalty.WRAP;
        } else if (pPen.compareToIgnoreCase("S") == 0) {
            return PQueue.QueuePenalty.SPILL;
        }
        return PQueue.QueuePenalty.UNKNOWN;
    }

    public static PQueue.QueuePenalty to(AgentQueue.QueuePenalty pPen) {
        switch (pPen) {
            case UNKNOWN:
                return PQueue.QueuePenalty.UNKNOWN;
            case MAIN:
                return PQueue.QueuePenalty.MAIN;
            case WRAP:
                return PQueue.QueuePenalty.WRAP;
            case SPILL:
                return PQueue.QueuePenalty.SPILL;
        }
        return PQueue.QueuePenalty.UNKNOWN;
    }

    public static PQueue to(AgentQueue pQue) {
        return new PQueue(pQue.id, to(pQue.level));
    }

    public static List<PQueue> to(List<AgentQueue> agentQueue) {
        List<PQueue> ris = new ArrayList<PQueue>(agentQueue.size());
        for (AgentQueue q : agentQueue) {
            ris.add(to(q));
        }
        return ris;
    }
}
