package ch.garlevan.app.queuemetrics.synchronizer.comparator;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SPbxAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReader;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares the configuration the database holds (old) with the one read from a source (new) and
 * gives the actions that bring the database to the new one, as far as the mode allows:
 * <ul>
 * <li>agents (by id) and queues (by name or composition) only in the new one are created, those
 * only in the old one deleted, those in both but different updated;</li>
 * <li>within a queue found in both, members only in the new one are added, members only in the old
 * one removed, members with another penalty changed; the members of a new queue are the children of
 * its creation;</li>
 * <li>PBXs are compared only when the new configuration names some.</li>
 * </ul>
 * A source that doesn't know an item's name gives its code or no name: an update keeps the name the
 * database holds, a creation takes the code. A source read from the PBX (requestor CfgReader.PBX)
 * doesn't know an agent's aliases and auto answer nor a queue's direction: an update keeps them.
 * The protections are the database's: an item protected from delete is never deleted, one
 * protected from update is never updated (nor are the members of such a queue changed), and the
 * new item takes over the old one's protections, so a source can't change them.
 */
public class SyncComparator {

    /** Which kinds of actions a comparison gives; _USR also creates the users of new agents. */
    public enum Mode {
        CREATEONLY(true, false, false, false),
        CREATEONLY_USR(true, false, false, true),
        CR_DEL(true, true, false, false),
        CR_DEL_USR(true, true, false, true),
        CR_UPD(true, false, true, false),
        CR_UPD_USR(true, false, true, true),
        CR_UPD_DEL(true, true, true, false),
        CR_UPD_DEL_USR(true, true, true, true),
        DELETEONLY(false, true, false, false),
        DELETEONLY_USR(false, true, false, true),
        DEL_UPD(false, true, true, false),
        DEL_UPD_USR(false, true, true, true),
        UPDATEONLY(false, false, true, false),
        UPDATEONLY_USR(false, false, true, true),
        NONE(false, false, false, false);

        final boolean create;
        final boolean delete;
        final boolean update;
        final boolean users;

        Mode(boolean create, boolean delete, boolean update, boolean users) {
            this.create = create;
            this.delete = delete;
            this.update = update;
            this.users = users;
        }
    }

    /**
     * @param conn    to see which new agents have a user already (modes _USR)
     * @param oldCfg  what the database holds (DbReader)
     * @param newCfg  what the source holds
     * @throws TechException when a configuration is missing
     */
    public static SActionSet compare(Connection conn, SConfiguration oldCfg, SConfiguration newCfg, Mode mode,
                                     LProperties props) throws TechException {
        if (oldCfg == null || newCfg == null) {
            throw new TechException("Nothing to compare: the " + (oldCfg == null ? "current" : "new")
                    + " configuration is missing");
        }
        if (mode == null) {
            mode = Mode.NONE;
        }
        SActionSet set = new SActionSet();
        boolean pbx = CfgReader.PBX.equals(newCfg.getRequestor());
        compareAgents(conn, agents(oldCfg), agents(newCfg), mode, pbx, set);
        compareQueues(queues(oldCfg), queues(newCfg), mode, pbx, set);
        if (!newCfg.getPbx().isEmpty()) {
            comparePbx(oldCfg.getPbx(), newCfg.getPbx(), mode, set);
        }
        return set;
    }

    private static void compareAgents(Connection conn, List<SAgent> olds, List<SAgent> news, Mode mode, boolean pbx,
                                      SActionSet set) throws TechException {
        for (SAgent n : news) {
            SAgent o = find(olds, n);
            if (o == null) {
                if (mode.create) {
                    if (onlyCode(n.getAgent_name(), "")) {
                        n.setAgent_name(n.getAgent_id());
                    }
                    n.setUserToBeCreated(mode.users && !userExists(conn, n.getAgent_id()));
                    set.add(new SAgentAction(SAction.Type.CREATE, n, null));
                }
            } else {
                n.setProtectedFromDelete(o.isProtectedFromDelete());
                n.setProtectedFromUpdate(o.isProtectedFromUpdate());
                if (onlyCode(n.getAgent_name(), n.getAgent_id())) {
                    n.setAgent_name(o.getAgent_name());
                }
                if (pbx) {
                    n.setAgent_aliases(o.getAgent_aliases());
                    n.setAuto_answer(o.getAuto_answer());
                }
                if (mode.update && !o.isProtectedFromUpdate() && o.isDifferentFrom(n)) {
                    set.add(new SAgentAction(SAction.Type.UPDATE, n, o));
                }
            }
        }
        for (SAgent o : olds) {
            if (mode.delete && !o.isProtectedFromDelete() && find(news, o) == null) {
                set.add(new SAgentAction(SAction.Type.DELETE, o, null));
            }
        }
    }

