/*
 * Builds a PBX configuration from Asterisk manager interfaces. setup parses the source into
 * manager and server pairs, then read connects to each manager in turn. It collects agents from
 * the Agents action, and queues with their members from QueueStatus, into one tenant "". A server
 * that fails is logged and skipped, so the others still contribute. setup must run before read,
 * and a second setup appends to the same server list.
 */
package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the agents (action Agents: Agent/&lt;Agent&gt;, Name) and the queues with their members
 * (action QueueStatus: QueueParams, QueueMember Name - the agent, else Location -, Penalty, Membership) from the Asterisk
 * manager interface of one PBX ("amis:&lt;manager&gt;,Single", as callfile.dir) or of the servers
 * of a cluster ("amic:&lt;manager&gt;,&lt;server&gt;,&lt;manager&gt;,&lt;server&gt;..."; each server
 * is a PBX of the configuration too). A manager is "tcp:login:password@host:port". The servers'
 * agents and queues go together into the one tenant.
 */
public class AmiReader implements CfgReader {

    private static final Logger logger = LoggerFactory.getLogger(AmiReader.class);

    private final List<String[]> servers = new ArrayList<>();
    /**
     * Set from the "amic:" prefix; only then is each server that was read also added as a PBX.
     */
    private boolean cluster = false;

    public void setup(String source, LProperties props) {
        String s = source == null ? "" : source.trim();
        cluster = s.startsWith("amic:");
        if (s.startsWith("amis:") || s.startsWith("amic:")) {
            s = s.substring(5);
        }
        List<String> f = U.split(s, ",");
        // Fields go in pairs, manager then server: "amic:tcp:a:b@h1:5038,s1,tcp:c:d@h2:5038" gives
        // [manager1, "s1"] and [manager2, ""]. A missing server becomes "", and a pair with an
        // empty manager is dropped.
        for (int i = 0; i < f.size(); i += 2) {
            if (!f.get(i).trim().isEmpty()) {
                servers.add(new String[]{f.get(i).trim(), i + 1 < f.size() ? f.get(i + 1).trim() : ""});
            }
        }
    }

    @Override
    public SConfiguration read() {
        SConfiguration cfg = CfgReader.fromPbx();
        STenant t = STenant.builder("");
        for (String[] srv : servers) {
            try {
                readServer(srv[0], t);
                if (cluster) {
                    // Only reached when readServer succeeded, so an unreadable server adds no PBX.
                    cfg.addPbx(DbReader.pbx(srv[1], srv[0]));
                }
            } catch (TechException e) {
                logger.warn("PBX {} not read: {}", srv[1], e.getMessage());
            }
        }
        // An empty tenant is left out, so a source with nothing read gives a configuration with no
        // tenant.
        if (!t.getAgents().isEmpty() || !t.getQueues().isEmpty()) {
            cfg.addTenant(t);
        }
        return cfg;
    }

    private void readServer(String manager, STenant t) throws TechException {
        AstManager m = new AstManager();
        // Connecting happens before the try, so disconnect runs only for a connection that was
        // made.
        m.connectFromUri(manager);
        try {
            m.sendCommand(MgrAction.Agents());
            LTitledTable ag = m.getBlock("Agents");
            for (int r = 0; r < ag.numRows(); r++) {
                SAgent a = CfgReader.agent("Agent/" + cell(ag, r, "Agent"), cell(ag, r, "Name"));
                // An agent equal to one already in the tenant, such as one seen on two cluster
                // servers, is kept once.
                if (!t.getAgents().contains(a)) {
                    t.addAgent(a);
                }
            }
            m.sendCommand(MgrAction.QueueStatus());
            LTitledTable qp = m.getBlock("QueueParams");
            LTitledTable qm = m.getBlock("QueueMember");
            for (int r = 0; r < qp.numRows(); r++) {
                String name = cell(qp, r, "Queue");
                SQueue q = CfgReader.queue(name);
                for (int i = 0; i < qm.numRows(); i++) {
                    // A member without a Name falls back to its Location; one with neither is
                    // skipped.
                    String loc = cell(qm, i, "Name").isEmpty() ? cell(qm, i, "Location") : cell(qm, i, "Name");
                    if (cell(qm, i, "Queue").equals(name) && !loc.isEmpty()) {
                        // Membership counts as dynamic only when the field reads "dynamic" in any
                        // case; member() clamps a negative penalty to 0.
                        q.addAgentOnQueue(CfgReader.member(loc, U.cint(cell(qm, i, "Penalty")),
                                cell(qm, i, "Membership").equalsIgnoreCase("dynamic")));
                    }
                }
                // A queue equal to one already in the tenant is not added again, so this server's
                // members for it are not merged in.
                if (!t.getQueues().contains(q)) {
                    t.addQueue(q);
                }
            }
        } finally {
            m.disconnect();
        }
    }

    /** A field of an event, "" when the events have no such field. */
    private static String cell(LTitledTable t, int row, String field) {
        try {
            return t.getS(row, field);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
