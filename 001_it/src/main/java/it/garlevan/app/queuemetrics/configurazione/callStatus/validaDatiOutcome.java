/*
 * Rejects a call status edit whose status code or description is empty, or whose status code is
 * already used by another call_status row. Checking stops at the first problem, with a
 * UserException that carries the message for the user.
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

public class validaDatiOutcome implements TpfProcessorInterface
{
	@Override
	public void doRun(HttpServletRequest request, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException
	{
		HttpSession ses=request.getSession();
		LContext ctxContesto = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder Decoder = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser ctxUser = (LUser) ses.getAttribute("TPF_USER");
		/* CAMPI OBBLIGATORI */
		if (ctxContesto.getS("TABCALL_STATUS_status_code").length() < 1) 
		{
			throw new UserException("Please enter a status code");
		}
		if (ctxContesto.getS("TABCALL_STATUS_status_descr").length() < 1) 
		{
			throw new UserException("Please enter a status code description");
		}
		/* Controlla duplicazioni */
		{
			String c=ctxContesto.getS("TABCALL_STATUS_status_code");
			int i=ctxContesto.getI("TABCALL_STATUS_status_id");
			// The row's own id is excluded from the count, so re-saving an unchanged code passes.
			// For example, editing id 5 with code ABC fails only if some other row, say id 9,
			// already holds ABC, which makes the count 1.
			String sq="select count(*) from call_status " +
					" where (status_code='"+SQL.quoteString(c)+"' and status_id != "+i+" )" ;
			if (U.cint(SQL.selectScalare(conn, sq))>0) 
			{
				throw new UserException("You cannot have two entries with the same status codes");
			}
		}
	}
}
