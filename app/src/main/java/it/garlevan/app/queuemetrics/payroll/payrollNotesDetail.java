package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The payroll notes behind a flag of the session list (the page's openNoteDetailsDialog): the notes
 * of agent PAYROLL_NOTES_agent in the period of the list (PAYROLL_dtInizio..PAYROLL_dtFine), or
 * with PAYROLL_NOTES_old = 1 the older ones, into PAYROLL_NOTES_lt.
 */
public class payrollNotesDetail implements TpfProcessorInterface {

    public void doRun(HttpServletRequest request, ServletContext application, Connection connection)
            throws TechException, UserException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        ctx.putLt("PAYROLL_NOTES_lt", new payrollNotesEngine().notesOf(ctx.getS("PAYROLL_NOTES_agent"),
                ctx.getS("PAYROLL_dtInizio"), ctx.getS("PAYROLL_dtFine"), ctx.getS("PAYROLL_NOTES_old").equals("1"), connection));
    }
}
