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
 * Reads the start and end dates unless they were already set, then
 * checks that both are present. A classic search starts without the filter string of a query of
 * the reports page (SERVICE_query_tokenized), nor its data source (CODA_file, unless the request
 * sends one), nor the saved query last saved or edited (SQUERY_*: a query saved after it is a new
 * one) unless it runs from the edit form of that query (the request sends SQUERY_id); the short-call limits that the request doesn't send are the defaults of now, not those
 * of an earlier search.
 */
public class primapagina implements TpfProcessorInterface {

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
	
        // The flag means the dates were already placed in the context by another step. In that
        // case the combos are not read, so those dates are kept.
        if (!ctx.defined("CODA_dates_already_set")) {
        	FA.getJQueryComboDataOra("CODA_dtInizio", ctx);
        	FA.getJQueryComboDataOra("CODA_dtFine", ctx);
        } else {
        	// Removing the flag makes it apply to this request only. The next request reads the
        	// combos again.
        	ctx.eliminaPrefisso("CODA_dates_already_set");
        }
        
        ctx.eliminaPrefisso("SERVICE_query_tokenized");
        if (request.getParameter("SQUERY_id") == null) {
        	ctx.eliminaPrefisso("SQUERY_");
        }
        // CODA_infer_agent_set_from_filter = 1: the search in the session is a query of the reports page
        if (ctx.getI("CODA_infer_agent_set_from_filter") == 1 && request.getParameter("CODA_file") == null) {
        	ctx.remove("CODA_file");
        }
        ctx.remove("CODA_infer_agent_set_from_filter");
        for (String k : new String[] {"CODA_F_shortcall_wait", "CODA_F_shortcall_talk", "CODA_F_shortcall_attempt"}) {
        	if (request.getParameter(k) == null) {
        		ctx.remove(k);
        	}
        }
        LProperties props = FA.props(application);
        FA.setIfNotDefined(ctx, "CODA_F_shortcall_wait", Props.defaultShortcallsWait(props));
        FA.setIfNotDefined(ctx, "CODA_F_shortcall_talk", Props.defaultShortcallsTalk(props));
        FA.setIfNotDefined(ctx, "CODA_F_shortcall_attempt", Props.defaultShortcallsAttempts(props));

        // Checked on both paths, so dates set elsewhere must still be present.
        if (!ctx.defined("CODA_dtInizio")) {
        	throw new UserException("It is mandatory to enter a start date");
        }
        if (!ctx.defined("CODA_dtFine")) {
        	throw new UserException("It is mandatory to enter a final date");
        }
        
	}
}
