/*
 * Loads, saves and deletes clients, and generates and checks external refs for any table with id
 * and external_ref columns. getNextUnusedCode finds the highest ref for a prefix and hands its
 * number to firstGood, which probes upward through xrefExists and currentXrefId. Client reads go
 * through doLoadClient, which builds a SELECT on qm_clients from a WHERE fragment with an optional
 * limit and security-key filter. Saves and deletes drive ptClients.doRunExternal through the
 * caller's LContext, list pass first, and fetchVarClients turns refs into VarClient items.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.Client;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.RowStatus;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarClient;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VarItem;
import it.garlevan.app.queuemetrics.configurazione.cfg2.ptClients;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Clients {

    private final static Logger logger = LoggerFactory.getLogger(Clients.class);

    public static final String CLIENT_PREFIX = "K";
    public static final String CASE_PREFIX = "C";

    private Clients() {}

    /**
     * The prefix gets a "-" appended. Ordering by length before text puts K-1000 ahead of K-999,
     * which plain string order would rank first. The digits after the prefix become the start
     * value, e.g. "K-1041" gives 1041; firstGood then finds 1041 taken and returns "K-1042" if
     * that one is free.
     */
    public static String getNextUnusedCode(Connection cn, String table, String prefix) throws TechException {
        prefix = prefix + "-";

        // Fetch last used
        String L = SQL.selectScalare(cn, "SELECT external_ref FROM " + table +
                " WHERE " +
                "external_ref LIKE " + SQL.qq( prefix + "%" ) +
                " order by length(external_ref) DESC, " +
                "        external_ref DESC " +
                " LIMIT 0,1");

        if (Str.s(L).isEmpty()) {
            // When no ref with this prefix exists yet, numbering begins at 1000, giving e.g.
            // C-1000.
            return firstGood(cn, table, prefix, 1000);

        } else {
            return firstGood(cn, table, prefix, U.cint(Str.sub(L, prefix.length(), 999 )));
        }
    }

    /**
     * Runs one query per candidate, prefix+start, then prefix+start+1 and so on. After 1000 taken
     * values in a row it throws a TechException.
     */
    public static String firstGood(Connection cn, String table, String prefix, int start) throws TechException {

        int maxSize = 1000;

        for (int i = 0; i < maxSize; i++) {
            String x = prefix + (start + i);
            if (!xrefExists(cn, table, x)) {
                return x;
            }
        }

        throw new TechException("Could not find xref on table " + table + " for Prefix: " + prefix + " from id:" + start);
    }

    public static boolean xrefExists(Connection cn, String table, String q) throws TechException {
        return currentXrefId(cn, table, q) > 0;
    }

    /**
     * Returns the highest id with exactly this ref; xrefExists treats any value above 0 as in use.
     */
    public static int currentXrefId(Connection cn, String table, String q) throws TechException {
        return SQL.selectInt(cn, "SELECT max(id) FROM " + table + " WHERE external_ref = " + SQL.qq(q));
    }

    /**
     * An empty ref is valid. Otherwise the length must be 3 to 20 and remover.process must return
     * a string of the same length, so any character it strips makes the ref invalid. A null q
     * throws NullPointerException.
     */
    public static boolean isXrefNameValid(String q) {
        int len = q.length();
        if (len == 0) return true;
        if (len < 3 || len > 20) return false;
        return (remover.process(q).length() == len);
    }

    static StringEncoder remover = StringEncoder.removeNotIncluded(
            "1234567890_-.@#/()=?^" +
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    );

    /**
     * where is pasted after FROM and must be empty or begin with WHERE; a limit of 0 or less
     * fetches all rows. The limit applies before the security-key filter, so a user can get fewer
     * than limit clients even when more visible ones exist.
     */
    private static List<Client> doLoadClient(Connection cn, String where, LUser user, int limit) throws TechException {

        LTitledTable ltt = SQL.selectLtt(cn, Str.str(
                "SELECT ",
                "id, external_ref, name, contact, email, status, notes, sys_optilock, security_key ",
                "FROM qm_clients ",
                " ", where,
                " ORDER BY name ASC ",
                limit > 0 ? " LIMIT 0, " + limit : ""
        ));

        List<Client> lRet = new ArrayList<>();

        for (int i = 0; i < ltt.numRows(); i++) {
            boolean add = true;

            if (user != null) {
                add = user.hasKey(ltt.getS(i, "security_key"));
            }

            if (add) {
                lRet.add(Client.build(
                        ltt.getI(i, "id"), ltt.getS(i, "name"), ltt.getS(i, "contact"),
                        ltt.getS(i, "email"), ltt.getI(i, "status"), ltt.getS(i, "notes"),
                        ltt.getS(i, "sys_optilock"), ltt.getS(i, "external_ref"), ltt.getS(i, "security_key")
                ));
            }
        }

        return lRet;
    }

    /**
     * Returns the first match or null, with no user filter and no status condition.
     */
    public static Client loadClient(Connection cn, int id) throws TechException {
        List<Client> l = doLoadClient(cn," WHERE id = " + SQL.qq(id), null, -1);
        if (l.isEmpty()) return null;
        return l.get(0);
    }

    /**
     * If several clients share xref, the first one by name is returned.
     */
    public static Client loadClientByXref(Connection cn, String xref) throws TechException {
        List<Client> l = doLoadClient(cn, " WHERE external_ref = " + SQL.qq(xref), null, -1);
        if (l.isEmpty()) return null;
        return l.get(0);
    }

    /**
     * Makes the same two runs as Cases.saveCase, using ptClients: the list verb, then the edit
     * verb with TPF_XPAR1 "S" and each TABCLIENTS_ field taken from c. The id is read from ctx
     * after the edit run; failures are logged and rethrown as a TechException.
     */
    public static int saveClient(Client c, Connection cn, LUser user, LContext ctx, LDecoder dec, LProperties props) throws TechException {

        try {
            ptClients pc = new ptClients();

            // First the TPF details
            ctx.putS("TPF_VERBO", "qm_cfg2_clients_list");
            ctx.putS("TPF_XPAR1", "");

            pc.doRunExternal(ctx, cn, user, dec, props);
            ctx.putS("TPF_VERBO", "qm_cfg2_clients_edit");
            ctx.putS("TPF_XPAR1", "S");


            // Now the data
            ctx.putI("TABCLIENTS_id", c.getId());
            ctx.putS("TABCLIENTS_name", c.getName());
            ctx.putS("TABCLIENTS_contact", c.getContact());
            ctx.putS("TABCLIENTS_email", c.getEmail());
            ctx.putI("TABCLIENTS_status", c.getStatus());
            ctx.putS("TABCLIENTS_notes", c.getNotes());
            ctx.putS("TABCLIENTS_sys_optilock", c.getOptilock());
            ctx.putS("TABCLIENTS_external_ref", c.getExternalRef());
            ctx.putS("TABCLIENTS_security_key", c.getSecKey());

            pc.doRunExternal(ctx, cn, user, dec, props);
        } catch (Exception e) {
            logger.error("Error while saving client", e);
            throw new TechException("Error while saving client: " + c.toString() + " " + e.getMessage());
        }

        return ctx.getI("TABCLIENTS_id");
    }

    /**
     * Runs the list pass, then the same verb again with TPF_XPAR1 set to "DL:" plus the id;
     * failures are logged and give false.
     */
    public static boolean deleteClient(int clientId, Connection cn, LUser user, LContext ctx, LDecoder dec, LProperties props) throws TechException {
        ptClients pc = new ptClients();
        ctx.putS("TPF_VERBO", "qm_cfg2_clients_list");
        ctx.putS("TPF_XPAR1", "");
        try {
            pc.doRunExternal(ctx, cn, user, dec, props);
            ctx.putS("TPF_XPAR1", "DL:" + clientId );
            pc.doRunExternal(ctx, cn, user, dec, props);
        } catch (Exception e) {
            logger.error("Error while deleting client: " + clientId, e);
            return false;
        }
        return true;
    }

    /**
     * Unlike Cases.loadAllCases, this method applies the status condition.
     */
    public static List<Client> loadAllClients(Connection cn) throws TechException {
        return doLoadClient(cn, "WHERE status " + RowStatus.sqlInActiveOrNot(), null, -1);
    }

    /**
     * query becomes %query% and is matched against five columns. The status condition is ANDed
     * around all of them, and user filtering happens after the limit.
     */
    public static List<Client> findClientsByQuery(Connection cn, String query, LUser user, int limit) throws TechException {
        String search = SQL.qq("%" + query + "%");
        return doLoadClient(cn,
                "WHERE status " + RowStatus.sqlInActiveOrNot() + " AND " +
                "(" +
                "name like " + search +
                " OR contact like " + search +
                " OR  email like " + search +
                " OR  notes like " + search +
                " OR external_ref like " + search +
                "  )",
                user,
                limit
        );
    }

    /**
     * Empty input returns an immutable empty list with no query. Each row gives a VarClient of the
     * name and the lower-cased ref; refs with no matching client are simply absent.
     */
    public static List<VarItem> fetchVarClients(Connection cn, Collection<String> externalRefs) throws TechException {

        if (externalRefs.isEmpty()) {
            return Collections.emptyList();
        } else {
            LTable lt = SQL.selectLt(cn, "SELECT `name`, `external_ref` FROM qm_clients WHERE " +
                    SQL.clauseIn("external_ref", externalRefs)
            );

            List<VarItem> lRet = new ArrayList<>(lt.numRows());
            for (int i = 0; i < lt.numRows(); i++) {
                lRet.add(VarClient.build(lt.getS(i, 0), Str.lc(lt.getS(i, 1))));
            }
            return lRet;
        }
    }
}
