/*
 * Creates, deletes and reads cases. Writes drive ptCases.doRunExternal through the caller's
 * LContext: a list pass runs first, then an edit or delete pass, and the saved id is read back
 * from that same context. Object reads all go through doLoadCases, which appends a caller's WHERE
 * fragment to a SELECT on qm_cases left-joined to qm_clients. It can filter rows by the user's
 * security keys and can attach notes from ItemNotes.readAll. Smaller direct queries serve
 * per-client listings and VarCase lookups by external ref.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.Case;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.LinkedTo;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.RowStatus;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarCase;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptCases;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for creating, loading and fetching cases / calls
 * 
 */
public class Cases {
	
    private final static Logger logger = LoggerFactory.getLogger(Cases.class);

    private Cases() { }

    /**
     * Two runs share one context: the list verb with an empty TPF_XPAR1, then the edit verb with
     * TPF_XPAR1 "S" and every TABCASES_ field copied from c. The id returned is read from ctx
     * after the second run, not from c, so an id written back under TABCASES_id reaches the
     * caller. Any exception is logged and rethrown as a TechException naming c.
     */
    public static int saveCase(Case c, Connection cn, LUser user, LContext ctx, LDecoder dec, LProperties props) throws TechException {

        try {
            ptCases pc = new ptCases();

            // First the TPF details
            ctx.putS("TPF_VERBO", "qm_cfg2_cases_list");
            ctx.putS("TPF_XPAR1", "");

            pc.doRunExternal(ctx, cn, user, dec, props);
            ctx.putS("TPF_VERBO", "qm_cfg2_cases_edit");
            ctx.putS("TPF_XPAR1", "S");

            // Now the data
            ctx.putI("TABCASES_id", c.getId());
            ctx.putS("TABCASES_title", c.getTitle());
            ctx.putS("TABCASES_external_ref", c.getExternalRef());
            ctx.putI("TABCASES_client_id", c.getClientId());
            ctx.putS("TABCASES_contact", c.getContact());
            ctx.putS("TABCASES_email", c.getEmail());
            ctx.putI("TABCASES_status", c.getStatus());
            ctx.putS("TABCASES_notes", c.getNotes());
            ctx.putS("TABCASES_sys_optilock", c.getOptilock());
            ctx.putS("TABCASES_security_key", c.getSecurityKey());

            pc.doRunExternal(ctx, cn, user, dec, props);
        } catch (Exception e) {
            logger.error("Error while saving case: ", e);
            throw new TechException("Cannot save case " + c + " - " + e.getMessage());
        }

        return ctx.getI("TABCASES_id");
    }

    /**
     * Follows the same list-then-action sequence as saveCase, but keeps the list verb and sets
     * TPF_XPAR1 to "DL:" plus the id, e.g. "DL:42" for case 42. A failing run is logged and
     * reported as false rather than thrown.
     */
    public static boolean deleteCase(int caseId, Connection cn, LUser user, LContext ctx, LDecoder dec, LProperties props) throws TechException {
        ptCases pc = new ptCases();
        ctx.putS("TPF_VERBO", "qm_cfg2_cases_list");
        ctx.putS("TPF_XPAR1", "");
        try {
            pc.doRunExternal(ctx, cn, user, dec, props);

            ctx.putS("TPF_XPAR1", "DL:" + caseId);
            pc.doRunExternal(ctx, cn, user, dec, props);
        } catch (Exception e) {
            logger.error("Error while deleting case: " + caseId, e);
            return false;
        }

        return true;
    }

    /**
     * No filter, user or limit: every case row is returned regardless of status, sorted by title.
     */
    public static List<Case> loadAllCases(Connection cn) throws TechException {
        return doLoadCases(cn, "", null, -1, false);
    }

    /**
     * Results come back in title order, not in the order of i.
     */
    public static List<Case> loadCases(Connection cn, List<Integer> i) throws TechException {
        return doLoadCases(cn, "WHERE " + SQL.clauseIn_Int("C.id", i), null, -1, false);
    }

    /**
     * A null user turns off the security-key filter for both the case and its notes. One matching
     * row yields the case; no matching row yields null.
     */
    public static Case loadCaseWithTransactions(Connection cn, int id) throws TechException {
        List<Case> l = doLoadCases(cn, "WHERE C.id =  " + SQL.qq(id), null, -1, true);
        if (l.size() == 1) {
            return l.get(0);
        }
        return null;
    }

    /**
     * If two cases share externalRef, two rows come back and null is returned.
     */
    public static Case loadCaseWithTransactions(Connection cn, String externalRef) throws TechException {
        List<Case> l = doLoadCases(cn, "WHERE C.external_ref =  " + SQL.qq(externalRef), null, -1, true);
        if (l.size() == 1) {
            return l.get(0);
        }
        return null;
    }

