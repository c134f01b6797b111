package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fixed aliases: rows whose agent is a known alias channel (e.g. "sip/129") get the agent it
 * belongs to (e.g. "agent/campaign1-129"). Names compare lowercase, as the rows are read.
 */
public class AliasTracker implements AgentRowRewriter {

    /** Alias channel to agent. */
    private final Map<String, String> friendlyNames = new HashMap<String, String>();

    /**
     * Rows of the channel will carry the friendly name as agent. A channel given twice keeps
     * the last name.
     */
    public void addFriendlyName(String channel, String friendlyName) {
        String ch = channel.trim().toLowerCase();
        String fn = friendlyName.trim().toLowerCase();
        if (ch.length() > 0 && fn.length() > 0) {
            friendlyNames.put(ch, Interner.intern(fn));
        }
    }

    @Override
    public RigaLog rewriteThisRow(RigaLog row) {
        String friendly = friendlyNames.get(row.getAgent());
        if (friendly == null || friendly.equals(row.getAgent())) {
            return row;
        }
        return row.rewriteAgentAlreadyInterned(friendly);
    }

    @Override
    public List<String> getChannelsForAlias(String agent) {
        List<String> l = new ArrayList<String>();
        for (Map.Entry<String, String> e : friendlyNames.entrySet()) {
            if (e.getValue().equalsIgnoreCase(agent)) {
                l.add(e.getKey());
            }
        }
        return l;
    }
}
