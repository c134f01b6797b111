/*
 * Builds the QA form models offered for one call. retrieveSelectableForms picks the forms:
 * unlocked ones whose input key the user holds, plus any form already filled in for the call. For
 * each form, getQaFormFromRow reads the form's structure row, its data row for the call, its
 * per-form item attributes and its comments, and assembles sections, ratings, items and totals
 * into a QAForm. The item catalogue is loaded once per request by getItemMap, and each form gets
 * copies of its entries. Call details come from the QAE_ session context keys, some of which
 * QAUtils.setupQACallInfo writes. The query helpers turn a TechException into an empty table.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.SqlCache;
import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps handling QA forms
 */
public class QAHelper {

    private static final Logger logger = LoggerFactory.getLogger(QAHelper.class);

    /**
     * The same tst string does two jobs: it finds the forms already filled in for the call, and it
     * is the call_id used to load each form's data and comments. The catalogue map is built once
     * and shared by every form. The result keeps retrieveSelectableForms' order: authorized forms
     * sorted by name, then any extra forms found for the call.
     */
    public static List<QAForm> getSelectableFormsForUser(final String tst, final LUser currentUser,
                                                         final LContext currentContext, final Connection conn) throws TechException {
        LTable selectableForms = QAHelper.retrieveSelectableForms(conn, currentUser, tst);
        ArrayList<QAForm> ret = new ArrayList<>();
        HashMap<String, QAItem> qaItemHashMap = QAHelper.getItemMap(conn);
        for (LRow currentRow : selectableForms.rows()) {
            QAForm qaForm = getQaFormFromRow(currentRow, qaItemHashMap, conn, currentContext, tst);
            ret.add(qaForm);
        }
        return ret;
    }

