/*
 * Reads every call_status row, sorted by status_code, into an LTable and stores it in the session
 * context under DATI_outcomes. No filter or paging is applied, so the table holds the whole of
 * call_status.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.tpf.SQL;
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

public class estraiTuttiOutcomes implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession ses=request.getSession();
		LContext ctxContesto = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder Decoder = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser ctxUser = (LUser) ses.getAttribute("TPF_USER");
		// Column positions follow this select: status_id, status_code, status_descr, read_key,
		// isContact, isSale, so readers of DATI_outcomes index the table in that order.
		String sq="SELECT "+
			"status_id, status_code, status_descr, read_key," +
			" isContact, isSale  " +
			" FROM call_status " +
			" ORDER BY status_code";
		LTable lt=SQL.selectLt(conn, sq);
		// The key is overwritten on each call, so DATI_outcomes holds the result of the latest
		// read.
		ctxContesto.putLt("DATI_outcomes", lt);
	}
}
