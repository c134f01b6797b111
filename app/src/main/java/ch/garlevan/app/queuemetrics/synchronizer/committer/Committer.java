/*
 * Applies a compared set of actions to the database: commit walks the delete, update and create
 * lists in that order and hands each action to run. run dispatches by action class to agent,
 * queue, member or pbx, then recurses into the children. The handlers find rows through row and
 * queueRow, enforce protections with checkRow, and write through SqlHelper, plain SQL deletes or
 * PropsCache properties. A TechException or RuntimeException from any handler becomes one entry of
 * the error map, and the walk goes on. setup must be called first, and the PBX list loaded into
 * servers stays on the instance across commit calls.
 */
package ch.garlevan.app.queuemetrics.synchronizer.committer;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SPbxAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries out the enabled actions of a set on the database: deletions first, then updates, then
 * creations; an action's children after it, and not at all when it fails. Agents go to
 * agenti_noti (and, when asked, their users to arch_users), queues to code_possibili, members to
 * the member lists of their queue (by penalty: agenti_membri, agenti_spilloff_1,
 * agenti_spilloff_2), PBXs to the properties cluster.servers and cluster.&lt;id&gt;.manager.
 * <p>
 * The database's protections hold whatever the set says: a row protected from delete is not
 * deleted, one protected from update is not changed (nor are the members of such a queue).
 * Each action that is refused or fails is reported, and the others go on.
 */
public class Committer {

    private static final Logger logger = LoggerFactory.getLogger(Committer.class);

    private Connection conn;
    private LUser user;
    private LProperties props;
    /**
     * Null until the first PBX action, then the working copy of cluster.servers that each later
     * PBX action edits and writes back, without rereading the property.
     */
    private List<String> servers = null;

    /**
     * @param configurationFile the settings file of the app; PBX changes are written, as the app
     *                          reads its settings, as properties in the database
     */
    public void setup(Connection conn, LContext ctx, LUser user, LDecoder dec, LProperties props,
                      String configurationFile, ServletContext context) {
        this.conn = conn;
        // A null user or null properties become empty ones, so the handlers need no null checks.
        this.user = user == null ? new LUser() : user;
        this.props = props == null ? new LProperties() : props;
    }

    /**
     * @return what went wrong, by action ("#id description"); empty when all went through
     */
    public Map<String, String> commit(SActionSet set) {
        // Insertion order keeps the errors in the order the actions ran.
        Map<String, String> errors = new LinkedHashMap<>();
        if (set == null) {
            errors.put("actionSet", "No actions to commit");
            return errors;
        }
        // Keyed by identity rather than equals, so the same action object runs once even when it
        // is reached both as a child and in a list.
        Set<SAction> done = Collections.newSetFromMap(new IdentityHashMap<>());
        for (List<SAction> l : List.of(set.getDeleteInstructions(), set.getUpdateInstructions(), set.getCreateInstructions())) {
            for (SAction a : new ArrayList<>(l)) {
                run(a, done, errors);
            }
        }
        // servers is set only inside pbx(), so the properties cache is reset only when a PBX
        // action ran on this instance.
        if (servers != null) {
            PropsCache.getInstance().reset();
        }
        return errors;
    }

    private void run(SAction a, Set<SAction> done, Map<String, String> errors) {
        // A disabled action returns here, so its children are not reached along this path. An
        // action already in done, whether run, failed or skipped, is not run again.
        if (!a.isEnabled() || !done.add(a)) {
            return;
        }
        try {
            if (a instanceof SAgentAction) {
                agent((SAgentAction) a);
            } else if (a instanceof SQueueAction) {
                queue((SQueueAction) a);
            } else if (a instanceof SAgentOnQueueAction) {
                member((SAgentOnQueueAction) a);
            } else if (a instanceof SPbxAction) {
                pbx((SPbxAction) a);
            }
        } catch (TechException | RuntimeException e) {
            logger.warn("Action {} not done: {}", a, e.getMessage());
            errors.put(a.toString(), String.valueOf(e.getMessage()));
            skip(a, done);
            return;
        }
        // Children run only after their parent succeeded; for example, the members of a new queue
        // are written after the queue row exists.
        for (SAction c : a.getChildren()) {
            run(c, done, errors);
        }
    }

