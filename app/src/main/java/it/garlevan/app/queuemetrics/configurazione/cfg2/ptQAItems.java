/*
 * Backs the list-and-edit pages of qa_forms_items. doRun loads the session environment and hands
 * over to PTProcessVerb, and PTSelectListSql builds the paged list. PTValidateRecord checks the
 * record held in pt_oC under the TABQA_ITEMS_ prefix: code, description, value type and uniqueness
 * of the code, in that order. It then writes back the trimmed code and the lower-cased type, the
 * dropdown options as returned by QAItemTypeHandler, and four integer columns.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.html.QAItemTypeHandler;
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
 * Edits the items that QA forms are made of (table qa_forms_items): the code the forms list,
 * a description, the kind of answer (valuetype: yesno, dropdown or freevalue), the options of a
 * dropdown (ddranges, "0:Bad|50:Fair|100:Good", as QAItemTypeHandler checks and cleans them),
 * weight, shortcuts and whether it is mandatory. Verbs qm_cfg2_qa_items_list / _edit; the JSON
 * editor serves it as "qaItem". An item has a code no other item has and a description.
 */
public class ptQAItems extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    /**
     * Each row is a sort key with its ascending and its descending clause. by_type sorts on
     * valuetype, and the default list order matches by_code ascending.
     */
    public static final String[][] SORTINGS = {
            {"by_code", "ORDER BY item_code ASC", "ORDER BY item_code DESC"},
            {"by_descr", "ORDER BY item_desc ASC", "ORDER BY item_desc DESC"},
            {"by_type", "ORDER BY valuetype ASC", "ORDER BY valuetype DESC"}
    };

    /**
     * The accepted value types, compared after trimming and lower-casing.
     */
    private static final List<String> VALUE_TYPES = Str.iListOf("yesno", "dropdown", "freevalue");

    public ptQAItems() {
        // Binds the editor to qa_forms_items, with the TABQA_ITEMS_ key prefix and item_id as the
        // record id.
        PTSetup(KA.TABELLA_QA_FORMS_ITEMS, "TABQA_ITEMS", "item_id", "qa_forms_items", 30, SORTINGS);
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext sc, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession ses = req.getSession();
        // The session environment is set before PTProcessVerb runs.
        PTSetEnvironment((LContext) ses.getAttribute("TPF_CONTESTO"), conn, (LUser) ses.getAttribute("TPF_USER"),
                (LDecoder) ses.getAttribute("TPF_DECODER"), FA.props(sc));
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The log names the record by its item code field.
        return EditorLoggingInfo.build(4101, 4102, "TABQA_ITEMS_item_code");
    }

    @Override
    public List<String> requiredSecurityKeys() {
        return Str.iListOf("USR_QAEDIT");
    }

    @Override
    public void PTSelectListSql(String tipo, String sQuery) throws TechException {
        String sCampi = "item_id, item_code, item_desc, valuetype, ddranges, weight, mandatory";
        String sOrder = "ORDER BY item_code ASC";
        if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {
            // A search covers code, description and type. ddranges, weight and mandatory are
            // listed but not searched.
            String sWhere = SQL.smartLikeFields(new String[]{"item_code", "item_desc", "valuetype"}, sQuery);
            PTSetPagedQuery("Restriction: " + sQuery, sCampi, "FROM qa_forms_items WHERE " + sWhere, sOrder);
        } else {
            PTSetPagedQuery("", sCampi, "FROM qa_forms_items ", sOrder);
        }
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        // freevalue is in VALUE_TYPES, so a new item left at its default type passes the type
        // check.
        pt_oC.putS("TABQA_ITEMS_valuetype", "freevalue");
    }

    @Override
    public void PTCloneThisRecord(int id) throws TechException, UserException {
        // A copy that kept the original's code would fail the uniqueness check, so item_code goes
        // to fixNewRecordName.
        fixNewRecordName("item_code");
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        int id = pt_oC.getI("TABQA_ITEMS_item_id");
        String code = pt_oC.getS("TABQA_ITEMS_item_code").trim();
        // The type is normalized before the check, so "YesNo " becomes "yesno", and that form is
        // what gets stored.
        String type = pt_oC.getS("TABQA_ITEMS_valuetype").trim().toLowerCase();
        if (code.isEmpty()) {
            throw new UserException("Please enter the item's code");
        }
        if (pt_oC.getS("TABQA_ITEMS_item_desc").trim().isEmpty()) {
            throw new UserException("Please enter the item's description");
        }
        if (!VALUE_TYPES.contains(type)) {
            throw new UserException("The value type must be one of " + String.join(", ", VALUE_TYPES));
        }
        // Uniqueness is on the code only, so two items may share a description.
        if (isFieldValueAlreadyPresent(id, "item_code", code)) {
            throw new UserException("The item code you entered is already present.");
        }
        pt_oC.putS("TABQA_ITEMS_item_code", code);
        pt_oC.putS("TABQA_ITEMS_valuetype", type);
        // The options are checked only after the type has passed and been lower-cased, because the
        // type is passed along with them. The returned string replaces the field.
        pt_oC.putS("TABQA_ITEMS_ddranges", QAItemTypeHandler.ValidateMultiOptionString(pt_oC.getS("TABQA_ITEMS_ddranges").trim(), type));
        // Four integer columns go to putInts, including shortcut and ses_shortcut, which the list
        // does not show.
        putInts("weight", "shortcut", "ses_shortcut", "mandatory");
    }
}
