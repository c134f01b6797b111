/*
 * Edits the CRM cases stored in qm_cases with the paged editor. The constructor registers the
 * table, the TABCASES context prefix and the sort orders. doRun reads the session objects and
 * passes them to doRunExternal, which sets up the environment before processing the verb. The list
 * query joins each case's client name, and validation cleans the record before it is saved; each
 * save or delete is audited through CacheAwarePagedTransactor.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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
 * Edits the cases of the CRM (table qm_cases). Verbs qm_cfg2_cases_list / _edit; the agent page
 * saves and deletes cases through doRunExternal (Cases.saveCase / deleteCase).
 * A case without an external reference gets the next free "C-nnnn" code; its client, when set,
 * must exist.
 */
public class ptCases extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key followed by its ascending and descending ORDER BY; by_client orders
     * on the alias client, so it relies on the K.name AS client column of the list query.
     */
    public static final String[][] SORTINGS = {
            {"by_ref", "ORDER BY C.external_ref ASC", "ORDER BY C.external_ref DESC"},
            {"by_title", "ORDER BY C.title ASC", "ORDER BY C.title DESC"},
            {"by_client", "ORDER BY client ASC", "ORDER BY client DESC"}
    };

    public ptCases() {
        PTSetup(KA.TABELLA_CASES, "TABCASES", "id", "qm_cases", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // Servlet requests take the context, user and decoder from the session; other callers pass
        // their own to doRunExternal.
        doRunExternal((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
    }

    public void doRunExternal(LContext oC, Connection conn, LUser ou, LDecoder dec, LProperties props)
            throws TechException, UserException, OptiLockException {
        // The environment must be set first so that the verb runs on this caller's context,
        // connection and user.
        PTSetEnvironment(oC, conn, ou, dec, props);
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // A save is logged as 4311 and a delete as 4312, with the record named by its
        // TABCASES_title.
        return EditorLoggingInfo.build(4311, 4312, "TABCASES_title");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CASES_EDIT");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "C.id, C.external_ref, C.title, K.name AS client, C.contact, C.email, C.status";
        // LEFT JOIN keeps cases with no client; their client column is NULL.
        String sFrom = "FROM qm_cases C LEFT JOIN qm_clients K ON C.client_id = K.id ";
        String sOrder = "ORDER BY C.title ASC";
        // The search filter applies only to a WithQuery list with a non-empty query; otherwise
        // every case is listed.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(
                    new String[]{"C.title", "C.contact", "C.email", "C.notes", "C.external_ref", "K.name"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, sFrom + "WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, sFrom, sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int natId) throws TechException, UserException {
        // The copy starts with no external reference, so validation sets a new one through
        // validXref instead of keeping the source's.
        pt_oC.putS("TABCASES_external_ref", "");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABCASES_id");
        String title = pt_oC.getS("TABCASES_title").trim();
        String ref = pt_oC.getS("TABCASES_external_ref").trim();
        int clientId = pt_oC.getI("TABCASES_client_id");
        if (title.isEmpty()) {
            throw new UserException("Invalid title");
        }
        // A client_id of 0 means no client and is not looked up.
        if (clientId != 0 && Clients.loadClient(pt_conn, clientId) == null) {
            throw new UserException("Unknown client #" + clientId);
        }
        pt_oC.putS("TABCASES_title", title);
        pt_oC.putS("TABCASES_external_ref", ptClients.validXref(this, pt_conn, id, ref, Clients.CASE_PREFIX));
        // Writes the values back as numbers, so these columns get integers rather than the raw
        // form text.
        pt_oC.putI("TABCASES_client_id", clientId);
        pt_oC.putI("TABCASES_status", pt_oC.getI("TABCASES_status"));
    }
}
