package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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
 * Runs after a grading was saved (savePopupData): tells the agent of the call, through a quality
 * memo (task 101) to the user whose login is the agent's code, that the call was graded, with
 * the form and the average score (QAE_tot_avg); the memo points to the grading. Nothing is sent
 * when nothing was saved (QAE_FORM_ALREADY_FILLED_MSG) or when no user has that login.
 */
public class sendMessageToUser implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser u = (LUser) session.getAttribute("TPF_USER");

        if (!l.getS("QAE_FORM_ALREADY_FILLED_MSG").isEmpty()) {
            return;
        }
        String callId = l.getS("QAE_astclid");
        int formId = l.getI("QAE_formId");
        int dataId = selectInt(con, "SELECT MAX(qadata_id) FROM qa_data WHERE form_id = ? AND call_id = ? AND call_agent = ?"
                + " AND call_queue = ?", formId, callId, l.getS("QAE_agent"), l.getS("QAE_queue"));
        int agentUser = selectInt(con, "SELECT MIN(user_id) FROM arch_users WHERE login = ?", l.getS("QAE_agent"));
        if (dataId == 0 || agentUser == 0) {
            return;
        }
        String form = FA.decodificaNomeForm("" + formId, l.getLt("DATI_QAE_ltForms"));
        QATask.about(agentUser, Str.str(decoder.k("qa_msg_graded"), " ", form),
                Str.str(callId, ": ", l.getS("QAE_tot_avg")), dataId).saveTask(con, u);
    }

    private static int selectInt(Connection con, String sql, Object... params) throws TechException {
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