    /**
     * Columns 0 and 1 of the row are form_id and nome_form, as both selects in
     * retrieveSelectableForms return them. If the structure query returns no rows, the form comes
     * back with only its id and name set.
     */
    private static QAForm getQaFormFromRow(LRow currentRow, HashMap<String, QAItem> qaItemHashMap, Connection conn,
                                           LContext currentContext, final String callid) throws TechException {
        QAForm qaForm = new QAForm();
        int grandTotSum = 0;
        int grandTotMaxSum = 0;
        int grandTotWeight = 0;
        double grandAverage = 0;

        qaForm.setFormId(currentRow.getS(0));
        qaForm.setFormName(currentRow.getS(1));

        LTitledTable formstructure = QAHelper.getFormStructure(qaForm.formId, conn);

        LTitledTable formdata = QAHelper.getFormData(qaForm.formId, callid, conn);

        LTitledTable formitemsattributes = QAHelper.getFormItemsAttributes(qaForm.formId, conn);

        // True when qa_data already holds a row for this form and this call.
        boolean isCompiled = formdata.numRows() > 0;

        if (formstructure.numRows() > 0) {
            LRow formstructurerow0 = formstructure.rows().get(0);
            qaForm.setSecurityKeyInput(formstructurerow0.getS("seckey_input"));
            qaForm.setSecurityKeyReport(formstructurerow0.getS("seckey_report"));
            qaForm.setSecurityKeyQueues(formstructurerow0.getS("seckey_queues"));
            qaForm.setLocked(formstructurerow0.getS("is_locked").equals("y"));
            ArrayList<QASection> sections = new ArrayList<>();
            // All ten section slots are added even when empty, so index i - 1 lines up with
            // score_i and sectionweight_i in the data loop below.
            for (int i = 1; i <= 10; i++) {
                QASection qaSection = new QASection();
                qaSection.setTitle(formstructurerow0.getS("section_" + i));
                qaSection.setLength(formstructurerow0.getS("section_" + i + "_len"));
                sections.add(qaSection);
            }
            qaForm.setSections(sections);

            ArrayList<QARating> ratings = new ArrayList<>();
            // Each band starts one above the previous band's upper bound. For example, rating_1 =
            // 50, rating_2 = 75 and rating_3 = 90 give "0 - 50", "51 - 75", "76 - 90" and "91 -
            // 100". Every band starts with nOfItems 0 and visible set to true.
            ratings.add(new QARating(formstructurerow0.getS("rating_1"), "0 - "
                    + formstructurerow0.getS("rating_1"), formstructurerow0.getS("rating_1_label"),
                    formstructurerow0.getS("rating_1_labelshort"), 0, true));
            ratings.add(new QARating(formstructurerow0.getS("rating_2"), (formstructurerow0.getI("rating_1") + 1) + " - "
                    + formstructurerow0.getS("rating_2"), formstructurerow0.getS("rating_2_label"),
                    formstructurerow0.getS("rating_2_labelshort"), 0, true));
            ratings.add(new QARating(formstructurerow0.getS("rating_3"), (formstructurerow0.getI("rating_2") + 1) + " - "
                    + formstructurerow0.getS("rating_3"), formstructurerow0.getS("rating_3_label"),
                    formstructurerow0.getS("rating_3_labelshort"), 0, true));
            ratings.add(new QARating("100", (formstructurerow0.getI("rating_3") + 1) + " - " + 100,
                    formstructurerow0.getS("rating_4_label"), formstructurerow0.getS("rating_4_labelshort"), 0, true));
            qaForm.setRatings(ratings);

            // set item params
            ArrayList<QAItem> items = new ArrayList<>();
            LRow formdatarow0 = formdata.rows().get(0);
            qaForm.setFormDataId(formdatarow0.getS("qadata_id"));
            qaForm.setCompiled(isCompiled);
            String qaEditing = currentContext.getS("QAE_editing");
            // Edit mode needs three things: QAE_editing (set by setQaFormDataInEditMode) equals
            // this form's qadata_id, the form has data, and QAE_editing is not empty.
            qaForm.setEditing(qaEditing.equals(qaForm.getFormDataId()) && qaForm.isCompiled() && qaEditing.length() > 0);
            qaForm.setCallId(currentContext.getS("QAE_astclid"));
            qaForm.setCallTst(currentContext.getI("QAE_call_tst"));
            qaForm.setCaller(currentContext.getS("QAE_caller"));
            qaForm.setAgent(currentContext.getS("QAE_agent"));
            qaForm.setAgentGroupId(currentContext.getS("QAE_agent_group_id"));
            qaForm.setQueue(currentContext.getS("QAE_queue"));
            qaForm.setStatusCode(currentContext.getS("QAE_stcode"));
            qaForm.setDecodedStatusCode(currentContext.getS("QAE_stcodeDesc"));
            qaForm.setGraderType(formdatarow0.getS("grader_type"));
            qaForm.setFormComment(formdatarow0.getS("form_comment"));

            // Section weights above zero add up into grandTotWeight. A section average is its
            // score divided by its weight, formatted with at most one decimal: score 17 with
            // weight 3 gives "5.7", and weight 0 gives "0".
            for (int i = 1; i <= 10; i++) {
                String sum = formdatarow0.getS("score_" + i);
                String weight = formdatarow0.getS("sectionweight_" + i);
                qaForm.getSections().get(i - 1).setSum(sum);
                qaForm.getSections().get(i - 1).setWeight(weight);
                if (U.cint(weight) > 0)
                    grandTotWeight += U.cint(weight);
                double average = U.cint(weight) > 0 ? (double) U.cint(sum) / U.cint(weight) : 0;
                DecimalFormat df = new DecimalFormat("###.#");
                qaForm.getSections().get(i - 1).setAverage(df.format(average));
            }
            // extract Items
            for (int i = 1; i <= 130; i++) {
                String itemCode = formstructurerow0.getS("item_" + i);
                if (itemCode.length() > 0) {
                    if (qaItemHashMap.containsKey(itemCode)) {
                        // The copy lets the value, N/A flag and form attributes be set without
                        // touching the shared catalogue entry.
                        QAItem item = new QAItem(qaItemHashMap.get(itemCode));
                        String value = formdata.getS(0, "itemval_" + i);
                        item.value = value;
                        // This column name must match the ISNULL alias that getFormData selects,
                        // so an item stored as SQL NULL is flagged N/A.
                        item.setNa(formdata.getI(0, "ISNULL(itemval_" + i + ")") == 1);
                        applyFormSpecificItemAttributes(item, formitemsattributes);
                        items.add(item);
                        grandTotSum += U.cint(value);
                        grandTotMaxSum += 100;
                    } else {
                        QAHelper.logger.error("WARNING: Invalid Code in QA Form. " +
                                "Is it using an item that no longer exists? Skipping.");
                    }
                }
            }
            qaForm.items = items;
            // Comment columns are read by position, so their order must stay in step with the
            // query inside commentsHandler.readComments.
            LTable commentsTable = it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler.readComments(conn, callid, qaForm.formId);
            ArrayList<QAComment> qaComments = new ArrayList<>();
            for (LRow row : commentsTable.rows()) {
                QAComment comment = new QAComment(row.getS(0), row.getS(6), row.getS(1), row.getS(4), row.getS(2));
                qaComments.add(comment);
            }
            qaForm.comments = qaComments;

            qaForm.totSum = "" + grandTotSum;
            qaForm.totMaxSum = "" + grandTotMaxSum;
            // The overall average uses integer division of the item total by the summed positive
            // section weights: 230 / 4 gives "57". With no weight it is "0".
            qaForm.average = grandTotWeight > 0 ? "" + (grandTotSum / grandTotWeight) : "0";

            return qaForm;
        }
        return qaForm;
    }

