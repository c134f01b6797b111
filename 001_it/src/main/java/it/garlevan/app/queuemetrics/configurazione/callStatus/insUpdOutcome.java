/*
 * Saves the call status being edited. A positive id in TABCALL_STATUS_status_id updates that row,
 * and anything else inserts a new one. Both paths leave the SET, column and value lists as markers
 * that SQL.updateContext or SQL.insertContext fill using the table descriptor. Afterwards the row
 * id goes to TPF_XPAR1, where caricaOutcome and cancellaOutcome read it, and eliminaPrefisso is
 * called with TABCALL_STATUS_.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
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

public class insUpdOutcome implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession ses=request.getSession();
		LContext ctxContesto = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder Decoder = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser ctxUser = (LUser) ses.getAttribute("TPF_USER");
		String nuovoId=ctxContesto.getS("TABCALL_STATUS_status_id");
		int i=U.cint(nuovoId);
		if (i > 0)
		{
			/* Aggiornamento del record */
			String sq=
				"UPDATE call_status "+
				"SET #VALORI# " +
				"WHERE " +
				"status_id  = '"+i+"'  AND #OPTILOCK# " ;
			SQL.updateContext(conn, sq, ctxUser, ctxContesto, KA.TABELLA_CALL_STATUS);
		} else {
			/* Inserimento di un nuovo record */
			String sq=
				"INSERT INTO call_status"+
				" ( " +
				"#COLONNE# "+
				") VALUES ( "+
				"#VALORI# "+
				")";
			// Only the insert path replaces nuovoId, with the value returned by insertContext. An
			// update keeps the id string that was read from the context.
			nuovoId=SQL.insertContext(conn, sq, ctxUser, ctxContesto, KA.TABELLA_CALL_STATUS);
		}
		ctxContesto.putS("TPF_XPAR1", nuovoId);
		ctxContesto.eliminaPrefisso("TABCALL_STATUS_");
	}
}
