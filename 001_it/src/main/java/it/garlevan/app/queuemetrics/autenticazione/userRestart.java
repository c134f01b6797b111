/*
 * Request processor that clears the current search held in the session context. It then rewrites
 * the user's default.hourly_slot preference row from the application properties and syncs that
 * preference against the context.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.DO.SearchQuery;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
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
 * Azzera la ricerca corrente e riporta la preferenza utente default.hourly_slot
 * al valore presente nel file properties.
 */

public class userRestart implements TpfProcessorInterface{

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection aCon)
            throws UserException, OptiLockException, TechException {
        HttpSession s=request.getSession();
        LContext jCont=(LContext)s.getAttribute("TPF_CONTESTO");
        LDecoder jDec=(LDecoder)s.getAttribute("TPF_DECODER");
        LUser jUS=(LUser)s.getAttribute("TPF_USER");

        SearchQuery.reset(jCont);
        PreferencePersister prf = new PreferencePersister();
        LProperties p=FA.props(context);
        // This deletes the user-level row and inserts a new one only when the property value is
        // non-empty. An empty value leaves just the delete, so class or global defaults apply on
        // the next load.
        prf.quickUpdateUserPreference(aCon, jUS, "default.hourly_slot", p.getS("default.hourly_slot"));
        // syncPrefs reads the rows fresh from the database because the row was just replaced with
        // a new id. It compares them with the context's CODA_hourly_slot and, if anything changed,
        // refreshes the cached preference table.
        prf.syncPrefs(aCon, jUS, jCont, new String[] { "default.hourly_slot" });
        
    }

}