    /**
     * Marks each descendant done, recursively, without running it.
     */
    private static void skip(SAction a, Set<SAction> done) {
        for (SAction c : a.getChildren()) {
            done.add(c);
            skip(c, done);
        }
    }

    // ------------------------------------------------------------------ agents

    private void agent(SAgentAction a) throws TechException {
        SAgent ag = a.agent;
        // When an update carries the previous agent, the lookup uses the old code so that a
        // changed code still finds its row; row[1] and row[2] are the update and delete
        // protections.
        String code = a.previous != null ? a.previous.getAgent_id() : ag.getAgent_id();
        int[] row = row("SELECT id_agente, protected_from_update, protected_from_delete FROM agenti_noti WHERE nome_agente = ?", code);
        switch (a.getType()) {
            case CREATE:
                if (row != null) {
                    throw new TechException("Agent " + code + " exists already");
                }
                agentFields(new SqlHelper().setTable("agenti_noti").addKey("id_agente", 0).addField("nome_agente", ag.getAgent_id()), ag)
                        .withSysFields(user).commit(conn);
                // The user is created after the agent row is written, so a missing user class
                // reports an error while the agent stays saved.
                if (ag.isUserToBeCreated()) {
                    createUser(ag);
                }
                break;
            case UPDATE:
                checkRow(row, "Agent " + code, 1);
                agentFields(new SqlHelper().setTable("agenti_noti").addKey("id_agente", row[0]), ag).withSysFields(user).commit(conn);
                if (ag.isUserToBeCreated()) {
                    createUser(ag);
                }
                break;
            // Any type other than create or update is handled as a delete, and index 2 checks
            // protected_from_delete.
            default:
                checkRow(row, "Agent " + code, 2);
                exec("DELETE FROM agenti_noti WHERE id_agente = ?", row[0]);
        }
    }

    /**
     * The fields of the agent but its code, which an update keeps as the database writes it; a
     * field the source left null is kept as it is too.
     */
    private static SqlHelper agentFields(SqlHelper h, SAgent a) {
        String[][] f = {{"descr_agente", a.getAgent_name()}, {"current_terminal", a.getAgent_extension()},
                {"vnc_url", a.getAgent_vnc()}, {"xmpp_address", a.getAgent_im()}, {"sip_login", a.getAgent_sip_user()},
                {"sip_pwd", a.getAgent_sip_pass()}, {"sip_realm", a.getAgent_sip_realm()}, {"sip_uri", a.getAgent_sip_uri()}};
        for (String[] kv : f) {
            // A null value is not written, so the column keeps its value, while an empty string is
            // written and clears it.
            if (kv[1] != null) {
                h.addField(kv[0], kv[1]);
            }
        }
        // Aliases are always written, joined with '|' (for example {"A1","A2"} becomes "A1|A2"),
        // and auto_answer is stored as 1 or 0.
        return h.addField("aliases", String.join("|", a.getAgent_aliases()))
                .addField("auto_answer", a.getAuto_answer() ? 1 : 0);
    }

