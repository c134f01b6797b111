package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.caricamento.QA.commentsHandler;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.HashMap;

/**
 * A QA form with the grading saved for one call, in the tables QAPopupDO reads: the form's
 * layout (qa_forms, its items from qa_forms_items and their attributes from qa_forms_items_attr)
 * and, when a qa_data row is given, its values, section scores and who graded it when.
 * <p>
 * Item positions are those of qa_forms item_n, which are also those of qa_data itemval_n; a NULL
 * itemval_n of a saved grading is an item marked N/A.
 */
public class QAFormData {

    private String callId = "";
    private String trackDate = "";
    private String trackAgent = "";
    private String comments = "";
    private boolean readOnly = false;
    private boolean shortcut = false;

    private final LTable ltItems = new LTable();
    private final LTable ltSectionLengths = new LTable();
    private final LTable ltSectionSums = new LTable();
    private final LTable ltRatings = new LTable();
    private final LTable ltAttributes = new LTable();

    /**
     * Loads the form and, when dataId &gt; 0, the grading with that qadata_id; a formId &lt;= 0
     * is taken from the grading. With loadComments the QA comments on the call are read too.
     * A grading that was found makes the form read-only (shown with the scores saved).
     *
     * @return the id of the form
     */
    public int init(Connection conn, int formId, int dataId, boolean loadComments) throws TechException {
        LTitledTable data = new LTitledTable();
        if (dataId > 0) {
            data = QAFormInfo.selectLtt(conn,
                    "SELECT D.*, U.login AS track_login FROM qa_data D LEFT JOIN arch_users U ON D.sys_user_creazione = U.user_id"
                            + " WHERE D.qadata_id = ?", dataId);
        }
        readOnly = data.numRows() > 0;
        if (readOnly) {
            if (formId <= 0) {
                formId = data.getI(0, "form_id");
            }
            callId = data.getS(0, "call_id");
            trackDate = data.getS(0, "sys_dt_creazione");
            trackAgent = data.getS(0, "track_login");
        }

        LTitledTable f = QAFormInfo.selectLtt(conn, "SELECT * FROM qa_forms WHERE form_id = ?", formId);
        LTitledTable att = QAFormInfo.selectLtt(conn,
                "SELECT item_code, attr_type, attr_value FROM qa_forms_items_attr WHERE form_id = ? ORDER BY attr_id", formId);
        ltAttributes.concat(att);
        QAFormInfo attributes = new QAFormInfo();
        attributes.loadItemsAttributes(att, "");

        HashMap<String, Integer> catalogue = new HashMap<>();
        LTitledTable cat = QAFormInfo.selectLtt(conn,
                "SELECT item_code, item_desc, valuetype, ddranges, weight, shortcut, ses_shortcut, mandatory FROM qa_forms_items");
        for (int r = 0; r < cat.numRows(); r++) {
            catalogue.put(cat.getS(r, 0), r);
        }

        for (int r = 0; r < 4; r++) {
            ltRatings.putS(r, 0, r < 3 ? f.getS(0, "rating_" + (r + 1)) : "100");
            ltRatings.putS(r, 1, f.getS(0, "rating_" + (r + 1) + "_label"));
            ltRatings.putS(r, 2, f.getS(0, "rating_" + (r + 1) + "_labelshort"));
        }

        int pos = 1;
        for (int s = 0; s < 10; s++) {
            int len = f.getI(0, "section_" + (s + 1) + "_len");
            ltSectionLengths.putI(0, s, len);
            ltSectionSums.putI(0, 2 * s, readOnly ? data.getI(0, "score_" + (s + 1)) : 0);
            ltSectionSums.putI(0, 2 * s + 1, readOnly ? data.getI(0, "sectionweight_" + (s + 1)) : 0);
            for (int i = 0; i < len && pos <= 130; i++, pos++) {
                addItem(pos, f.getS(0, "item_" + pos), data, cat, catalogue, attributes);
            }
        }

        if (loadComments && !callId.isEmpty()) {
            LTable c = commentsHandler.readComments(conn, callId, "" + formId);
            StringBuilder sb = new StringBuilder();
            for (int r = 0; r < c.numRows(); r++) {
                sb.append(c.getS(r, commentsHandler.COMMENT_CREATION_USER_NAME)).append(": ")
                        .append(c.getS(r, commentsHandler.COMMENT_VALUE)).append("\n");
            }
            comments = sb.toString();
        }
        return formId;
    }

