/*
 * Backs the list-and-edit pages of known_numbers. The constructor binds the editor to the table,
 * and doRun loads the session environment and then hands over to PTProcessVerb. The PT* methods
 * are overridden hooks that work on the record held in pt_oC, whose keys are the TABKNOWN_NUMBERS_
 * prefix followed by a column name. PTSetEmptyRecord and PTCloneThisRecord prepare a new record,
 * and PTSelectListSql builds the paged list. PTValidateRecord checks the number, action and
 * uniqueness, and only after that rewrites the fields.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.xmlrpc.json.lookup.NumberNormalizer;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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
 * Edits the numbers the PBX asks about through the number lookup (table known_numbers). Verbs
 * qm_cfg2_known_numbers_list / _edit; the JSON editor serves it as "knownnumber". The lookup
 * finds a number by its digits (normalized_number, set here from number), so no two records have
 * the same digits; its action is one the lookup knows (NONE, VIP or BLACKLIST). An expiry of
 * 0000-00-00 00:00:00 (or none) never expires.
 */
public class ptKnownNumbers extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key followed by its ascending and its descending ORDER BY clause.
     * by_number sorts on the normalized digits, not on the number as typed, which matches the
     * default list order.
     */
    public static final String[][] SORTINGS = {
            {"by_number", "ORDER BY normalized_number ASC", "ORDER BY normalized_number DESC"},
            {"by_name", "ORDER BY name ASC", "ORDER BY name DESC"},
            {"by_action", "ORDER BY action ASC", "ORDER BY action DESC"},
            {"by_hits", "ORDER BY n_hits ASC", "ORDER BY n_hits DESC"}
    };

    /** The actions of the number lookup (NumberLookupSvc.NumAction) that a record may hold */
    private static final List<String> ACTIONS = Str.iListOf("NONE", "VIP", "BLACKLIST");

    /**
     * The timestamp that validation writes into a blank expiry or last-hit field; the class
     * comment reads it as never expiring.
     */
    private static final String NO_DATE = "0000-00-00 00:00:00";

    public ptKnownNumbers() {
        // Binds this editor to known_numbers, with field keys prefixed TABKNOWN_NUMBERS_,
        // number_id as the record id, and the SORTINGS above.
        PTSetup(KA.TABELLA_KNOWN_NUMBERS, "TABKNOWN_NUMBERS", "number_id", "known_numbers", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The context, user and decoder are taken from the session on each call, and they are set
        // before PTProcessVerb runs.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The last argument is the same field key that PTValidateRecord reads for the number.
        return EditorLoggingInfo.build(4141, 4142, "TABKNOWN_NUMBERS_number");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // A one-element list: USR_KNUMBERS is the only key asked for.
        return Str.iListOf("USR_KNUMBERS");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "number_id, number, name, action, affinity, expires_on, n_hits, last_hit";
        String sOrder = "ORDER BY normalized_number ASC";
        // A search runs only when tipo is WithQuery, in any case, and the text is not empty. It
        // also matches normalized_number, although that column is not among the selected fields.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"number", "normalized_number", "name", "action", "affinity"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM known_numbers WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM known_numbers ", sOrder);
        }
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        // NONE is in ACTIONS, so a new record left at its default action passes the action check.
        pt_oC.putS("TABKNOWN_NUMBERS_action", "NONE");
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // the copy is a new number: the user enters it
        pt_oC.putS("TABKNOWN_NUMBERS_number", "");
        // A copy that kept the original's number would carry the same normalized digits and fail
        // the duplicate check. The hit counter and the last hit belong to the original, so they
        // are cleared as well.
        pt_oC.putS("TABKNOWN_NUMBERS_normalized_number", "");
        pt_oC.putS("TABKNOWN_NUMBERS_n_hits", "");
        pt_oC.putS("TABKNOWN_NUMBERS_last_hit", "");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABKNOWN_NUMBERS_number_id");
        String number = pt_oC.getS("TABKNOWN_NUMBERS_number").trim();
        // The digits come from the trimmed number before any check runs, so text that is not blank
        // but normalizes to nothing is still rejected.
        String normalized = NumberNormalizer.normalize(number);
        // Upper-casing lets "vip" or "Vip" pass the check, and the record is stored as VIP.
        String action = pt_oC.getS("TABKNOWN_NUMBERS_action").trim().toUpperCase();
        if (normalized.isEmpty()) {
            throw new UserException("Please enter a number");
        }
        if (!ACTIONS.contains(action)) {
            throw new UserException("The action must be one of " + String.join(", ", ACTIONS));
        }
        // Uniqueness is tested on the normalized form, so any two numbers with the same normalized
        // digits clash, however differently they were typed.
        if (isFieldValueAlreadyPresent(id, "normalized_number", normalized)) {
            throw new UserException("The number you entered is already present.");
        }
        // Fields are written back only after every check has passed, so a rejected record keeps
        // the values as the user entered them.
        pt_oC.putS("TABKNOWN_NUMBERS_number", number);
        pt_oC.putS("TABKNOWN_NUMBERS_normalized_number", normalized);
        pt_oC.putS("TABKNOWN_NUMBERS_action", action);
        // A blank or whitespace-only date becomes NO_DATE, so "" turns into 0000-00-00 00:00:00. A
        // non-blank value is stored exactly as typed, neither trimmed nor checked.
        for (String d : new String[]{"TABKNOWN_NUMBERS_expires_on", "TABKNOWN_NUMBERS_last_hit"}) {
            if (pt_oC.getS(d).trim().isEmpty()) {
                pt_oC.putS(d, NO_DATE);
            }
        }
        putInts("n_hits");
    }
}
