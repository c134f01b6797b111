package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Saves a graded QA form as a new qa_data row. Mode "I" (a new grading) saves only if the call
 * has no grading of the same form for the same agent and queue yet, otherwise it puts a message
 * into QAE_FORM_ALREADY_FILLED_MSG; mode "U" (a grading being replaced: HandleUpdatedForm and
 * deletePopupData then remove the old row) always saves. Other modes do nothing.
 * <p>
 * Input: QAE_formId, the call (QAE_astclid, QAE_call_tst, QAE_caller, QAE_agent,
 * QAE_agent_group_id, QAE_queue, QAE_stcode) and per item QAE_item_&lt;code&gt; (the value) and
 * QAE_item_mdty_&lt;code&gt; ("true"/"on": N/A, saved as NULL). Section scores and weights are those
 * QAPopupDO works out from the values; the grading's average is left in QAE_tot_avg.
 */
public class savePopupData implements TpfProcessorInterface {

    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");

        String sMode = l.getS("QAE_mode");
        boolean replacing = sMode.equalsIgnoreCase("U");
        if (!replacing && !sMode.equalsIgnoreCase("I")) {
            return;
        }
        l.putS("QAE_FORM_ALREADY_FILLED_MSG", "");

        int iFormId = l.getI("QAE_formId");
        String sCallId = l.getS("QAE_astclid");
        String sAgent = l.getS("QAE_agent");
        String sQueue = l.getS("QAE_queue");
        if (!replacing && checkIfAlreadyExists(con, u, iFormId, sCallId, sAgent, sQueue)) {
            l.putS("QAE_FORM_ALREADY_FILLED_MSG", "The QA form is already present for call " + sCallId);
            return;
        }

        QAFormData data = new QAFormData();
        data.init(con, iFormId, -1, false);
        QAPopupDO popup = new QAPopupDO();
        popup.init(data, l, decoder, u);

        SqlHelper sh = new SqlHelper().setTable("qa_data").addKey("qadata_id", 0)
                .addField("call_id", sCallId)
                .addField("call_tst", l.getI("QAE_call_tst"))
                .addField("call_caller", l.getS("QAE_caller"))
                .addField("call_agent", sAgent)
                .addField("call_agent_group_id", U.cint(l.getS("QAE_agent_group_id")))
                .addField("call_queue", sQueue)
                .addField("call_status_code", l.getS("QAE_stcode"))
                .addField("form_id", iFormId);
        for (int s = 0; s < 10; s++) {
            sh.addField("score_" + (s + 1), popup.getSectionScore(s));
            sh.addField("sectionweight_" + (s + 1), popup.getSectionWeight(s));
        }
        LTable items = data.getFormItemsData();
        for (int r = 0; r < items.numRows(); r++) {
            String code = items.getS(r, 1);
            if (code.isEmpty()) {
                continue;
            }
            String value = l.getS("QAE_item_" + code);
            String na = l.getS("QAE_item_mdty_" + code);
            boolean isNa = (na.equalsIgnoreCase("true") || na.equalsIgnoreCase("on")) && items.getI(r, 9) == 0;
            sh.addField("itemval_" + items.getI(r, 0), isNa || !DIGITS.matcher(value).matches() ? null : value);
        }
        sh.withSysFields(u).commit(con);
        // the average just saved, for the memo to the agent (sendMessageToUser)
        l.putS("QAE_tot_avg", popup.renderTotalAvg());
    }

    /**
     * Whether the call already has a grading of the form for the agent and queue.
     */
    protected boolean checkIfAlreadyExists(Connection con, LUser u, int iFormId, String sCallId, String sAgent, String sQueue)
            throws TechException {
        return count(con, "SELECT COUNT(*) FROM qa_data WHERE form_id = ? AND call_id = ? AND call_agent = ? AND call_queue = ?",
                iFormId, sCallId, sAgent, sQueue) > 0;
    }

    /**
     * Whether the grading with this qadata_id exists.
     */
    protected boolean checkIfAlreadyExists(Connection con, LUser u, int iDataId) throws TechException {
        return count(con, "SELECT COUNT(*) FROM qa_data WHERE qadata_id = ?", iDataId) > 0;
    }

    private static int count(Connection con, String sql, Object... params) throws TechException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }
}
