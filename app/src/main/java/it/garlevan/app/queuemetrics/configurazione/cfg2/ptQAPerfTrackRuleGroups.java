/*
 * Backs the list-and-edit pages of qa_perftrack_rulegroups, whose records hold an id and a
 * queue_id. doRun loads the session environment and hands over to PTProcessVerb, and
 * PTSelectListSql lists each group with its queue's name joined from code_possibili.
 * PTValidateRecord parses queue_id as an int and requires a code_possibili row with that id. It
 * also requires that no other group uses the queue, and then writes the parsed value back.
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
 * Edits the groups of performance-tracking rules (table qa_perftrack_rulegroups): one group for
 * each queue whose agents are tracked. Verbs qm_cfg2_qa_perftrack_rulegroups_list / _edit, key
 * QA_PERF_RULES; the JSON editor serves it as "perftrackRule", with the queue by name. The queue
 * must exist and have no other group.
 */
public class ptQAPerfTrackRuleGroups extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * The only sort is on the joined name Q.nome_coda, so it depends on the Q alias in the list
     * query.
     */
    public static final String[][] SORTINGS = {
            {"by_queue", "ORDER BY Q.nome_coda ASC", "ORDER BY Q.nome_coda DESC"}
    };

    public ptQAPerfTrackRuleGroups() {
        // The record id column is id, and the field keys are prefixed TABQA_PERFTRACK_.
        PTSetup(KA.TABELLA_QA_PERFTRACK_RULEGROUPS, "TABQA_PERFTRACK", "id", "qa_perftrack_rulegroups", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The log names the record by its queue id field, not by the queue's name.
        return EditorLoggingInfo.build(4151, 4152, "TABQA_PERFTRACK_queue_id");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("QA_PERF_RULES");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "G.id, G.queue_id, Q.nome_coda";
        // The LEFT JOIN keeps a group whose queue_id matches no queue, and that group's name comes
        // back null.
        String sFrom = "FROM qa_perftrack_rulegroups G LEFT JOIN code_possibili Q ON G.queue_id = Q.id_coda ";
        String sOrder = "ORDER BY Q.nome_coda ASC";
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            // A search looks only at the queue name, through the same join.
            PTSetPagedQuery("Restriction: " + sQuery, sCampi,
                    sFrom + "WHERE " + SQL.smartLikeFields(new String[]{"Q.nome_coda"}, sQuery), sOrder);
        } else {
            PTSetPagedQuery("", sCampi, sFrom, sOrder);
        }
    }

    /**
     * The queue is cleared so that the user must choose one. A copy left on the original's queue
     * would fail the one-group-per-queue check.
     */
    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // the copy is for another queue: the user chooses it
        pt_oC.putS("TABQA_PERFTRACK_queue_id", "");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABQA_PERFTRACK_id");
        // The field is read as an int, and putI later stores this parsed value in place of the
        // text that was entered.
        int queue = pt_oC.getI("TABQA_PERFTRACK_queue_id");
        // A count of 0 for this id means no such queue exists, and the record is rejected.
        if (selectInt("SELECT COUNT(*) FROM code_possibili WHERE id_coda = ?", queue) == 0) {
            throw new UserException("Please choose an existing queue");
        }
        // The uniqueness helper takes text, so the queue is passed as a string: queue 12 is
        // checked as "12".
        if (isFieldValueAlreadyPresent(id, "queue_id", Integer.toString(queue))) {
            throw new UserException("A group of rules for this queue is already present.");
        }
        pt_oC.putI("TABQA_PERFTRACK_queue_id", queue);
    }
}
