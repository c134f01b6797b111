/*
 * Builds the wizard's proposal in two passes. The first walks the sources named in CONFWIZ_Parsers
 * in order, reading each one's agents through an AgentsInfoBase reader and its queues as an
 * SConfiguration, prefixing bare agent codes with "Agent/" and keeping the first queue seen for
 * each composition. The second drops repeated agent codes case-insensitively, looks up the
 * sys_optilock of each agent, user and queue to choose add or update, and writes both the page
 * tables and the raw lists into the session context. An unreadable file stops the step through
 * unreadable, which empties everything so no older proposal survives.
 */
package it.garlevan.app.queuemetrics.configurazione.configurationwizard;

import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.LocalFileReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogDbReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogReader;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The last step of the configuration wizard (StepID_7), where ConfWizardInAutoMode leaves the
 * user: it proposes the agents and the queues that the sources of CONFWIZ_Parsers hold
 * ("file": CONFWIZ_fileAgents, CONFWIZ_fileUsers, CONFWIZ_fileQueues; "qlog": the queue_log file
 * CONFWIZ_queueLog; "dbqlog": the queue_log table; several separated by "," or "|"), each marked
 * as to be added or updated, as an agent and as a user, by what the database holds already. A
 * file named that can't be read ("empty" names none) proposes nothing: the page says so.
 * <p>
 * Context: CONFWIZ_agents (0 code, 1 name, 2 source, 3 "add"/"update" as agent, 4 "add"/"update"
 * as user) and CONFWIZ_queues (0 composition, 1 name, 2 members "|", 3 "add"/"update"); the
 * proposal itself stays in the context for ConfWizardConfirm, which carries it out. The wizard
 * adds agents and users, so the user must hold USRADMIN.
 */
public class ConfWizardLastStep implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest req, ServletContext context, Connection con) throws TechException, UserException {
        LContext ctx = (LContext) req.getSession().getAttribute("TPF_CONTESTO");
        LUser usr = (LUser) req.getSession().getAttribute("TPF_USER");
        // The access check runs before any source is touched, so a user without USRADMIN leaves
        // the context as it was.
        if (usr == null || !usr.userLoggedOn() || !usr.hasKey("USRADMIN")) {
            throw new UserException("#confwiz_no_access");
        }
        LProperties props = FA.props(context);

        List<AgentInfo> agents = new ArrayList<>();
        Map<String, SQueue> queues = new LinkedHashMap<>();
        // "file|qlog" gives the tokens file and qlog, and " File " still matches after trim and
        // lowercase; an empty CONFWIZ_Parsers splits into one empty token, which falls to the
        // unknown-source exception.
        for (String p : ctx.getS("CONFWIZ_Parsers").split("[,|]")) {
            String parser = p.trim().toLowerCase();
            AgentsInfoBase src;
            SConfiguration cfg;
            if (parser.equals("file")) {
                try {
                    // All three files are checked before any is read, so a bad queue file stops
                    // the step before the agent file is parsed; the exception's message is what
                    // the page shows.
                    LocalFileReader.assertReadable(ctx.getS("CONFWIZ_fileAgents"));
                    LocalFileReader.assertReadable(ctx.getS("CONFWIZ_fileUsers"));
                    LocalFileReader.assertReadable(ctx.getS("CONFWIZ_fileQueues"));
                } catch (IllegalArgumentException e) {
                    unreadable(req, ctx, e.getMessage());
                    // Returning here also drops agents and queues already gathered from earlier
                    // sources in the list, since they live only in local variables.
                    return;
                }
                src = new AgentInfoLocalFile();
                src.setConfiguration(props);
                // The agents file and the users file reach the reader as one comma-joined
                // argument.
                src.ReadInfo(ctx.getS("CONFWIZ_fileAgents") + "," + ctx.getS("CONFWIZ_fileUsers"));
                cfg = SConfiguration.builder();
                // File queues carry no tenant, so one tenant with id "" holds them all.
                STenant t = STenant.builder("");
                for (SQueue q : LocalFileReader.readQueues(ctx.getS("CONFWIZ_fileQueues"), props.getS("default.charsetEncoding", "8859_1"))) {
                    t.addQueue(q);
                }
                cfg.addTenant(t);
            } else if (parser.equals("qlog")) {
                src = new AgentInfoQLog();
                QlogReader r = new QlogReader();
                r.setup(ctx.getS("CONFWIZ_queueLog"), props);
                // Both reads of the queue_log sit in one try, so a failure in either counts as an
                // unreadable file.
                try {
                    src.ReadInfo(ctx.getS("CONFWIZ_queueLog"));
                    cfg = r.read();
                } catch (TechException | IllegalArgumentException e) {
                    unreadable(req, ctx, e.getMessage());
                    return;
                }
            } else if (parser.equals("dbqlog")) {
                // Nothing is caught on this path: whatever these database reads throw leaves doRun
                // with the context untouched.
                src = new AgentInfoDbQLog();
                src.setConfiguration(props);
                src.ReadDbInfo(con);
                QlogDbReader r = new QlogDbReader();
                r.setup(con, props);
                cfg = r.read();
            } else {
                throw new UserException("#confwiz_unknown_source");
            }
            // A null agent array counts as none, and null entries or empty codes are skipped.
            for (AgentInfo a : src.getAgents() == null ? new AgentInfo[0] : src.getAgents()) {
                if (a != null && !a.getCode().isEmpty()) {
                    // "101" becomes "Agent/101" while "SIP/101" is kept; ConfWizardConfirm takes
                    // the text after the first slash as the default password.
                    a.setCode(a.getCode().contains("/") ? a.getCode() : "Agent/" + a.getCode());
                    agents.add(a);
                }
            }
            for (STenant t : cfg.getTenants()) {
                for (SQueue q : t.getQueues()) {
                    // The first source that names a composition wins, and a later queue with the
                    // same composition is ignored together with its members.
                    queues.putIfAbsent(q.getQueue_composition(), q);
                }
            }
        }

