/*
 * Backs the list-and-edit pages of code_possibili. doRun loads the session environment and hands
 * over to PTProcessVerb, and PTSelectListSql builds the paged list and its search.
 * PTValidateRecord works on the record held in pt_oC under the TABQUEUES_ prefix. It requires a
 * name and a composition and checks that the name is unique. After that it writes both values back
 * trimmed and passes every column in INTS to putInts.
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
 * Edits the queues (table code_possibili). Verbs qm_cfg2_queues_list / _edit; the JSON editor
 * serves it as "queue". A queue has a name no other queue has and a composition: the PBX queues
 * it is made of ("q1|q2", or wildcards that BasicSettings expands). The agents of each level
 * (agenti_membri, agenti_spilloff_1/_2) are "Agent/101|Agent/102".
 */
public class ptQueues extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key with its ascending and its descending clause. by_key sorts on
     * visibility_key, and the default list order matches by_name ascending.
     */
    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY nome_coda ASC", "ORDER BY nome_coda DESC"},
            {"by_composition", "ORDER BY composizione_coda ASC", "ORDER BY composizione_coda DESC"},
            {"by_direction", "ORDER BY q_direction ASC", "ORDER BY q_direction DESC"},
            {"by_key", "ORDER BY visibility_key ASC", "ORDER BY visibility_key DESC"}
    };

    /** The integer columns of the map */
    private static final String[] INTS = {"q_frontpage", "wb_recallmaxdays", "sl_calls_y", "sl_calls_r",
            "sl_ag_calls_y", "sl_ag_calls_r", "sl_ag_pause_y", "sl_ag_pause_r", "sl_ag_wait_y", "sl_ag_wait_r",
            "sl_talktime_y", "sl_talktime_r", "sl_waittime_y", "sl_waittime_r", "protected_from_update",
            "protected_from_delete", "amo_enabled"};

    public ptQueues() {
        // Binds the editor to code_possibili, with id_coda as the record id and TABQUEUES_ as the
        // key prefix.
        PTSetup(KA.TABELLA_CODE_POSSIBILI, "TABQUEUES", "id_coda", "code_possibili", 30, SORTINGS);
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
        // The log names the record by its queue name field.
        return EditorLoggingInfo.build(4031, 4032, "TABQUEUES_nome_coda");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_QUEUE");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        // Of the three agent levels, only agenti_membri is among the listed fields.
        String sCampi = "id_coda, nome_coda, composizione_coda, q_direction, visibility_key, agenti_membri";
        String sOrder = "ORDER BY nome_coda ASC";
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            // A search also covers both spill-off agent columns, which are not selected, so a
            // queue can be found by an agent of any level.
            String sWhere = SQL.smartLikeFields(new String[]{"nome_coda", "composizione_coda", "agenti_membri",
                    "agenti_spilloff_1", "agenti_spilloff_2", "visibility_key"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM code_possibili WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM code_possibili ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // A copy that kept the original's name would fail the uniqueness check, so nome_coda goes
        // to fixNewRecordName.
        fixNewRecordName("nome_coda");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABQUEUES_id_coda");
        // Both values are trimmed before the checks, so whitespace alone counts as empty.
        String name = pt_oC.getS("TABQUEUES_nome_coda").trim();
        String composition = pt_oC.getS("TABQUEUES_composizione_coda").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the queue's name");
        }
        // The composition is only required to be non-blank; its parts and wildcards are not
        // checked here.
        if (composition.isEmpty()) {
            throw new UserException("Please enter the queue's composition");
        }
        // Uniqueness applies to the name alone, so two queues may share the same composition.
        if (isFieldValueAlreadyPresent(id, "nome_coda", name)) {
            throw new UserException("The queue name you entered is already present.");
        }
        // The trimmed values are written back only after all three checks have passed.
        pt_oC.putS("TABQUEUES_nome_coda", name);
        pt_oC.putS("TABQUEUES_composizione_coda", composition);
        // The whole INTS array is passed to putInts in a single call, so an integer column missing
        // from INTS is never handed to putInts.
        putInts(INTS);
    }
}
