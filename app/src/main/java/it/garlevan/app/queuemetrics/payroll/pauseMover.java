package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Moves a pause in the Payroll Editor, as sessionMover moves a session: the pause is row
 * PAYROLL_EDT_pauseRow of PAYROLL_AgentSessionDetails, where to move it comes from the edit form.
 * Users without the QLOG_LNGR key may not make a billable pause grow.
 */
public class pauseMover implements TpfProcessorInterface {

    public void doRun(HttpServletRequest request, ServletContext application, Connection connection)
            throws TechException, UserException {
        HttpSession session = request.getSession();
        LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        GridSmartTable hds = new GridSmartTable("", "PAYROLL_EDT_MvI", "PAYROLL_EDT_ItemToMoveInfo", contesto, dec);
        LTable ltDaMuovere = new LTable();
        ltDaMuovere.concat(hds.parse());

        LTable ltAgent = contesto.getLt("PAYROLL_AgentSessionDetails");
        int pauseRow = contesto.getI("PAYROLL_EDT_pauseRow");

        payrollEnginePauseMover pem = new payrollEnginePauseMover();
        pem.init(ltAgent, ltDaMuovere, pauseRow, ltAgent.getI(pauseRow, 6), dec, connection, request, application, user);

        if (pem.isBillablePauseGrowing(contesto.getLt("DATI_pause_codes")) && !user.hasKey("QLOG_LNGR")) {
            throw new UserException(dec.k("prl_notabletogrow"));
        }

        pem.movePauseStartTime();
        pem.movePauseEndTime();
    }
}
