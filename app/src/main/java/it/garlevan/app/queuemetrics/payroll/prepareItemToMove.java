package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * Before a session or a pause is moved: its start and end as the edit form shows them
 * (PAYROLL_EDT_ItemToMoveInfo, see payrollEngineMover), the date and time fields holding where it
 * is now. The session is row PAYROLL_EDT_sessionRow of PAYROLL_AgentSessionDetails; for the pause
 * verbs (qm_payroll_edit_pause_view) the pause is row PAYROLL_EDT_pauseRow, which must match the
 * queue_log.
 */
public class prepareItemToMove implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        LTable lt = ctx.getLt("PAYROLL_AgentSessionDetails");

        LTable info;
        if (ctx.getS("TPF_VERBO").contains("pause")) {
            int row = ctx.getI("PAYROLL_EDT_pauseRow");
            payrollEnginePauseMover pm = new payrollEnginePauseMover();
            pm.init(lt, null, row, lt.getI(row, 6), dec, conn, request, application, user);
            info = pm.getDetailsOfPauseToMove(dec);
        } else {
            int row = ctx.getI("PAYROLL_EDT_sessionRow");
            if (row < 0 || row >= lt.numRows() || !payrollEngineMover.SESSION.equals(lt.getS(row, 1))) {
                throw new UserException(dec.k("prl_invalid_session"));
            }
            payrollEngineSessionMover sm = new payrollEngineSessionMover();
            sm.init(lt, row, null, row, dec, conn, request, application, user);
            info = sm.getDetailsOfSessionToMove(dec);
        }
        for (int r = 0; r < info.numRows(); r++) {
            payrollEngineMover.putDateAndTime(info, r, Long.parseLong(info.getS(r, 1)));
        }
        ctx.putLt("PAYROLL_EDT_ItemToMoveInfo", info);
    }
}
