/*
 * Backs the list-and-edit pages of call_status. doRun loads the session environment and hands over
 * to PTProcessVerb, and PTSelectListSql builds the paged list. PTValidateRecord checks the record
 * held in pt_oC under the TABCALL_STATUS_ prefix in a fixed order: code, then description, then
 * uniqueness of the code. Only after all of those pass does it rewrite the code, the queue key and
 * the two flags.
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
 * Edits the call outcomes (table call_status), as the older qm_cfg_outcomes pages do. Verbs
 * qm_cfg2_outcomes_list / _edit; the JSON editor serves it as "outcome". An outcome has a status
 * code no other outcome has and a description; isContact and isSale are 0 or 1.
 */
public class ptOutcomes extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key with its ascending and its descending clause. The default list order
     * matches by_code ascending.
     */
    public static final String[][] SORTINGS = {
            {"by_code", "ORDER BY status_code ASC", "ORDER BY status_code DESC"},
            {"by_descr", "ORDER BY status_descr ASC", "ORDER BY status_descr DESC"},
            {"by_key", "ORDER BY read_key ASC", "ORDER BY read_key DESC"}
    };

    public ptOutcomes() {
        PTSetup(KA.TABELLA_CALL_STATUS, "TABCALL_STATUS", "status_id", "call_status", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The environment is taken from the session before PTProcessVerb runs.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The log names the record by its status code field.
        return EditorLoggingInfo.build(4061, 4062, "TABCALL_STATUS_status_code");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_OUTCOME");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "status_id, status_code, status_descr, read_key, isContact, isSale, seckey_queues";
        String sOrder = "ORDER BY status_code ASC";
        // A search also looks in seckey_queues. isContact and isSale are listed but not searched.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"status_code", "status_descr", "read_key", "seckey_queues"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM call_status WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM call_status ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // A copy that kept the original's status code would fail the uniqueness check, so only
        // status_code is handed to fixNewRecordName.
        fixNewRecordName("status_code");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABCALL_STATUS_status_id");
        // Only the trimmed code is written back. The description must not be blank, but it is
        // stored as entered.
        String code = pt_oC.getS("TABCALL_STATUS_status_code").trim();
        if (code.isEmpty()) {
            throw new UserException("Please enter a status code");
        }
        if (pt_oC.getS("TABCALL_STATUS_status_descr").trim().isEmpty()) {
            throw new UserException("Please enter a status code description");
        }
        if (isFieldValueAlreadyPresent(id, "status_code", code)) {
            throw new UserException("The status code you entered is already present.");
        }
        pt_oC.putS("TABCALL_STATUS_status_code", code);
        // Line breaks become spaces so that the queue key fits on one line, and the outer spaces
        // are trimmed. For example, "q1\r\nq2" becomes "q1  q2", with two spaces between the
        // parts.
        pt_oC.putS("TABCALL_STATUS_seckey_queues",
                pt_oC.getS("TABCALL_STATUS_seckey_queues").replace("\r", " ").replace("\n", " ").trim());
        // The two flags reach putInts only after every check has passed.
        putInts("isContact", "isSale");
    }
}