    /**
     * One row of the items table: 0 item number, 1 code, 2 description, 3 value, 4 N/A (1/0),
     * 5 value type, 6 ranges, 7 weight, 8 shortcut, 9 mandatory, 10 section shortcut.
     */
    private void addItem(int pos, String code, LTitledTable data, LTable cat, HashMap<String, Integer> catalogue,
                         QAFormInfo attributes) {
        int row = ltItems.numRows();
        Integer c = catalogue.get(code);
        int cr = c == null ? -1 : c;
        String value = readOnly ? data.getS(0, "itemval_" + pos) : "";
        boolean na = readOnly && value.isEmpty();
        ltItems.putI(row, 0, pos);
        ltItems.putS(row, 1, code);
        ltItems.putS(row, 2, cat.getS(cr, 1));
        ltItems.putS(row, 3, value);
        ltItems.putI(row, 4, na ? 1 : 0);
        ltItems.putS(row, 5, cat.getS(cr, 2));
        ltItems.putS(row, 6, cat.getS(cr, 3));
        ltItems.putI(row, 7, cat.getI(cr, 4));
        ltItems.putI(row, 8, cat.getI(cr, 5));
        ltItems.putI(row, 9, cat.getI(cr, 7));
        ltItems.putI(row, 10, cat.getI(cr, 6));

        // the form-wide shortcut: a scoring shortcut item graded in the lowest band
        String ns = attributes.fetchItemAttribute(code, "nonscoring");
        boolean nonScoring = ns.equals("1") || ns.equalsIgnoreCase("true");
        if (cat.getI(cr, 5) != 0 && !na && !value.isEmpty() && !nonScoring
                && U.cint(value) <= ltRatings.getI(0, 0)) {
            shortcut = true;
        }
    }

    public String getCallId() {
        return callId;
    }

    /**
     * The QA comments on the call, one a line as "login: text" ("" unless loaded).
     */
    public String getCommentsString() {
        return comments;
    }

    /**
     * When the grading was saved, as yyyy-MM-dd HH:mm:ss.
     */
    public String getTrackDate() {
        return trackDate;
    }

    /**
     * The login of who saved the grading.
     */
    public String getTrackAgent() {
        return trackAgent;
    }

    /**
     * A saved grading is shown, not entered.
     */
    public boolean getInputModeReadOnly() {
        return readOnly;
    }

    /**
     * Whether a shortcut item of the saved grading is in the lowest rating band (its score then
     * zeroes the form's total).
     */
    public boolean shortcutPresent() {
        return shortcut;
    }

    /**
     * The items of the form in order (see addItem for the columns).
     */
    public LTable getFormItemsData() {
        return ltItems;
    }

    /**
     * One row, one column per section: its number of items.
     */
    public LTable getSectionLengths() {
        return ltSectionLengths;
    }

    /**
     * One row: for section n, column 2n the saved score (score_n) and 2n+1 the saved weight
     * (sectionweight_n); zeros when no grading was loaded.
     */
    public LTable getSectionSumsAndWeights() {
        return ltSectionSums;
    }

    /**
     * Four rating bands: 0 upper bound (the last one 100), 1 label, 2 short label.
     */
    public LTable getRatings() {
        return ltRatings;
    }

    /**
     * The items' "extrascore" attributes: 0 item code, 1 attribute type, 2 value.
     */
    public LTable getExtraScoreItemsInfo() {
        return attributesOf("extrascore");
    }

    /**
     * The items' dependent rules ("rule" attributes): 0 item code, 1 attribute type, 2 value.
     */
    public LTable getDependentRuleInfo() {
        return attributesOf("rule");
    }

    /**
     * The items' "nonscoring" attributes: 0 item code, 1 attribute type, 2 value.
     */
    public LTable getNonScoringItemsInfo() {
        return attributesOf("nonscoring");
    }

    private LTable attributesOf(String type) {
        LTable lt = new LTable();
        for (int r = 0; r < ltAttributes.numRows(); r++) {
            if (ltAttributes.getS(r, 1).equalsIgnoreCase(type)) {
                lt.addLtRow(ltAttributes, r);
            }
        }
        return lt;
    }
}
