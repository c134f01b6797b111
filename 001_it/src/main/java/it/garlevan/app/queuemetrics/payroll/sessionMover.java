/*
 * Handles a Payroll Editor request to shift one agent session. It reads four things from the
 * LContext kept in the HTTP session: the hour offset, the rows to move, the agent's session table
 * and the selected row index. It then drives a payrollEngineSessionMover through a fixed order:
 * init, then the growth test, then the start move, then the end move.
 */
package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.gridSmartTableDecorators.GridSmartTable;
import it.garlevan.tpf.U;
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
 * Moves a session in the Payroll Editor, changing its start and end time.
 * Users without the QLOG_LNGR key are not allowed to make a session grow.
 */
public class sessionMover implements TpfProcessorInterface
  {
  public sessionMover()
    {
    }

  public void doRun(HttpServletRequest request, ServletContext application, Connection connection)
    throws TechException, UserException
    {
    HttpSession session = request.getSession();
    LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder)session.getAttribute("TPF_DECODER");
    LUser user = (LUser)session.getAttribute("TPF_USER");

    // The context string is converted with U.cint and passed unchanged to the engine's init.
    int changeOffset = U.cint(contesto.getS("CODA_offset_orario"));

    // The rows parsed by the grid definition are concatenated into a fresh LTable, so the engine
    // gets its own table object rather than the parser's result.
    GridSmartTable hds = new GridSmartTable("", "PAYROLL_EDT_MvI", "PAYROLL_EDT_ItemToMoveInfo", contesto, dec);
    LTable ltDaMuovere = new LTable();
    ltDaMuovere.concat(hds.parse());

    // Get the details about the agent and its sessions
    LTable ltAgent = contesto.getLt("PAYROLL_AgentSessionDetails");
    // This is the index of the chosen session inside ltAgent. Both are read from the context, so
    // an earlier step of the same HTTP session must have stored them there.
    int sessionRow = contesto.getI("PAYROLL_EDT_sessionRow");

    payrollEngineSessionMover pem = new payrollEngineSessionMover();
    pem.init(ltAgent, sessionRow, ltDaMuovere, changeOffset, dec, connection, request, application, user);

    // The growth test runs before either move method is called, so a refused request never reaches
    // moveSessionStartTime or moveSessionEndTime.
    if(pem.isItemGrowing() &&
       !user.hasKey("QLOG_LNGR"))
      throw new UserException(dec.k("prl_notabletogrow"));

    // Now move the session..
    pem.moveSessionStartTime();
    // The end time is moved after the start time, and both calls work on the state that init gave
    // the engine.
    pem.moveSessionEndTime();
    }

  }
