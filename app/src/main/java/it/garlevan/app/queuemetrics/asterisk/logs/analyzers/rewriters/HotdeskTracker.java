package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.AnalizzaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hotdesking: an agent sits at a phone for a while, and what the phone's channel does is the
 * agent's.
 * <p>A HOTDESK row (agent = the agent, par1 = the channel) seats the agent at the channel: the
 * agent leaves the channel he had, and whoever sat at that channel leaves it. A HOTDESK row with
 * no channel ("" or "none") only makes the agent leave his desk. HOTDESK rows go no further.
 * Any later row whose agent is a seated channel gets the agent instead, the channel being kept
 * as the row's "hotdesking at" extension.</p>
 */
public class HotdeskTracker implements AgentRowRewriter {

    /** Channel to the agent seated there. */
    private final Map<String, String> agentAtChannel = new HashMap<String, String>();

    @Override
    public RigaLog rewriteThisRow(RigaLog row) {
        if (row.getVerb().equals(AnalizzaLog.VERB_HOTDESK)) {
            String agent = row.getAgent();
            String channel = row.getPar1();
            agentAtChannel.values().removeIf(a -> a.equals(agent));
            if (channel.length() > 0 && !channel.equals("none")) {
                agentAtChannel.put(channel, agent);
            }
            return null;
        }

        String agent = agentAtChannel.get(row.getAgent());
        if (agent == null) {
            return row;
        }
        return row.hotdeskAgent(agent);
    }

    @Override
    public List<String> getChannelsForAlias(String agent) {
        List<String> l = new ArrayList<String>();
        for (Map.Entry<String, String> e : agentAtChannel.entrySet()) {
            if (e.getValue().equals(agent)) {
                l.add(e.getKey());
            }
        }
        return l;
    }
}
