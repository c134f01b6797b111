/*
 * Serves the clients list and edit pages through the hooks of the paged editor base class,
 * registered in the constructor with an explicit column map. A request runs through doRunExternal,
 * which sets the environment and processes the verb. doRun only gathers that environment from the
 * session and the servlet context, so a caller that already holds a context, connection, user and
 * decoder can enter directly. Saving trims the name, refuses a blank one and resolves the external
 * reference through validXref, which is static and works on whichever editor and table it is
 * given. Deleting counts the client's active and closed cases first.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.RowStatus;
import ch.garlevan.app.queuemetrics.qap.dataStructures.Clients;

import it.garlevan.app.queuemetrics.FA;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Edits the clients of the CRM (table qm_clients). Verbs qm_cfg2_clients_list / _edit; the agent
 * page saves and deletes clients through doRunExternal (Clients.saveClient / deleteClient).
 * A client without an external reference gets the next free "K-nnnn" code; a client that still
 * has cases cannot be deleted.
 */
public class ptClients extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /** The column map of qm_clients. */
    public static final String[][] TABELLA_CLIENTS = {
            {"id", "TABCLIENTS_id", "99", "?"},
            {"external_ref", "TABCLIENTS_external_ref", "99", "?"},
            {"name", "TABCLIENTS_name", "99", "?"},
            {"status", "TABCLIENTS_status", "99", "?"},
            {"notes", "TABCLIENTS_notes", "99", "?"},
            {"contact", "TABCLIENTS_contact", "99", "?"},
            {"email", "TABCLIENTS_email", "99", "?"},
            {"security_key", "TABCLIENTS_security_key", "99", "?"},
            // Dati tecnici
            {"sys_dt_creazione", "TABCLIENTS_sys_dt_creazione", "99", "?"},
            {"sys_user_creazione", "TABCLIENTS_sys_user_creazione", "99", "?"},
            {"sys_dt_modifica", "TABCLIENTS_sys_dt_modifica", "99", "?"},
            {"sys_user_modifica", "TABCLIENTS_sys_user_modifica", "99", "?"},
            {"sys_optilock", "TABCLIENTS_sys_optilock", "99", "?"}
    };

    /**
     * Sort keys by external reference or by name, each with its ascending and its descending
     * clause.
     */
    public static final String[][] SORTINGS = {
            {"by_ref", "ORDER BY external_ref ASC", "ORDER BY external_ref DESC"},
            {"by_name", "ORDER BY name ASC", "ORDER BY name DESC"}
    };

    public ptClients() {
        PTSetup(TABELLA_CLIENTS, "TABCLIENTS", "id", "qm_clients", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // doRun adds nothing of its own: all the work happens in doRunExternal, so both entry
        // points behave the same.
        doRunExternal((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
    }

    /**
     * The five arguments fill the same environment that doRun reads from the session.
     * PTSetEnvironment must run before PTProcessVerb, since the hooks use pt_oC and pt_conn.
     */
    public void doRunExternal(LContext oC, Connection conn, LUser ou, LDecoder dec, LProperties props)
            throws TechException, UserException, OptiLockException {
        PTSetEnvironment(oC, conn, ou, dec, props);
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(4301, 4302, "TABCLIENTS_name");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CLIENTS_EDIT");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "id, external_ref, name, contact, email, status";
        String sOrder = "ORDER BY name ASC";
        // A search also matches notes, a column the list does not select, so a row can match on
        // text that is not shown.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"name", "contact", "email", "notes", "external_ref"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM qm_clients WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM qm_clients ", sOrder);
        }
    }

    /**
     * The copy gets a code of its own when it is saved.
     */
    @Override
    public void PTCloneThisRecord(int natId) throws TechException, UserException {
        // With an empty reference, validXref generates a fresh code at save time instead of
        // refusing the copy for reusing the source's reference.
        pt_oC.putS("TABCLIENTS_external_ref", "");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABCLIENTS_id");
        String name = pt_oC.getS("TABCLIENTS_name").trim();
        String ref = pt_oC.getS("TABCLIENTS_external_ref").trim();
        if (name.isEmpty()) {
            throw new UserException("Invalid name");
        }
        pt_oC.putS("TABCLIENTS_name", name);
        // validXref runs against this editor's own table and connection, and its result, whether
        // generated or checked, replaces what was posted.
        pt_oC.putS("TABCLIENTS_external_ref", validXref(this, pt_conn, id, ref, Clients.CLIENT_PREFIX));
        // The status is read as an integer and written back, so whatever was posted is stored in
        // its numeric form.
        pt_oC.putI("TABCLIENTS_status", pt_oC.getI("TABCLIENTS_status"));
    }

    /**
     * A client with active or closed cases stays (merged cases don't count, as for the agent
     * page's list of the client's cases).
     */
    @Override
    public void PTAssertRecordIsDeletable(int id) throws TechException, UserException {
        // Only cases in the ACTIVE or CLOSED status count. Both codes are bound as parameters
        // taken from RowStatus rather than written into the query text.
        String sql = "SELECT COUNT(*) FROM qm_cases WHERE client_id = ? AND status IN (?, ?)";
        try (PreparedStatement ps = pt_conn.prepareStatement(sql)) {
            ps.setInt(1, id);
            ps.setInt(2, RowStatus.ACTIVE.dbCode);
            ps.setInt(3, RowStatus.CLOSED.dbCode);
            try (ResultSet rs = ps.executeQuery()) {
                // COUNT(*) always yields one row, so the delete is refused as soon as a single
                // qualifying case exists.
                if (rs.next() && rs.getInt(1) > 0) {
                    throw new UserException("Cannot delete client #" + id + " as it still has cases.");
                }
            }
        } catch (SQLException e) {
            // Any SQL failure becomes a TechException carrying the driver's message and the query
            // text. The try-with-resources blocks close the statement and the result set in either
            // case.
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }

    /**
     * The external reference to store for record id of the editor's table: the next free
     * prefix-nnnn code when ref is empty; otherwise ref, which must be a valid code that no other
     * record holds.
     */
    static String validXref(CacheAwarePagedTransactor pt, Connection conn, int id, String ref, String prefix)
            throws TechException, UserException {
        // An empty reference skips both checks below: the next unused code for the prefix in pt's
        // table is returned instead.
        if (ref.isEmpty()) {
            return Clients.getNextUnusedCode(conn, pt.getTable(), prefix);
        }
        // The format is checked before the duplicate lookup, so a malformed reference is refused
        // without querying the table.
        if (!Clients.isXrefNameValid(ref)) {
            throw new UserException("Invalid external reference '" + ref + "': 3 to 20 letters, digits or _-.@#/()=?^");
        }
        // The column name external_ref is fixed here, so any table reached through pt must have
        // that column. A reference that another record holds is refused.
        if (pt.isFieldValueAlreadyPresent(id, "external_ref", ref)) {
            throw new UserException("The external reference you entered is already present.");
        }
        return ref;
    }
}
