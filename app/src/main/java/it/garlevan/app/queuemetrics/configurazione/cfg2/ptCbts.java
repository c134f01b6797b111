/*
 * Serves the list and edit pages of qm_cbts through the hooks of the paged editor base class. The
 * constructor registers the table and its sortings, doRun sets the session environment and
 * processes the request's verb, and the hooks build the list query, prepare a copy and check a
 * record before it is saved. Saving needs a non-blank name that no other record holds, and the
 * name is stored trimmed.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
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
 * Edits the training courses (CBTs, table qm_cbts) that are sent to agents as training tasks. Verbs
 * qm_cfg2_cbts_list / _edit; the JSON editor serves it as "cbt". A training has a name no other
 * has; enabled is 0 or 1 (new ones are enabled).
 */
public class ptCbts extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key followed by its ascending and its descending ORDER BY clause; the
     * table is handed to PTSetup in the constructor.
     */
    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY cbt_name ASC", "ORDER BY cbt_name DESC"},
            {"by_key", "ORDER BY visibility_key ASC", "ORDER BY visibility_key DESC"},
            {"by_enabled", "ORDER BY enabled ASC", "ORDER BY enabled DESC"}
    };

    public ptCbts() {
        PTSetup(KA.TABELLA_CBTS, "TABCBTS", "id", "qm_cbts", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The environment comes from the session's TPF_CONTESTO, TPF_USER and TPF_DECODER
        // attributes. It is set before PTProcessVerb because the hooks below read pt_oC and the
        // connection.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        return EditorLoggingInfo.build(4131, 4132, "TABCBTS_cbt_name");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_CBTS");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "id, cbt_name, visibility_key, enabled";
        String sOrder = "ORDER BY cbt_name ASC";
        // Only a WithQuery request (in any case) with a non-empty query adds a filter over name
        // and key. WithQuery with an empty query lists every row, exactly as the else branch does.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"cbt_name", "visibility_key"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM qm_cbts WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM qm_cbts ", sOrder);
        }
    }

    /**
     * A copy that kept the source's name would fail the duplicate check in PTValidateRecord, so
     * its cbt_name is passed to fixNewRecordName.
     */
    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        fixNewRecordName("cbt_name");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABCBTS_id");
        String name = pt_oC.getS("TABCBTS_cbt_name").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the training's name");
        }
        // The trimmed name is what gets checked, so " Basics " clashes with a stored "Basics"; the
        // record's own id is passed along with it.
        if (isFieldValueAlreadyPresent(id, "cbt_name", name)) {
            throw new UserException("The training name you entered is already present.");
        }
        // The trimmed name is written back only after both checks pass, so a refused save leaves
        // the form's text as it was typed.
        pt_oC.putS("TABCBTS_cbt_name", name);
        putInts("enabled");
    }
}