    /**
     * where is pasted right after the FROM clause, so it must be empty or begin with WHERE; a
     * limit of 0 or less fetches all rows. The limit applies in SQL before the security-key
     * filter, so limit 10 with 4 of those rows lacking the user's key returns 6 cases.
     */
    private static List<Case> doLoadCases(Connection cn, String where, LUser user, int limit, boolean loadTransactions) throws TechException {

        LTitledTable ltt = SQL.selectLtt(cn, Str.str(
                "SELECT ",
                "C.id, C.title, C.external_ref, C.client_id, K.name as client_name, ",
                "   C.contact, C.email, C.status, C.notes, C.sys_optilock, C.security_key ",
                "FROM qm_cases C LEFT JOIN qm_clients K on C.client_id = K.id ",
                " ", where,
                " ORDER BY C.title ASC ",
                limit > 0 ? " LIMIT 0, " + limit : ""
        ));

        List<Case> lRet = new ArrayList<>();

        for (int i = 0; i < ltt.numRows(); i++) {

            boolean add = true;

            if (user != null) {
                add = user.hasKey(ltt.getS(i, "security_key"));
            }


            if (add) {
                Case c = Case.build(
                        ltt.getI(i, "id"), ltt.getS(i, "title"), ltt.getS(i, "external_ref"),
                        ltt.getI(i, "client_id"), ltt.getS(i, "contact"), ltt.getS(i, "email"),
                        ltt.getI(i, "status"), ltt.getS(i, "notes"),
                        ltt.getS(i, "sys_optilock"), ltt.getS(i, "client_name"),
                        ltt.getS(i, "security_key")
                );

                // This costs one extra query per case. Every caller that asks for notes passes a
                // null user, so all notes are attached.
                if (loadTransactions) {
                    c.setTransactions(ItemNotes.readAll(cn, LinkedTo.CASE, ltt.getI(i, "id"), user));
                }

                lRet.add(c);
            }
        }

        return lRet;
    }

    /**
     * query becomes %query%, so "acme" matches anywhere in any of the five text columns. The
     * status condition sits outside the parenthesised ORs, so it limits every alternative.
     */
    public static List<Case> findCasesByQuery(Connection cn, String query, LUser user, int limit) throws TechException {
        String search = SQL.qq("%" + query + "%");
        return doLoadCases(cn,
                "WHERE C.status " + RowStatus.sqlInActiveOrNot() + " AND " +
                        "(" +
                        "C.title like " + search +
                        " OR C.contact like " + search +
                        " OR  C.email like " + search +
                        " OR  C.notes like " + search +
                        " OR C.external_ref like " + search +
                        "  )",
                user,
                limit,
                false
        );
    }

    /**
     * Rows come newest first by sys_dt_creazione; unlike doLoadCases, limit is appended with no
     * check that it is above 0.
     */
    public static LTable loadCasesForClient(Connection cn, int clientId, int limit) throws TechException {

        return SQL.selectLt(cn,"SELECT id, title, external_ref, status FROM qm_cases C WHERE " +
                "C.client_id = " + SQL.qq(clientId) + "" +
                    "AND C.`status` " + RowStatus.sqlInActiveOrNot() +
                    "ORDER BY sys_dt_creazione DESC LIMIT 0, " + limit);
    }

    /**
     * Fetching a single row is enough to tell whether any case passes the status condition.
     */
    public static boolean areThereCasesForClient(Connection cn, int clientId) throws TechException {
        return loadCasesForClient(cn, clientId, 1).numRows() > 0;
    }

    /**
     * Empty input returns an immutable empty list without a query, so no empty IN clause is ever
     * built. Each row yields a VarCase of case title, case ref and client ref, with both refs
     * lower-cased. Columns are read by position because two of them share the name external_ref.
     */
    public static List<VarItem> fetchVarCases(Connection cn, Collection<String> externalRefs) throws TechException {

        if (externalRefs.isEmpty()) {
            return Collections.emptyList();
        } else {
            LTable lt = SQL.selectLt(cn,
                    "SELECT C.`title`, C.`external_ref`, K.`external_ref` " +
                            " FROM qm_cases C " +
                            " LEFT JOIN qm_clients K on C.client_id = K.id " +
                            "   WHERE " + SQL.clauseIn("C.external_ref", externalRefs)
            );

            List<VarItem> lRet = new ArrayList<>(lt.numRows());
            for (int i = 0; i < lt.numRows(); i++) {
                lRet.add(VarCase.build(
                    lt.getS(i, 0), Str.lc(lt.getS(i, 1)), Str.lc(lt.getS(i, 2))
                ));
            }
            return lRet;
        }
    }

    /**
     * Filtering on K.external_ref drops the cases that the LEFT JOIN left without a client; refs
     * come back unchanged.
     */
    public static List<String> fetchAllCasesLinkedToClient(Connection cn, String clientExternalRef) throws TechException {
        LTable lt = SQL.selectLt(cn,
                "SELECT C.`external_ref` " +
                        " FROM qm_cases C " +
                        " LEFT JOIN qm_clients K on C.client_id = K.id " +
                        " WHERE K.`external_ref`= " + SQL.qq(clientExternalRef)
        );

        List<String> lRet = new ArrayList<>();
        for (int i = 0; i < lt.numRows(); i++) {
            lRet.add(lt.getS(i,0));
        }
        return lRet;
    }
}
