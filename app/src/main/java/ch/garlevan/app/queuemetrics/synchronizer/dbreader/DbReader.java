/*
 * Builds the database's current configuration for the synchronizer to compare. readDb loads agents
 * from agenti_noti, queues with their members from code_possibili, and PBXs from the cluster
 * properties, all into one tenant. MEMBER_LISTS and listOfPenalty are also used by the committer,
 * so members are read and written through the same mapping between penalty and list.
 */
package ch.garlevan.app.queuemetrics.synchronizer.dbreader;

import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;

/**
 * The configuration the database holds, as the synchronizer compares it: one tenant "" with the
 * agents of agenti_noti and the queues of code_possibili, whose members are the agents of
 * agenti_membri (penalty 0, "main"), agenti_spilloff_1 (1, "wrap") and agenti_spilloff_2 (2,
 * "spill"); and the PBXs of the cluster (cluster.servers, cluster.&lt;id&gt;.manager).
 * <p>
 * Queues made of other queues ("q1|q2") or of a wildcard belong to this app, not to the PBX, and
 * are left out.
 */
public class DbReader {

    /** The member lists of code_possibili, by penalty. */
    public static final String[] MEMBER_LISTS = {"agenti_membri", "agenti_spilloff_1", "agenti_spilloff_2"};
    /**
     * Member type by list index, kept parallel to MEMBER_LISTS.
     */
    public static final String[] MEMBER_TYPES = {"main", "wrap", "spill"};

    public static SConfiguration readDb(Connection conn, LProperties props) throws TechException {
        SConfiguration cfg = SConfiguration.builder();
        STenant t = STenant.builder("");
        cfg.addTenant(t);

        LTitledTable ag = SQL.selectLtt(conn, "SELECT nome_agente, descr_agente, aliases, current_terminal, vnc_url,"
                + " xmpp_address, sip_login, sip_pwd, sip_realm, sip_uri, auto_answer, protected_from_update, protected_from_delete"
                + " FROM agenti_noti ORDER BY nome_agente");
        for (int r = 0; r < ag.numRows(); r++) {
            SAgent a = new SAgent();
            a.setAgent_id(ag.getS(r, "nome_agente"));
            a.setAgent_name(ag.getS(r, "descr_agente"));
            a.setAgent_aliases(U.split(ag.getS(r, "aliases"), "|").toArray(new String[0]));
            // A current_terminal of "0" is read as no extension.
            a.setAgent_extension(ag.getS(r, "current_terminal").equals("0") ? "" : ag.getS(r, "current_terminal"));
            a.setAgent_vnc(ag.getS(r, "vnc_url"));
            a.setAgent_im(ag.getS(r, "xmpp_address"));
            a.setAgent_sip_user(ag.getS(r, "sip_login"));
            a.setAgent_sip_pass(ag.getS(r, "sip_pwd"));
            a.setAgent_sip_realm(ag.getS(r, "sip_realm"));
            a.setAgent_sip_uri(ag.getS(r, "sip_uri"));
            // Each flag is true only when its column holds exactly 1.
            a.setAuto_answer(ag.getI(r, "auto_answer") == 1);
            a.setProtectedFromUpdate(ag.getI(r, "protected_from_update") == 1);
            a.setProtectedFromDelete(ag.getI(r, "protected_from_delete") == 1);
            t.addAgent(a);
        }

        LTitledTable qu = SQL.selectLtt(conn, "SELECT nome_coda, composizione_coda, q_direction, agenti_membri,"
                + " agenti_spilloff_1, agenti_spilloff_2, protected_from_update, protected_from_delete"
                + " FROM code_possibili ORDER BY nome_coda");
        for (int r = 0; r < qu.numRows(); r++) {
            String comp = qu.getS(r, "composizione_coda");
            // Only the composition is checked; for example, a queue composed of "sales|support" is
            // skipped whatever its name.
            if (comp.contains("|") || comp.contains("*")) {
                continue;
            }
            SQueue q = new SQueue();
            q.setQueue_name(qu.getS(r, "nome_coda"));
            q.setQueue_composition(comp);
            // Any direction other than outbound, including an empty one, counts as inbound.
            q.setQueue_inbound(!qu.getS(r, "q_direction").equalsIgnoreCase("outbound"));
            q.setProtectedFromUpdate(qu.getI(r, "protected_from_update") == 1);
            q.setProtectedFromDelete(qu.getI(r, "protected_from_delete") == 1);
            // The list index becomes the penalty, so members found in agenti_spilloff_1 get
            // penalty 1 and type wrap.
            for (int p = 0; p < MEMBER_LISTS.length; p++) {
                for (String m : U.split(qu.getS(r, MEMBER_LISTS[p]), "|")) {
                    if (!m.trim().isEmpty()) {
                        SAgentOnQueue aoq = new SAgentOnQueue();
                        aoq.setAgent_id(m.trim());
                        aoq.setAgent_penalty(p);
                        aoq.setType(MEMBER_TYPES[p]);
                        q.addAgentOnQueue(aoq);
                    }
                }
            }
            t.addQueue(q);
        }

        // Blank ids are skipped, and a PBX without a manager property gets an empty address to
        // parse.
        for (String id : U.split(props.getS("cluster.servers", ""), "|")) {
            if (!id.trim().isEmpty()) {
                cfg.addPbx(pbx(id.trim(), props.getS("cluster." + id.trim() + ".manager", "")));
            }
        }
        return cfg;
    }

    /** A PBX from its manager address ("tcp:login:password@host:port"). */
    public static SPbx pbx(String id, String manager) {
        // Host, port, login and password are copied from the fields of the parsed TcpURI.
        TcpURI u = TcpURI.build(manager);
        SPbx p = new SPbx();
        p.setPbx_id(id);
        p.setAmi_host(u.server);
        p.setAmi_port(u.port);
        p.setAmi_user(u.login);
        p.setAmi_pass(u.pwd);
        return p;
    }

    /** The member list of a penalty: 0 main, 1 wrap, 2 or more spill. */
    public static int listOfPenalty(int penalty) {
        // Penalties below SAgentOnQueue.PENALTY_TRESHOLD go to the main list, and others are
        // capped at the last list. For example, a penalty of 5 that is not below the threshold
        // gives min(5, 2) = 2, which is agenti_spilloff_2.
        return penalty < SAgentOnQueue.PENALTY_TRESHOLD ? 0 : Math.min(penalty, MEMBER_LISTS.length - 1);
    }
}
