/*
 * Checks the logon form: a session user who isn't logged on must have both AUTH_logon and
 * AUTH_password defined in the context, or a UserException stops the request. Only their presence
 * is checked, not their values, and a user who is already logged on passes with no check at all.
 */
package it.garlevan.app.queuemetrics.validazione;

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

public class logon implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext application,
			Connection conn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();
		LContext ctx       = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decoder   = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente       = (LUser) session.getAttribute("TPF_USER");
        
        if (!utente.userLoggedOn()) {
        	// The login is checked first, so when both are missing only the login message is
        	// shown.
        	if (!ctx.defined("AUTH_logon")) {
        		throw new UserException("It is mandatory to enter a login");
        	}
        	if (!ctx.defined("AUTH_password")) {
        		throw new UserException("It is mandatory to enter a password");
        	}
        }        
	}
}
