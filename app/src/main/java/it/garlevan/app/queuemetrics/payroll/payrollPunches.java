package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.payroll.writers.baseWriter;
import it.garlevan.app.queuemetrics.payroll.writers.punchWriterFactory;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Type: transaction
 * <p/>
 * The punch-clock export of the payroll period: the sessions that payrollSessions found
 * (PAYROLL_AgentSessionDetails, rows of type session) handed to the writer of property
 * payroll.exportGenerator (ADR by default) as it reads them: 0 agent, 3 logon, 4 logoff (epoch
 * seconds). The punches are the whole reply, in the writer's MIME type, downloaded under the
 * writer's file name (named after the punches it wrote, e.g. 03052024-03052024.CSV).
 */
public class payrollPunches implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        LTable det = ctx.getLt("PAYROLL_AgentSessionDetails");
        LTable sessions = new LTable();
        for (int r = 0; r < det.numRows(); r++) {
            if (payrollEngineMover.SESSION.equals(det.getS(r, 1))) {
                int s = sessions.numRows();
                sessions.putS(s, 0, det.getS(r, 0));
                sessions.putI(s, 3, det.getI(r, 2));
                sessions.putI(s, 4, det.getI(r, 3));
            }
        }
        baseWriter writer = punchWriterFactory.newWriter(FA.props(application).getS("payroll.exportGenerator", "ADR"));
        writer.init(sessions, conn);
        ctx.putS("SYS_DIRECT_PRINT", writer.getPunches());
        ctx.putS("SYS_MIME_TYPE", writer.getMimeType());
        ((HttpServletResponse) request.getAttribute(BaseTpfSvcProcessor.RESPONSE_ATTRIBUTE)).setHeader("Content-Disposition",
                "attachment; filename=\"" + writer.getFileName() + "." + writer.getExtension() + "\"");
    }
}
