package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.xmlrpc.getInfo.PauseCodesForAgent;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * QM.getPauseCodesForAgent: the pause codes the agent's own user may use (PauseCodesForAgent), with
 * no logon. Block PauseCodesForAgent: Agent, Code, Description, Type (B/NB billable, P/NP
 * payable). The separator and spill-off flag of QM.getQueuesForAgent play no part here.
 */
public class QmAgentPCodes extends AnyService {

    public HashMap getPauseCodesForAgent(String inUsername, String inQueueSeparator, String inSkipCRAgents) {
        return answer(a -> {
            getContext().putS(PauseCodesForAgent.ATTR_AGENT_NAME, inUsername);
            new PauseCodesForAgent().doRun(request, servletContext, conn);
            LTable lt = getContext().getLt(PauseCodesForAgent.BLK_RESPONSE);
            List<List<String>> r = rows(new String[]{"Agent", "Code", "Description", "Type"});
            for (int i = 0; i < lt.numRows(); i++) {
                r.add(new ArrayList<>(List.of(lt.getS(i, 0), lt.getS(i, 1), lt.getS(i, 2), lt.getS(i, 3))));
            }
            a.put("PauseCodesForAgent", r);
        });
    }
}
