package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.user.LogOn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The configuration wizard's last step carried out on the user's confirmation: what
 * ConfWizardLastStep proposed (kept in the context) goes through the synchronizer's committer.
 * An agent to add is created with its user when it has none (login the agent's code, the
 * source's password or else the code without its "Agent/", class AGENTS); an agent to update gets the name the source
 * gives it (when it gives more than the code) and its user when it has none; a queue to add is
 * created with its members, a queue to update gets the members it lacks, each in the member list
 * of its penalty. A user that exists gets the source's name and, when the source sets one, its
 * password, if nobody changed it since the proposal.
 * <p>
 * Request attributes for the page: CONFWIZ_result "OK" or "ERRORS", CONFWIZ_errors (LTable: 0
 * what, 1 why). The proposal is dropped from the context; the next processor proposes again from
 * the sources.
 */
public class ConfWizardConfirm implements TpfProcessorInterface {

    static final String AGENTS = "CONFWIZ_agentList";
    static final String QUEUES = "CONFWIZ_queueList";

    @Override
    @SuppressWarnings("unchecked")
    public void doRun(HttpServletRequest req, ServletContext context, Connection con) throws TechException, UserException {
        LContext ctx = (LContext) req.getSession().getAttribute("TPF_CONTESTO");
        LUser usr = (LUser) req.getSession().getAttribute("TPF_USER");
        LDecoder dec = (LDecoder) req.getSession().getAttribute("TPF_DECODER");
        List<AgentInfo> agents = (List<AgentInfo>) ctx.get(AGENTS);
        List<SQueue> queues = (List<SQueue>) ctx.get(QUEUES);
        if (agents == null || queues == null) {
            throw new UserException("#confwiz_nothing");
        }
        ctx.remove(AGENTS);
        ctx.remove(QUEUES);
        LProperties props = FA.props(context);

        List<SAgent> dbAgents = new ArrayList<>();
        List<SQueue> dbQueues = new ArrayList<>();
        SConfiguration db = DbReader.readDb(con, props);
        for (STenant t : db.getTenants()) {
            dbAgents.addAll(t.getAgents());
            dbQueues.addAll(t.getQueues());
        }

        SActionSet set = new SActionSet();
        for (AgentInfo a : agents) {
            SAgent n = agent(a);
            // the agent's code as the source gives it, before the wizard wrote it as Agent/<code>
            n.setUser_password(a.isPasswordSet() ? a.getPassword() : a.getCode().substring(a.getCode().indexOf('/') + 1));
            n.setUserToBeCreated(!a.getUpdateAsUser());
            int i = dbAgents.indexOf(n);
            if (i < 0) {
                set.add(new SAgentAction(SAction.Type.CREATE, n, null));
                continue;
            }
            SAgent o = dbAgents.get(i);
            if (!named(a)) {
                n.setAgent_name(o.getAgent_name());
            }
            n.setAgent_aliases(o.getAgent_aliases());
            n.setAuto_answer(o.getAuto_answer());
            n.setProtectedFromUpdate(o.isProtectedFromUpdate());
            n.setProtectedFromDelete(o.isProtectedFromDelete());
            if (n.isUserToBeCreated() || o.isDifferentFrom(n)) {
                set.add(new SAgentAction(SAction.Type.UPDATE, n, o));
            }
        }
        for (SQueue q : queues) {
            int i = dbQueues.indexOf(q);
            if (i < 0) {
                SQueueAction qa = new SQueueAction(SAction.Type.CREATE, q, null);
                set.add(qa);
                for (SAgentOnQueue m : q.getKnown_agents()) {
                    set.addChild(qa, new SAgentOnQueueAction(SAction.Type.CREATE, m));
                }
                continue;
            }
            for (SAgentOnQueue m : q.getKnown_agents()) {
                if (!isMember(dbQueues.get(i), m.getAgent_id())) {
                    set.add(new SAgentOnQueueAction(SAction.Type.CREATE, m));
                }
            }
        }

        Committer committer = new Committer();
        committer.setup(con, ctx, usr, dec, props, context.getRealPath("WEB-INF/configuration.properties"), context);
        Map<String, String> errors = new LinkedHashMap<>(committer.commit(set));
        for (AgentInfo a : agents) {
            if (a.getUpdateAsUser() && !updateUser(con, props, usr, a)) {
                errors.put("User " + a.getCode(), "changed since the proposal");
            }
        }

        LTable lt = new LTable();
        for (Map.Entry<String, String> e : errors.entrySet()) {
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey());
            lt.putS(r, 1, e.getValue());
        }
        req.setAttribute("CONFWIZ_result", errors.isEmpty() ? "OK" : "ERRORS");
        req.setAttribute("CONFWIZ_errors", lt);
    }

    /** The source names the agent: a name that is more than its code. */
    private static boolean named(AgentInfo a) {
        String n = a.getFullName().trim();
        return !n.isEmpty() && !n.equalsIgnoreCase(a.getCode()) && !("Agent/" + n).equalsIgnoreCase(a.getCode());
    }

    /**
     * The agent as the wizard shows it (its code as written); the fields the sources don't know
     * are null, so the committer leaves them as they are.
     */
    private static SAgent agent(AgentInfo a) {
        SAgent s = SAgent.builder(a.getCode(), named(a) ? a.getFullName().trim() : a.getCode());
        s.setTenant_id("");
        s.setAgent_aliases(new String[0]);
        s.setAgent_extension(null);
        s.setAgent_vnc(null);
        s.setAgent_im(null);
        s.setAgent_sip_user(null);
        s.setAgent_sip_pass(null);
        s.setAgent_sip_realm(null);
        s.setAgent_sip_uri(null);
        s.setExternal_reference(null);
        return s;
    }

    private static boolean isMember(SQueue q, String agentId) {
        for (SAgentOnQueue m : q.getKnown_agents()) {
            if (m.getAgent_id().equalsIgnoreCase(agentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user of an agent that exists: the source's name and password (when it gives them), if
     * the row is as the proposal read it.
     *
     * @return false when the row changed since
     */
    private static boolean updateUser(Connection con, LProperties props, LUser usr, AgentInfo a) throws TechException {
        if (!named(a) && !a.isPasswordSet()) {
            return true;
        }
        List<Object> p = new ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE arch_users SET sys_optilock = sys_optilock + 1");
        if (named(a)) {
            sql.append(", real_name = ?");
            p.add(a.getFullName().trim());
        }
        if (a.isPasswordSet()) {
            sql.append(", ").append(new LogOn(con, props).updateClause(a.getPassword()).updateValsSql());
        }
        sql.append(", sys_dt_modifica = NOW(), sys_user_modifica = ?");
        p.add(usr.getNumericUserId());
        sql.append(" WHERE login = ? AND sys_optilock = ?");
        p.add(a.getCode());
        p.add(a.getUserOptiLock());
        try (PreparedStatement ps = con.prepareStatement(sql.toString())) {
            for (int i = 0; i < p.size(); i++) {
                ps.setObject(i + 1, p.get(i));
            }
            return ps.executeUpdate() == 1;
        } catch (SQLException e) {
            throw new TechException("Cannot update user " + a.getCode() + ": " + e.getMessage(), e);
        }
    }
}