    private static void compareQueues(List<SQueue> olds, List<SQueue> news, Mode mode, boolean pbx, SActionSet set) {
        List<SAction> memberUpdates = new ArrayList<>();
        for (SQueue n : news) {
            SQueue o = find(olds, n);
            if (o == null) {
                if (mode.create) {
                    if (onlyCode(n.getQueue_name(), "")) {
                        named(n, n.getQueue_composition());
                    }
                    SQueueAction qa = new SQueueAction(SAction.Type.CREATE, n, null);
                    set.add(qa);
                    for (SAgentOnQueue m : n.getKnown_agents()) {
                        set.addChild(qa, new SAgentOnQueueAction(SAction.Type.CREATE, m));
                    }
                }
                continue;
            }
            n.setProtectedFromDelete(o.isProtectedFromDelete());
            n.setProtectedFromUpdate(o.isProtectedFromUpdate());
            if (o.isProtectedFromUpdate()) {
                continue;
            }
            if (onlyCode(n.getQueue_name(), n.getQueue_composition())) {
                named(n, o.getQueue_name());
            }
            if (pbx) {
                n.setQueue_inbound(o.getQueue_inbound());
            }
            if (mode.update && o.isDifferentFrom(n)) {
                set.add(new SQueueAction(SAction.Type.UPDATE, n, o));
            }
            for (SAgentOnQueue m : n.getKnown_agents()) {
                SAgentOnQueue om = findMember(o, m.getAgent_id());
                if (om == null) {
                    if (mode.create) {
                        set.add(new SAgentOnQueueAction(SAction.Type.CREATE, m));
                    }
                } else if (mode.update && om.isDifferentFrom(m)) {
                    memberUpdates.add(new SAgentOnQueueAction(SAction.Type.UPDATE, m));
                }
            }
            for (SAgentOnQueue om : o.getKnown_agents()) {
                if (mode.delete && findMember(n, om.getAgent_id()) == null) {
                    set.add(new SAgentOnQueueAction(SAction.Type.DELETE, om));
                }
            }
        }
        // members change after the queues they belong to
        for (SAction a : memberUpdates) {
            set.add(a);
        }
        for (SQueue o : olds) {
            if (mode.delete && !o.isProtectedFromDelete() && find(news, o) == null) {
                set.add(new SQueueAction(SAction.Type.DELETE, o, null));
            }
        }
    }

    private static void comparePbx(List<SPbx> olds, List<SPbx> news, Mode mode, SActionSet set) {
        for (SPbx n : news) {
            SPbx o = find(olds, n);
            if (o != null) {
                n.setProtectedFromDelete(o.isProtectedFromDelete());
                n.setProtectedFromUpdate(o.isProtectedFromUpdate());
            }
            if (o == null && mode.create) {
                set.add(new SPbxAction(SAction.Type.CREATE, n));
            } else if (o != null && mode.update && !o.isProtectedFromUpdate() && o.isDifferentFrom(n)) {
                set.add(new SPbxAction(SAction.Type.UPDATE, n));
            }
        }
        for (SPbx o : olds) {
            if (mode.delete && !o.isProtectedFromDelete() && find(news, o) == null) {
                set.add(new SPbxAction(SAction.Type.DELETE, o));
            }
        }
    }

    /** No name but the code, as the configuration wizard sees it: none, the code itself, or Agent/ and the name. */
    private static boolean onlyCode(String name, String code) {
        return name == null || name.isEmpty() || name.equalsIgnoreCase(code) || ("Agent/" + name).equalsIgnoreCase(code);
    }

    /** The queue and its members take the name. */
    private static void named(SQueue q, String name) {
        q.setQueue_name(name);
        for (SAgentOnQueue m : q.getKnown_agents()) {
            m.setQueue_name(name);
        }
    }

    private static <T> T find(List<T> l, T what) {
        for (T t : l) {
            if (t.equals(what)) {
                return t;
            }
        }
        return null;
    }

    private static SAgentOnQueue findMember(SQueue q, String agentId) {
        for (SAgentOnQueue m : q.getKnown_agents()) {
            if (m.getAgent_id().equalsIgnoreCase(agentId)) {
                return m;
            }
        }
        return null;
    }

    private static List<SAgent> agents(SConfiguration c) {
        List<SAgent> l = new ArrayList<>();
        for (STenant t : c.getTenants()) {
            l.addAll(t.getAgents());
        }
        return l;
    }

    private static List<SQueue> queues(SConfiguration c) {
        List<SQueue> l = new ArrayList<>();
        for (STenant t : c.getTenants()) {
            l.addAll(t.getQueues());
        }
        return l;
    }

    private static boolean userExists(Connection conn, String login) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM arch_users WHERE login = ?")) {
            ps.setString(1, login);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the users: " + e.getMessage(), e);
        }
    }
}