    /**
     * Sets qaData ID in Edit Mode
     *
     * @param currentUser
     * @param currentContext
     * @param tst
     */
    public static void setQaFormDataInEditMode(LUser currentUser, LContext currentContext, final String tst) throws TechException {
        // Only a user holding both QA_REPLACE and QA_REMOVE changes the context. Otherwise any
        // earlier QAE_editing value stays as it was.
        if (currentUser.hasKey("QA_REPLACE") && (currentUser.hasKey("QA_REMOVE"))) {
            currentContext.putS("QAE_editing", tst);
        }
    }

    /**
     * Retrieves the Forms we are authorized to select.
     *
     * @param c       A valid DB connection
     * @param cu      The current user
     * @param callTst The call id; forms already filled in for this call are added to the list
     *                even if the user could not otherwise select them
     * @return A list of forms, ready for display
     * @throws TechException
     */
    public static LTable retrieveSelectableForms(Connection c, LUser cu, String callTst) throws TechException {
        // Column 2 is seckey_input, and a form is kept only when the user holds that key. Locked
        // forms are left out at this stage.
        LTable ltOrg = SqlCache.selectLt_30s(c, "SELECT `form_id`, `nome_form`, `seckey_input`" +
                "   FROM `qa_forms`" +
                "  WHERE is_locked <> 'y'" +
                "  ORDER BY nome_form ");
        LTable ret = new LTable();
        for (int i = 0; i < ltOrg.numRows(); i++) {
            if (cu.hasKey(ltOrg.getS(i, 2))) {
                ret.addLtRow(ltOrg, i);
            }
        }

        // With an empty callTst, only the authorized forms are returned. Otherwise, forms with
        // data for this call are appended even if they are locked or the user lacks their key. A
        // linear scan on form_id stops a form already in the list from being added twice.
        if (callTst.length() > 0) {
            LTable ltForms = SQL.selectLt(c, "SELECT DISTINCT F.form_id, F.nome_form, F.seckey_input" +
                    "   FROM qa_data D, qa_forms F" +
                    "  WHERE D.call_id = '" + SQL.quoteString(callTst) + "'" +
                    "    AND D.form_id = F.form_id ");

            for (int i = 0; i < ltForms.numRows(); i++) {
                int found = 0;
                int form_id = ltForms.getI(i, 0);
                for (int j = 0; j < ret.numRows() && found == 0; j++) {
                    if (form_id == ret.getI(j, 0))
                        found = 1;
                }
                if (found == 0)
                    ret.addLtRow(ltForms, i);
            }
        }
        return ret;
    }

