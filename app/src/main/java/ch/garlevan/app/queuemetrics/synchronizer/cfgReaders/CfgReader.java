package ch.garlevan.app.queuemetrics.synchronizer.cfgReaders;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.app.queuemetrics.asterisk.logs.QueueLogAutoConf;

/**
 * A source of the PBX configuration for the synchronizer. Each reader is set up with its own
 * setup(...) (see CfgReaderFactory), then read.
 */
public interface CfgReader {

    /**
     * The configuration the source holds: agents and queues in one tenant "" (as the database's,
     * see DbReader). A source that can't be read gives an empty configuration (the reason is
     * logged); a file named that can't be read is an IllegalArgumentException (LocalFileReader,
     * QlogReader).
     */
    SConfiguration read();

    /**
     * The requestor of a configuration read from the PBX (files, AMI, queue_log), which doesn't know
     * an agent's aliases and auto answer nor a queue's direction: an update keeps them as the
     * database holds them (SyncComparator).
     */
    String PBX = "pbx";

    /** An empty configuration read from the PBX. */
    static SConfiguration fromPbx() {
        SConfiguration cfg = SConfiguration.builder();
        cfg.setRequestor(PBX);
        return cfg;
    }

    /**
     * An agent as the PBX's sources give it: its code and its name (the code when it has none, which
     * an update leaves as the database holds it: SyncComparator). The
     * fields they don't know are null, so the comparison skips them and an update keeps them.
     */
    static SAgent agent(String code, String name) {
        SAgent a = new SAgent();
        a.setAgent_id(code);
        a.setAgent_name(name == null || name.isEmpty() ? code : name);
        a.setAgent_extension(null);
        a.setAgent_vnc(null);
        a.setAgent_im(null);
        a.setAgent_sip_user(null);
        a.setAgent_sip_pass(null);
        a.setAgent_sip_realm(null);
        a.setAgent_sip_uri(null);
        a.setExternal_reference(null);
        return a;
    }

    /** A queue of the PBX: its name is its composition, inbound (both kept on update, as the agent's). */
    static SQueue queue(String name) {
        SQueue q = new SQueue();
        q.setQueue_name(name);
        q.setQueue_composition(name);
        q.setQueue_inbound(true);
        return q;
    }

    /** A member of a queue: its penalty gives the member list (main, wrap, spill). */
    static SAgentOnQueue member(String agentId, int penalty, boolean dynamic) {
        SAgentOnQueue m = new SAgentOnQueue();
        m.setAgent_id(agentId);
        m.setAgent_penalty(Math.max(0, penalty));
        m.setType(DbReader.MEMBER_TYPES[DbReader.listOfPenalty(Math.max(0, penalty))]);
        m.setAgent_dynamic(dynamic);
        return m;
    }

    /** The agents, queues and members that a queue_log names (no tenant when it names none). */
    static SConfiguration fromQueueLog(QueueLogAutoConf ql) {
        SConfiguration cfg = fromPbx();
        if (ql.getAgents().isEmpty() && ql.getQueues().isEmpty()) {
            return cfg;
        }
        STenant t = STenant.builder("");
        cfg.addTenant(t);
        for (String a : ql.getAgents()) {
            t.addAgent(agent(a, a));
        }
        for (String qn : ql.getQueues()) {
            SQueue q = queue(qn);
            for (String a : ql.getMembers(qn)) {
                q.addAgentOnQueue(member(a, 0, false));
            }
            t.addQueue(q);
        }
        return cfg;
    }
}
