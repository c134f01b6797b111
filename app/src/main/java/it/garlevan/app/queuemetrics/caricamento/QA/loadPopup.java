package it.garlevan.app.queuemetrics.caricamento.QA;

import ch.garlevan.app.queuemetrics.svc.qa.QAUtils;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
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

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Loads the grading page ("popup") of a QA form for a call into the QAE_ keys that QAPopupDO and
 * the page read: the form QAE_formId and, when QAE_loadById names a grading of that form and of
 * the call QAE_astclid, the grading. A new grading is entered (mode "I") on the call already in
 * the context (QAE_agent, QAE_queue...), without the item values (QAE_item_*) of an earlier
 * grading; a saved one is shown with its scores (mode "V"), or
 * re-entered (mode "U") when QAE_loadInEditMode is 1, and its call comes from the grading.
 * <p>
 * Out: QAE_mode, the call with the names of its agent and queue (QAE_agent_hr, QAE_queue_hr),
 * the items QAE_ltDat (see QAFormData), their attributes QAE_ExtraScoreInfo, QAE_NonScoringInfo,
 * QAE_DepRuleInfo, the sections QAE_ltSectLengths and QAE_ltSectionSumsAndWeights, the rating
 * bands QAE_r1..QAE_r4 with QAE_rN_label and QAE_rN_labelshort, QAE_shortcutPresent.
 */
public class loadPopup implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        doRunExternal((LContext) session.getAttribute("TPF_CONTESTO"), (LDecoder) session.getAttribute("TPF_DECODER"),
                (LUser) session.getAttribute("TPF_USER"), con);
    }

    public static void doRunExternal(LContext l, LDecoder decoder, LUser u, Connection con) throws TechException {
        int formId = l.getI("QAE_formId");
        int dataId = l.getI("QAE_loadById");
        String[] call = dataId > 0 ? savedCall(con, dataId) : null;
        // a grading of another form, or of another call, is not this one's
        String callId = l.getS("QAE_astclid");
        if (call != null && (formId > 0 && formId != Integer.parseInt(call[6])
                || !callId.isEmpty() && !callId.equals(call[7]))) {
            call = null;
        }
        QAFormData data = new QAFormData();
        formId = data.init(con, formId, call == null ? 0 : dataId, false);
        l.putI("QAE_formId", formId);

        if (call == null) {
            l.putS("QAE_mode", "I");
            // a new grading starts empty, not with the values of the one entered before
            l.eliminaPrefisso("QAE_item_");
            l.putS("QAE_agent_group_id", FA.retrieveAgentGroupId(l.getLt("DATI_agenti"), l.getS("QAE_agent")));
        } else {
            l.putS("QAE_mode", l.getI("QAE_loadInEditMode") == 1 ? "U" : "V");
            l.putS("QAE_astclid", call[7]);
            QAUtils.setupQACallInfo(call[0], call[2], call[3], call[4], call[5], l, con);
            l.putS("QAE_agent_group_id", call[1]);
        }
        l.putS("QAE_agent_hr", FA.decodificaDaLTable(l.getS("QAE_agent"), l.getLt("DATI_agenti"), 0, 1, true));
        l.putS("QAE_queue_hr", FA.trovaNomeCoda(l.getS("QAE_queue"), l.getLt("DATI_code")));

        l.putLt("QAE_ltDat", data.getFormItemsData());
        l.putLt("QAE_ExtraScoreInfo", data.getExtraScoreItemsInfo());
        l.putLt("QAE_NonScoringInfo", data.getNonScoringItemsInfo());
        l.putLt("QAE_DepRuleInfo", data.getDependentRuleInfo());
        l.putLt("QAE_ltSectLengths", data.getSectionLengths());
        l.putLt("QAE_ltSectionSumsAndWeights", data.getSectionSumsAndWeights());
        LTable ratings = data.getRatings();
        for (int r = 0; r < 4; r++) {
            l.putS("QAE_r" + (r + 1), ratings.getS(r, 0));
            l.putS("QAE_r" + (r + 1) + "_label", ratings.getS(r, 1));
            l.putS("QAE_r" + (r + 1) + "_labelshort", ratings.getS(r, 2));
        }
        // a saved shortcut only counts while the grading is shown as it was saved
        l.putS("QAE_shortcutPresent", l.getS("QAE_mode").equals("V") && data.shortcutPresent() ? "1" : "0");
    }

    /**
     * The call of a saved grading: agent, agent group, start, queue, caller, outcome, form id, call
     * id; null when there is no such grading.
     */
    private static String[] savedCall(Connection con, int dataId) throws TechException {
        String sql = "SELECT call_agent, call_agent_group_id, call_tst, call_queue, call_caller, call_status_code, form_id,"
                + " call_id FROM qa_data WHERE qadata_id = ?";
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, dataId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                String[] call = new String[8];
                for (int i = 0; i < 8; i++) {
                    call[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
                }
                return call;
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
    }
}