    /**
     * The agent's user: login the agent's code, its password (else synchronizer.default_password,
     * else the code), its class (else AGENTS).
     */
    private void createUser(SAgent a) throws TechException {
        // The filler columns 0, 0 give row() its three-column shape, and an existing login means
        // the user is left untouched.
        if (row("SELECT user_id, 0, 0 FROM arch_users WHERE login = ?", a.getAgent_id()) != null) {
            return;
        }
        String cls = a.getUser_class().isEmpty() ? "AGENTS" : a.getUser_class();
        int[] c = row("SELECT id_classe, 0, 0 FROM arch_classes WHERE nome_classe = ?", cls);
        if (c == null) {
            throw new TechException("Agent " + a.getAgent_id() + " saved, its user not: no class " + cls);
        }
        // Password chain example: with no user password and no synchronizer.default_password, the
        // password becomes the agent code.
        String pwd = a.getUser_password().isEmpty() ? props.getS("synchronizer.default_password", "") : a.getUser_password();
        int id = new SqlHelper().setTable("arch_users").addKey("user_id", 0)
                .addField("login", a.getAgent_id())
                .addField("real_name", a.getAgent_name())
                .addField("abilitato", 1)
                .addField("classe", c[0])
                .withSysFields(user).commit(conn);
        // The password is set in a second update, using the SET fragment LogOn builds, on the row
        // whose id commit returned.
        String set = new LogOn(conn, props).updateClause(pwd.isEmpty() ? a.getAgent_id() : pwd).updateValsSql();
        exec("UPDATE arch_users SET " + set + " WHERE user_id = ?", id);
    }

    // ------------------------------------------------------------------ queues and members

    private void queue(SQueueAction a) throws TechException {
        SQueue q = a.queue;
        // The previous queue, when present, is the lookup key, so a renamed queue still finds its
        // old row.
        SQueue key = a.previous != null ? a.previous : q;
        int[] row = queueRow(key);
        switch (a.getType()) {
            case CREATE:
                if (row != null) {
                    throw new TechException("Queue " + q.getQueue_name() + " exists already");
                }
                queueFields(new SqlHelper().setTable("code_possibili").addKey("id_coda", 0), q).withSysFields(user).commit(conn);
                break;
            case UPDATE:
                checkRow(row, "Queue " + key.getQueue_name(), 1);
                queueFields(new SqlHelper().setTable("code_possibili").addKey("id_coda", row[0]), q).withSysFields(user).commit(conn);
                break;
            default:
                checkRow(row, "Queue " + key.getQueue_name(), 2);
                exec("DELETE FROM code_possibili WHERE id_coda = ?", row[0]);
        }
    }

    /**
     * The direction is stored as the text inbound or outbound.
     */
    private static SqlHelper queueFields(SqlHelper h, SQueue q) {
        return h.addField("nome_coda", q.getQueue_name())
                .addField("composizione_coda", q.getQueue_composition())
                .addField("q_direction", q.getQueue_inbound() ? "inbound" : "outbound");
    }

    private int[] queueRow(SQueue q) throws TechException {
        String sql = "SELECT id_coda, protected_from_update, protected_from_delete FROM code_possibili WHERE ";
        // Composition is tried before name, so a queue renamed at the source but with an unchanged
        // composition still matches its row.
        int[] r = row(sql + "composizione_coda = ?", q.getQueue_composition());
        return r != null ? r : row(sql + "nome_coda = ?", q.getQueue_name());
    }

