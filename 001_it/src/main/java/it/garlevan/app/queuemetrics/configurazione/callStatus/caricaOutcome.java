/*
 * Loads the call_status row whose status_id is in TPF_XPAR1 into the session context;
 * insUpdOutcome leaves that id there after a save. The column list is not written here: the
 * #CAMPI# marker and the KA.TABELLA_CALL_STATUS descriptor are handed to SQL.selectContext.
 * FA.decodeDatiTecnici then runs over the same context with the TABCALL_STATUS prefix, after the
 * row is loaded.
 */
package it.garlevan.app.queuemetrics.configurazione.callStatus;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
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

public class caricaOutcome implements TpfProcessorInterface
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
		// The id is quoted as a string literal, the same way cancellaOutcome builds its DELETE on
		// status_id.
		String sq=
			"SELECT #CAMPI# "+
			"FROM call_status "+
			"WHERE status_id='"+SQL.quoteString(nuovoId)+"'";
		SQL.selectContext(conn, sq, ctxContesto, KA.TABELLA_CALL_STATUS);
		FA.decodeDatiTecnici(conn, ctxContesto, "TABCALL_STATUS");
	}
}
