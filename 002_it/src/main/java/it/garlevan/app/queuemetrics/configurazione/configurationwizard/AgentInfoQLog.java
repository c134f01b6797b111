/*
 * Builds the agent list from the agents that QueueLogAutoConf loads using the given parameter. It
 * creates one AgentInfo per agent with server QueueLog and returns the count; props is not needed
 * here.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.Iterator;
import java.util.TreeSet;

// Agent information from queue log
public class AgentInfoQLog extends AgentsInfoBase {
    // =============================================================================

    @Override
    public int ReadInfo(String params) throws TechException {

        QueueLogAutoConf cfg = new QueueLogAutoConf();
        cfg.loadData(params);

        // The TreeSet yields agents in its sort order. Each name is used unchanged as both code
        // and full name, with no 'Agent/' stripping, and a null set gives an empty array and a
        // count of 0.
        TreeSet ts = cfg.getAgents();
        agents = new AgentInfo[(ts == null ? 0 : ts.size())];

        if (ts != null) {
            String s;
            Iterator itr = ts.iterator();
            int k = 0;
            while (itr.hasNext()) {
                AgentInfo a = new AgentInfo();
                s = (String) itr.next();
                a.setCode(s);
                a.setFullName(s);
                a.setServer("QueueLog");
                agents[k] = a;
                k++;
            }
        }

        return agents.length;
    }

}
