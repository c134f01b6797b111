package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * Loads the lookup tables of the session (run after the logon). The columns, by position:
 * <ul>
 * <li>DATI_code (code_possibili): 0 nome_coda, 1 composizione_coda, 2 id_coda, 3 visibility_key,
 * 4 q_direction, 5 composizione_coda, 6 the queue's SLA (no column holds one: always 0), 7 queue_url</li>
 * <li>DATI_agenti (agenti_noti): 0 nome_agente, 1 descr_agente, 2 location id, 3 location name,
 * 4 current_terminal, 5 group id, 6 supervised_by, 7 chiave_agente, 8 group name, 9 group icon,
 * 10 aliases, 11 default_server, 12 vnc_url, 13 xmpp_address</li>
 * <li>DATI_call_status: 0 status_code, 1 status_descr, 2 read_key, 3 isContact, 4 isSale</li>
 * <li>DATI_call_tags: 0 tag_code, 1 tag_descr, 2 read_key</li>
 * <li>DATI_call_features: 0 feat_code, 1 feat_descr, 2 read_key, 3 relev_outcomes, 4 isGoal</li>
 * <li>DATI_pause_codes: 0 pcode, 1 pcode_desc, 2 isBillable, 3 isPayable, 4 read_key</li>
 * <li>DATI_skills: 0 sk_code, 1 sk_descr, 2 key_visible</li>
 * <li>DATI_decode_dnis / DATI_decode_ivr: 0 key, 1 value</li>
 * <li>DATI_users: 0 login, 1 real_name (enabled users)</li>
 * <li>DATI_export_jobs: 0 job_id, 1 job_name (jobs not ended)</li>
 * <li>DATI_QAE_ltForms: 0 form_id, 1 nome_form (forms the user may fill in)</li>
 * <li>the *_selectable lists (0 code or id, 1 description) keep only the rows whose key the
 * user holds (an empty key: everyone); DATI_servers_selectable lists property cluster.servers;
 * DATI_cause_sconnessione_selectable the disconnection causes, as the filter CODA_F_disconnection
 * takes them: "O" and the reason of a taken call, "K" and the reason of a lost call, described as
 * LDec/disconnect_ok.txt and disconnect_ko.txt say.</li>
 * </ul>
 */
public class caricaDatiIniziali implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        LUser us = (LUser) sess.getAttribute("TPF_USER");

        cx.putLt("DATI_code", SQL.selectLt(conn,
                "SELECT nome_coda, composizione_coda, id_coda, visibility_key, q_direction, "
                        + "composizione_coda, 0 AS sla, queue_url FROM code_possibili ORDER BY nome_coda"));

        cx.putLt("DATI_agenti", SQL.selectLt(conn,
                "SELECT A.nome_agente, A.descr_agente, A.location, L.loc_name, A.current_terminal, "
                        + "A.group_by, A.supervised_by, A.chiave_agente, G.group_name, G.group_icon, "
                        + "A.aliases, A.default_server, A.vnc_url, A.xmpp_address "
                        + "FROM agenti_noti A "
                        + "LEFT JOIN locations L ON A.location = L.id_location "
                        + "LEFT JOIN agent_groups G ON A.group_by = G.id_group "
                        + "ORDER BY A.nome_agente"));

        LTable lt = SQL.selectLt(conn,
                "SELECT status_code, status_descr, read_key, isContact, isSale FROM call_status ORDER BY status_code");
        cx.putLt("DATI_call_status", lt);
        cx.putLt("DATI_call_status_selectable", selectable(lt, 0, 1, 2, us));

        lt = SQL.selectLt(conn, "SELECT tag_code, tag_descr, read_key FROM call_tags ORDER BY tag_code");
        cx.putLt("DATI_call_tags", lt);
        cx.putLt("DATI_call_tags_selectable", selectable(lt, 0, 1, 2, us));

        lt = SQL.selectLt(conn,
                "SELECT feat_code, feat_descr, read_key, relev_outcomes, isGoal FROM call_features ORDER BY feat_code");
        cx.putLt("DATI_call_features", lt);
        cx.putLt("DATI_call_features_selectable", selectable(lt, 0, 1, 2, us));

        cx.putLt("DATI_pause_codes", SQL.selectLt(conn,
                "SELECT pcode, pcode_desc, isBillable, isPayable, read_key FROM pause_codes ORDER BY pcode"));

        lt = SQL.selectLt(conn,
                "SELECT sk_code, sk_descr, key_visible FROM skills ORDER BY sk_sort_weight, sk_code");
        cx.putLt("DATI_skills", lt);
        cx.putLt("DATI_skills_selectable", selectable(lt, 0, 1, 2, us));

        cx.putLt("DATI_decode_dnis", SQL.selectLt(conn, "SELECT dnis_k, dnis_v FROM dnis ORDER BY dnis_k"));
        cx.putLt("DATI_decode_ivr", SQL.selectLt(conn, "SELECT ivr_k, ivr_v FROM ivr ORDER BY ivr_k"));

        lt = SQL.selectLt(conn, "SELECT id_location, loc_name, read_key FROM locations ORDER BY loc_name");
        cx.putLt("DATI_locations_selectable", selectable(lt, 0, 1, 2, us));

        lt = SQL.selectLt(conn, "SELECT id_group, group_name, read_key FROM agent_groups ORDER BY group_name");
        cx.putLt("DATI_agentgroups_selectable", selectable(lt, 0, 1, 2, us));

        cx.putLt("DATI_users", SQL.selectLt(conn,
                "SELECT login, real_name FROM arch_users WHERE abilitato = 1 ORDER BY login"));

        cx.putLt("DATI_export_jobs", SQL.selectLt(conn,
                "SELECT job_id, job_name FROM export_jobs WHERE job_status <> 'S' ORDER BY job_name"));

        lt = SQL.selectLt(conn, "SELECT form_id, nome_form, seckey_input FROM qa_forms ORDER BY nome_form");
        cx.putLt("DATI_QAE_ltForms", selectable(lt, 0, 1, 2, us));

        LTable servers = new LTable();
        for (String s : U.split(FA.props(ac).getS("cluster.servers", ""), "|")) {
            if (!s.trim().isEmpty()) {
                servers.putS(servers.numRows(), 0, s.trim());
                servers.putS(servers.numRows() - 1, 1, s.trim());
            }
        }
        cx.putLt("DATI_servers_selectable", servers);

        LDecoder dec = (LDecoder) sess.getAttribute("TPF_DECODER");
        LTable cause = new LTable();
        for (String[] f : new String[][]{{"O", "disconnect_ok"}, {"K", "disconnect_ko"}}) {
            dec.load(f[1], f[1] + ".txt", 0, 1);
            List<String> codes = dec.keysAsArrayList(f[1]);
            List<String> descr = dec.valuesAsArrayList(f[1]);
            for (int i = 0; i < codes.size(); i++) {
                int r = cause.numRows();
                cause.putS(r, 0, f[0] + codes.get(i));
                cause.putS(r, 1, descr.get(i));
            }
        }
        cx.putLt("DATI_cause_sconnessione_selectable", cause);
    }

    /**
     * The rows (code, description) whose key the user holds; an empty key lets everyone see the row.
     */
    static LTable selectable(LTable lt, int codeCol, int descrCol, int keyCol, LUser us) {
        LTable out = new LTable();
        for (int i = 0; i < lt.numRows(); i++) {
            if (us.hasKey(lt.getS(i, keyCol))) {
                int r = out.numRows();
                out.putS(r, 0, lt.getS(i, codeCol));
                out.putS(r, 1, lt.getS(i, descrCol));
            }
        }
        return out;
    }
}
