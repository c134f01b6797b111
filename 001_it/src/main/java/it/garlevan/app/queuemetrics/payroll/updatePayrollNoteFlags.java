/*
 * Reads the aggregated agent-session table and the start and end date strings from the shared
 * LContext, then passes them with the JDBC connection to
 * payrollNotesEngine.updateSessionsInfoWithNotesFlag. The engine receives the same table object
 * stored in the context, so any change it makes is seen by later readers of that entry.
 */
package it.garlevan.app.queuemetrics.payroll;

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

public class updatePayrollNoteFlags implements TpfProcessorInterface
  {
  public void doRun(HttpServletRequest request, ServletContext application, Connection connection)
    throws TechException, UserException
    {
    // Prepare - recupero oggetti
    HttpSession session = request.getSession();
    LContext contesto = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute ("TPF_DECODER");
    LUser user = (LUser)session.getAttribute("TPF_USER");

    // Lancio comando

    LTable lt = contesto.getLt("PAYROLL_AgentSessions_Agg");
    // Both dates stay as raw context strings and are not parsed or checked here, so their format
    // is whatever the engine expects.
    String dtInizio = contesto.getS("PAYROLL_dtInizio");
    String dtFine = contesto.getS("PAYROLL_dtFine");

    payrollNotesEngine eng = new payrollNotesEngine();
    eng.updateSessionsInfoWithNotesFlag(lt, dtInizio, dtFine, connection);
    }
  }
