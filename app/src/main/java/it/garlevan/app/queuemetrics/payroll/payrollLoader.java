package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.caricaCodaFast;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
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
 * The report loader (caricaCodaFast) of the payroll pages: the sessions of the agents on all the
 * queues ("*") unless the search of the session names its queues (CODA_queuesIn). The "*" stays in
 * the context only while the loader runs, so the report searches that follow don't inherit it.
 */
public class payrollLoader implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        LContext ctx = (LContext) sess.getAttribute("TPF_CONTESTO");
        boolean allQueues = ctx.getS("CODA_queuesIn").trim().isEmpty();
        if (allQueues) {
            ctx.putS("CODA_queuesIn", "*");
        }
        try {
            caricaCodaFast.analizza(ctx, conn, (LUser) sess.getAttribute("TPF_USER"),
                    (LDecoder) sess.getAttribute("TPF_DECODER"), FA.props(application));
        } finally {
            if (allQueues) {
                ctx.remove("CODA_queuesIn");
            }
        }
    }
}
