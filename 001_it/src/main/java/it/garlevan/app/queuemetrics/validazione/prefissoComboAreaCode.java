/*
 * Fills PCODA_select_prefisso with the default number of area-code digits from the application
 * properties when the context has no value for it. A value already in the context, whether set in
 * this request or an earlier one, is kept.
 */
package it.garlevan.app.queuemetrics.validazione;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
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
 * Sets the default area code digits prefix if it was not
 * previously set
 */
public class prefissoComboAreaCode implements TpfProcessorInterface {

	/**
	 * Real processing method
	 */
	@Override
	public void doRun(HttpServletRequest request, ServletContext application,
			Connection conn) throws UserException, OptiLockException,
			TechException {

		HttpSession session = request.getSession();
		LContext ctx       = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder decoder   = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente       = (LUser) session.getAttribute("TPF_USER");
        LProperties props  = FA.props(application); 
	
        //--> Check if prefix is set
        if (!ctx.defined("PCODA_select_prefisso")) {
        	// Stored as an int taken from Props.defaultAreacodeDigits on each request that lacks
        	// the key; a defined value is not overwritten here.
        	ctx.putI("PCODA_select_prefisso", Props.defaultAreacodeDigits(props));
        }
        
	}
}
