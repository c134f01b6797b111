/*
 * Backs the list-and-edit pages of pause_codes. doRun loads the session environment and hands over
 * to PTProcessVerb, and PTSelectListSql builds the paged list. PTValidateRecord checks the record
 * held in pt_oC under the TABPCODES_ prefix: the code must be present, the description must be
 * present, and the code must be unique, in that order. Only then does it rewrite the trimmed code
 * and the two flags.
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
 * Edits the pause codes the agents give when they pause (table pause_codes). Verbs
 * qm_cfg2_pcodes_list / _edit; the JSON editor serves it as "pause". A pause code has a code no
 * other has and a description; isBillable and isPayable are 0 or 1.
 */
public class ptPcodes extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key with its ascending and its descending clause. The default list order
     * matches by_code ascending.
     */
    public static final String[][] SORTINGS = {
            {"by_code", "ORDER BY pcode ASC", "ORDER BY pcode DESC"},
            {"by_descr", "ORDER BY pcode_desc ASC", "ORDER BY pcode_desc DESC"},
            {"by_key", "ORDER BY read_key ASC", "ORDER BY read_key DESC"}
    };

    public ptPcodes() {
        PTSetup(KA.TABELLA_PAUSE_CODES, "TABPCODES", "pcode_id", "pause_codes", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The environment is set from the session before PTProcessVerb runs.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The log names the record by the TABPCODES_pcode field.
        return EditorLoggingInfo.build(4071, 4072, "TABPCODES_pcode");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_PCODE");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "pcode_id, pcode, pcode_desc, read_key, isBillable, isPayable";
        String sOrder = "ORDER BY pcode ASC";
        // A search covers code, description and read key. isBillable and isPayable are listed but
        // never searched.
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"pcode", "pcode_desc", "read_key"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM pause_codes WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM pause_codes ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // A copy that kept the original's pause code would fail the uniqueness check, so pcode is
        // handed to fixNewRecordName.
        fixNewRecordName("pcode");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABPCODES_pcode_id");
        // The code is trimmed before the checks, so " P1 " and "P1" clash in the uniqueness check.
        String code = pt_oC.getS("TABPCODES_pcode").trim();
        if (code.isEmpty()) {
            throw new UserException("Please enter a pause code");
        }
        // The description only has to be non-blank, and it is stored untrimmed.
        if (pt_oC.getS("TABPCODES_pcode_desc").trim().isEmpty()) {
            throw new UserException("Please enter a pause code description");
        }
        if (isFieldValueAlreadyPresent(id, "pcode", code)) {
            throw new UserException("The pause code you entered is already present.");
        }
        // Nothing is rewritten until all three checks have passed.
        pt_oC.putS("TABPCODES_pcode", code);
        // The flags are handed to putInts after the code is stored.
        putInts("isBillable", "isPayable");
    }
}