        LTable lta = new LTable();
        List<String> seen = new ArrayList<>();
        List<AgentInfo> proposed = new ArrayList<>();
        for (AgentInfo a : agents) {
            // Codes are compared lowercased, so "Agent/101" after "agent/101" is dropped and only
            // the first agent's name and source are proposed.
            if (seen.contains(a.getCode().toLowerCase())) {
                continue;
            }
            seen.add(a.getCode().toLowerCase());
            proposed.add(a);
            // Both optilocks travel with the agent: ConfWizardConfirm's user update matches only
            // while sys_optilock still equals the stored value, so a change made meanwhile makes
            // it report the user as changed; -1 means no row.
            a.setAgentOptiLock(optilock(con, "SELECT sys_optilock FROM agenti_noti WHERE nome_agente = ?", a.getCode()));
            a.setUserOptiLock(optilock(con, "SELECT sys_optilock FROM arch_users WHERE login = ?", a.getCode()));
            a.setToBeAddedAsAgent(true);
            a.setToBeAddedAsUser(true);
            int r = lta.numRows();
            lta.putS(r, 0, a.getCode());
            lta.putS(r, 1, a.getFullName());
            lta.putS(r, 2, a.getServer());
            // ConfWizardConfirm creates the user when this update flag is false, so column 4 shows
            // what it will do.
            lta.putS(r, 3, a.getUpdateAsAgent() ? "update" : "add");
            lta.putS(r, 4, a.getUpdateAsUser() ? "update" : "add");
        }
        LTable ltq = new LTable();
        for (SQueue q : queues.values()) {
            List<String> members = new ArrayList<>();
            for (SAgentOnQueue m : q.getKnown_agents()) {
                members.add(m.getAgent_id());
            }
            int r = ltq.numRows();
            ltq.putS(r, 0, q.getQueue_composition());
            ltq.putS(r, 1, q.getQueue_name());
            ltq.putS(r, 2, U.join(members, "|"));
            // Only the presence of a code_possibili row is used: -1 marks the queue as new, any
            // value as existing.
            ltq.putS(r, 3, optilock(con, "SELECT sys_optilock FROM code_possibili WHERE composizione_coda = ?",
                    q.getQueue_composition()) < 0 ? "add" : "update");
        }
        // The tables are for the page; the two raw lists below are what ConfWizardConfirm
        // requires, and it refuses with #confwiz_nothing when either is missing.
        ctx.putLt("CONFWIZ_agents", lta);
        ctx.putLt("CONFWIZ_queues", ltq);
        ctx.put(ConfWizardConfirm.AGENTS, proposed);
        // Copied into a list because ConfWizardConfirm casts the entry to List<SQueue>, which the
        // map's values view is not.
        ctx.put(ConfWizardConfirm.QUEUES, new ArrayList<>(queues.values()));
    }

    /**
     * A file of the sources can't be read: nothing is proposed, the page says why (CONFWIZ_result
     * "UNREAD", CONFWIZ_errors).
     */
    private static void unreadable(HttpServletRequest req, LContext ctx, String why) {
        LTable lt = new LTable();
        lt.putS(0, 0, "file");
        lt.putS(0, 1, why);
        req.setAttribute("CONFWIZ_result", "UNREAD");
        req.setAttribute("CONFWIZ_errors", lt);
        // Empty tables keep the page from showing an earlier proposal, and removing the raw lists
        // makes a later confirmation fail instead of committing that older proposal.
        ctx.putLt("CONFWIZ_agents", new LTable());
        ctx.putLt("CONFWIZ_queues", new LTable());
        ctx.remove(ConfWizardConfirm.AGENTS);
        ctx.remove(ConfWizardConfirm.QUEUES);
    }

    /** The optilock of the row found, -1 when there is none. */
    private static int optilock(Connection con, String sql, String key) throws TechException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is read.
                return rs.next() ? rs.getInt(1) : -1;
            }
        } catch (SQLException e) {
            // Only the driver's message is carried, not the statement or key.
            throw new TechException(e.getMessage(), e);
        }
    }
}
