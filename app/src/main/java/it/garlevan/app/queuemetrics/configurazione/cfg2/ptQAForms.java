package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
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
 * Edits the QA forms (table qa_forms): name, the keys to fill in (seckey_input) and to report
 * (seckey_report) a form and the queues it is for, whether it is locked ('y' / 'n') and its rating
 * bands: rating_1 <= rating_2 <= rating_3 are the upper bounds of the first three bands (the
 * fourth ends at 100), each with its label and short label. The sections and items are edited
 * on mostraPaginaQAFormsItems. Verbs qm_cfg2_qa_forms_list / _edit; the JSON editor serves it as
 * "qaForm". A form has a name no other form has; a copy takes the layout of its original.
 */
public class ptQAForms extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    public static final String[][] SORTINGS = {
            {"by_name", "ORDER BY nome_form ASC", "ORDER BY nome_form DESC"},
            {"by_locked", "ORDER BY is_locked ASC", "ORDER BY is_locked DESC"}
    };

    public ptQAForms() {
        PTSetup(KA.TABELLA_QA_FORMS, "TABQA_FORMS", "form_id", "qa_forms", 30, SORTINGS);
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
        return EditorLoggingInfo.build(4091, 4092, "TABQA_FORMS_nome_form");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_QAEDIT");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "form_id, nome_form, seckey_input, seckey_report, seckey_queues, is_locked";
        String sOrder = "ORDER BY nome_form ASC";
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            String sWhere = SQL.smartLikeFields(new String[]{"nome_form", "seckey_input", "seckey_report", "seckey_queues"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM qa_forms WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM qa_forms ", sOrder);
        }
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        fixNewRecordName("nome_form");
    }

    @Override
    public void PTRecordJustCloned(int idOriginal, int idClone) throws TechException {
        QAFormInfo layout = new QAFormInfo();
        layout.DBLoad(pt_conn, idOriginal);
        try {
            // a new row's optimistic lock is 0
            layout.DBSave(pt_conn, pt_oU, idClone, "0");
        } catch (OptiLockException e) {
            throw new TechException(e.getMessage(), e);
        }
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABQA_FORMS_form_id");
        String name = pt_oC.getS("TABQA_FORMS_nome_form").trim();
        if (name.isEmpty()) {
            throw new UserException("Please enter the form's name");
        }
        if (isFieldValueAlreadyPresent(id, "nome_form", name)) {
            throw new UserException("The form name you entered is already present.");
        }
        putInts("rating_1", "rating_2", "rating_3");
        int r1 = pt_oC.getI("TABQA_FORMS_rating_1");
        int r2 = pt_oC.getI("TABQA_FORMS_rating_2");
        int r3 = pt_oC.getI("TABQA_FORMS_rating_3");
        if (r1 < 0 || r1 > r2 || r2 > r3 || r3 > 100) {
            throw new UserException("The ratings must grow from 0 to 100: rating 1 <= rating 2 <= rating 3");
        }
        pt_oC.putS("TABQA_FORMS_nome_form", name);
        pt_oC.putS("TABQA_FORMS_is_locked", pt_oC.getS("TABQA_FORMS_is_locked").trim().equalsIgnoreCase("y") ? "y" : "n");
        pt_oC.putS("TABQA_FORMS_seckey_queues",
                pt_oC.getS("TABQA_FORMS_seckey_queues").replace("\r", " ").replace("\n", " ").trim());
    }
}
