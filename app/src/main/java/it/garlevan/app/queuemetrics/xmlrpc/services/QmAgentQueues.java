package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.xmlrpc.getInfo.QueuesForAgent;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * QM.getQueuesForAgent: the queues an agent works on (QueuesForAgent), with no logon. Block
 * QueuesForAgent: Agent, Queue (its composition, atomic queues joined by the separator given, "|"
 * when empty), Name, Level (0 member, 1 and 2 spill-off); with inSkipCRAgents "1" or "true" the
 * queues where the agent is only spill-off are left out.
 */
public class QmAgentQueues extends AnyService {

    public HashMap getQueuesForAgent(String inUsername, String inQueueSeparator, String inSkipCRAgents) {
        return answer(a -> {
            getContext().putS(QueuesForAgent.ATTR_AGENT_NAME, inUsername);
            new QueuesForAgent().doRun(request, servletContext, conn);
            LTable lt = getContext().getLt(QueuesForAgent.BLK_RESPONSE);
            boolean skip = inSkipCRAgents.equals("1") || inSkipCRAgents.equalsIgnoreCase("true");
            String sep = inQueueSeparator.isEmpty() ? "|" : inQueueSeparator;
            List<List<String>> r = rows(new String[]{"Agent", "Queue", "Name", "Level"});
            for (int i = 0; i < lt.numRows(); i++) {
                if (!skip || lt.getI(i, 3) == 0) {
                    r.add(new ArrayList<>(List.of(lt.getS(i, 0), String.join(sep, U.split(lt.getS(i, 1), "|")),
                            lt.getS(i, 2), lt.getS(i, 3))));
                }
            }
            a.put("QueuesForAgent", r);
        });
    }
}