    public static LTitledTable getFormStructure(String formid, Connection conn) {
        String sql = "SELECT * FROM qa_forms WHERE form_id = " + SQL.qq(formid);
        LTitledTable formstructure;
        try {
            // When the query fails, an empty table comes back, so getQaFormFromRow builds a form
            // with only its id and name.
            formstructure = SQL.selectLtt(conn, sql);
        } catch (TechException e) {
            formstructure = new LTitledTable();
        }
        return formstructure;
    }

    public static LTitledTable getFormData(String formid, String call_id, Connection conn) {
        // The list has twelve fixed columns, then a value and an ISNULL flag for items 1 to 130,
        // then a score and a weight for sections 1 to 10. These names must match what
        // getQaFormFromRow reads.
        StringBuilder sb = new StringBuilder();
        sb.append("qadata_id, call_id, call_tst, call_caller, call_agent, call_agent_group_id, call_queue, call_status_code, " +
                "form_id, status, grader_type, form_comment");
        for (int i = 0; i < 130; i++) {
            sb.append(", itemval_").append(i + 1).append(", ISNULL(itemval_" + (i + 1) + ")");
        }
        // the section sums and weights that getQaFormFromRow reads
        for (int i = 1; i <= 10; i++) {
            sb.append(", score_").append(i).append(", sectionweight_").append(i);
        }
        String sql = "SELECT " + sb.toString() + " FROM qa_data WHERE form_id = " + SQL.qq(formid) + " AND call_id = " + SQL.qq(call_id);

        LTitledTable formdata;
        try {
            formdata = SQL.selectLtt(conn, sql);
        } catch (TechException e) {
            formdata = new LTitledTable();
        }
        return formdata;
    }

    /**
     * The map is keyed by item_code, and a later row with the same code replaces an earlier one.
     * Each flag is true only when its column equals 1. The map is empty if the catalogue query
     * fails.
     */
    private static HashMap<String, QAItem> getItemMap(Connection conn) {
        HashMap<String, QAItem> retval = new HashMap<String, QAItem>();
        for (LRow row0 : QAHelper.getItemsAttributes(conn).rows()) {
            QAItem item = new QAItem(row0.getS("item_code"));
            item.description = row0.getS("item_desc");
            item.valueType = row0.getS("valuetype");
            item.ddRanges = row0.getS("ddranges");
            item.weight = row0.getI("weight");
            item.isShortcut = row0.getI("shortcut") == 1;
            item.isSectionShortcut = row0.getI("ses_shortcut") == 1;
            item.isMandatory = row0.getI("mandatory") == 1;
            retval.put(item.code, item);
        }
        return retval;
    }

    public static LTitledTable getItemsAttributes(Connection conn) {
        String sql = "SELECT * FROM qa_forms_items";
        LTitledTable itemsattributes;
        try {
            itemsattributes = SQL.selectLtt(conn, sql);
        } catch (TechException e) {
            itemsattributes = new LTitledTable();
        }
        return itemsattributes;
    }

    public static LTitledTable getFormItemsAttributes(String formid, Connection conn) {
        String sql = "SELECT * FROM qa_forms_items_attr where form_id = " + SQL.qq(formid);
        LTitledTable formitemsattributes;
        try {
            formitemsattributes = SQL.selectLtt(conn, sql);
        } catch (TechException e) {
            formitemsattributes = new LTitledTable();
        }
        return formitemsattributes;
    }

    /**
     * Every attribute row whose item_code matches is applied. Unknown attr_type values are
     * ignored. extrascore and nonscoring become true only for the value "1", and "rule" sets the
     * dependency flag whatever its value. If a type repeats, the last row wins.
     */
    public static void applyFormSpecificItemAttributes(QAItem item, LTitledTable formitemsattributes) {
        for (LRow row : formitemsattributes.rows()) {
            if (row.getS("item_code").equals(item.code)) {
                String attrType = row.getS("attr_type");
                String attrValue = row.getS("attr_value");
                switch (attrType) {
                    case "extrascore":
                        item.setExtraScore(attrValue.equals("1"));
                        break;
                    case "nonscoring":
                        item.setNonScoring(attrValue.equals("1"));
                        break;
                    case "rule":
                        item.setHasDependencyRule(true);
                        break;
                }
            }
        }
    }
}