    private void member(SAgentOnQueueAction a) throws TechException {
        SAgentOnQueue m = a.agentOnQueue;
        SQueue key = new SQueue();
        key.setQueue_composition(m.getQueue_composition());
        key.setQueue_name(m.getQueue_name());
        int[] row = queueRow(key);
        // Members change only in a queue that exists and is not protected from update (index 1).
        checkRow(row, "Queue " + m.getQueue_composition(), 1);
        List<List<String>> lists = new ArrayList<>();
        try (PreparedStatement ps = conn.prepareStatement("SELECT " + String.join(", ", DbReader.MEMBER_LISTS)
                + " FROM code_possibili WHERE id_coda = ?")) {
            ps.setInt(1, row[0]);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                for (int i = 1; i <= DbReader.MEMBER_LISTS.length; i++) {
                    List<String> l = new ArrayList<>();
                    // Each list drops blanks and this agent, compared case-insensitively, so the
                    // agent ends up in at most one list after the write.
                    for (String s : U.split(rs.getString(i), "|")) {
                        if (!s.trim().isEmpty() && !s.trim().equalsIgnoreCase(m.getAgent_id())) {
                            l.add(s.trim());
                        }
                    }
                    lists.add(l);
                }
            }
        } catch (SQLException e) {
            throw new TechException("Cannot read the members of queue " + m.getQueue_name() + ": " + e.getMessage(), e);
        }
        // Create and update re-add the agent to the list its penalty selects, and a delete leaves
        // it removed. Example: agenti_membri "A1|A2" with A2 moved to the wrap list gives
        // agenti_membri "A1" and A2 appended to agenti_spilloff_1.
        if (a.getType() != SAction.Type.DELETE) {
            lists.get(DbReader.listOfPenalty(m.getAgent_penalty())).add(m.getAgent_id());
        }
        // All three lists are written back in one commit, so moving an agent between lists is a
        // single write.
        SqlHelper h = new SqlHelper().setTable("code_possibili").addKey("id_coda", row[0]);
        for (int i = 0; i < DbReader.MEMBER_LISTS.length; i++) {
            h.addField(DbReader.MEMBER_LISTS[i], String.join("|", lists.get(i)));
        }
        h.withSysFields(user).commit(conn);
    }

    // ------------------------------------------------------------------ PBXs

    private void pbx(SPbxAction a) throws TechException {
        SPbx p = a.pbx;
        // Loaded once from cluster.servers, with entries trimmed and blanks dropped.
        if (servers == null) {
            servers = new ArrayList<>();
            for (String s : U.split(props.getS("cluster.servers", ""), "|")) {
                if (!s.trim().isEmpty()) {
                    servers.add(s.trim());
                }
            }
        }
        String manager = "cluster." + p.getPbx_id() + ".manager";
        String comment = "Synchronizer: " + a.getDescription();
        // A delete rewrites the server list and the '#'-prefixed manager key, then stops without
        // writing the manager address.
        if (a.getType() == SAction.Type.DELETE) {
            servers.remove(p.getPbx_id());
            PropsCache.commitProperty(conn, "cluster.servers", String.join("|", servers), comment, user);
            PropsCache.commitProperty(conn, "#" + manager, "", comment, user);
            return;
        }
        // A create appends the id only when it is missing, so a listed PBX is not duplicated; an
        // update leaves the list alone and only rewrites the manager address.
        if (a.getType() == SAction.Type.CREATE && !servers.contains(p.getPbx_id())) {
            servers.add(p.getPbx_id());
            PropsCache.commitProperty(conn, "cluster.servers", String.join("|", servers), comment, user);
        }
        // The address has the form tcp:user:password@host:port, the same form DbReader.pbx parses
        // back.
        PropsCache.commitProperty(conn, manager, "tcp:" + p.getAmi_user() + ":" + p.getAmi_pass() + "@"
                + p.getAmi_host() + ":" + p.getAmi_port(), comment, user);
    }

    // ------------------------------------------------------------------ SQL

    /** The id and the protections (update, delete) of the first row found, null if none. */
    private int[] row(String sql, String value) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row counts; the three columns must be integers in the
                // order id, update protection, delete protection.
                return rs.next() ? new int[]{rs.getInt(1), rs.getInt(2), rs.getInt(3)} : null;
            }
        } catch (SQLException e) {
            // Wrapped as TechException so that run records it as this action's error.
            throw new TechException(e.getMessage(), e);
        }
    }

    /** The row must be there and not protected (1: from update, 2: from delete). */
    private static void checkRow(int[] row, String what, int protection) throws TechException {
        if (row == null) {
            throw new TechException(what + " not found");
        }
        // protection is the column index as row() reads it (1 protected_from_update, 2
        // protected_from_delete), and a value of 1 means protected.
        if (row[protection] == 1) {
            throw new TechException(what + " is protected from " + (protection == 1 ? "update" : "delete"));
        }
    }

    private void exec(String sql, int id) throws TechException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            // Wrapped as TechException so that run records the failure against the action.
            throw new TechException(e.getMessage(), e);
        }
    }
}
