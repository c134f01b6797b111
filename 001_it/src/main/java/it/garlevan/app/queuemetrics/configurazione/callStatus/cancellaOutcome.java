/*
 * Deletes a call status only on a second, matching request: the id to remove comes from TPF_XPAR1,
 * and the session context keeps a pending id under DATI_id_temporaneo_cancellazione between
 * requests. A first Delete stores the id and aborts with a UserException asking for confirmation.
 * A repeat with the same id runs the DELETE and clears the pending value.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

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

public class cancellaOutcome implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession ses=request.getSession();
		LContext ctxContesto = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder Decoder = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser ctxUser = (LUser) ses.getAttribute("TPF_USER");
		String nuovoId="";
		/* ------------------- i dati sono nei @ -------- */
		nuovoId=ctxContesto.getS("TPF_XPAR1");
		// The match ignores case. For example, Delete on 7 stores 7 and throws, a Delete on 8 then
		// replaces it with 8 and throws again, and only a second Delete on 8 removes row 8.
		if (nuovoId.equalsIgnoreCase(ctxContesto.getS("DATI_id_temporaneo_cancellazione")))
		{
			String sq="DELETE FROM call_status WHERE status_id = '"+SQL.quoteString(nuovoId)+"'";
			SQL.execSql(conn, sq);
			U.log(request, ctx, "SQL chiamato:"+sq);
			/* --------------------- valorizza il contesto ----------------- */
			ctxContesto.putS("DATI_id_temporaneo_cancellazione", "");
		} else {
			/* Lo tiene in sede */
			ctxContesto.putS("DATI_id_temporaneo_cancellazione", nuovoId);
			/* Chiede una conferma: la cancellazione avviene al secondo Delete */
			throw new UserException("To delete this entry push Delete one more time");
		}
	}
}
