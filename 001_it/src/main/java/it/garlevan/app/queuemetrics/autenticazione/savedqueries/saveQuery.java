/*
 * Saves the query edit form held in the session context. It reads the SQUERY_ fields, checks the
 * name and the edit rights, captures the current report parameters through DirectLinkCoder, and
 * inserts or updates through QueriesPersister.save. The resulting id and lock counter are written
 * back, so saving the same form again becomes an update. SAVEDQ_lastsaved is reset so the
 * front-page list is rebuilt.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class saveQuery implements TpfProcessorInterface {
    
    private static final Logger logger = LoggerFactory.getLogger(saveQuery.class);

    @Override
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {
        
        HttpSession session = req.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        String name = ctx.getS("SQUERY_name");
        int keepDates = ctx.getI("SQUERY_keepdates");
        boolean forAll = (ctx.getI("SQUERY_forAllUsers") != 0);
        String secKeys = ctx.getS("SQUERY_secKeys");
        int id = ctx.getI("SQUERY_id");
        int optilock = ctx.getI("SQUERY_optilock");
        String type = ctx.getS("SQUERY_type");

        // An empty name is rejected with a message for the user before any database work.
        if (name.length() == 0) {
            throw new UserException(dec.k("savedq_noname"));
        }
        // Only existing ids (above 0) are checked, and the query must be both visible and
        // editable; a new query needs no check here.
        if (id > 0 && !QueriesPersister.assertValidLink(id, user, conn).userCanEditThis(user)) {
            throw new TechException("You do not appear to have the grants to edit query #" + id);
        }
        
        // Normalises any non-zero value to 1, so later code only sees 0 or 1.
        keepDates = (keepDates != 0 ? 1 : 0);

        FA.getJQueryComboDataOra("CODA_dtInizio", ctx);
        FA.getJQueryComboDataOra("CODA_dtFine", ctx);

        DirectLinkCoder coder = DirectLinkCoder.loadFromContext(ctx);
        // Dates enter the recipe only when keepdates is set; without them, loadQuery later sends a
        // report to edit mode to ask for dates.
        if (keepDates != 0) {
            coder.addContextItem(ctx, "CODA_dtInizio").addContextItem(ctx, "CODA_dtFine");
        }

        SavedQuery query = SavedQuery.build(
                id,
                name,
                coder,
                forAll,
                secKeys,
                optilock,
                type, user
        );
        // save fills id and optilock on this same object, which the next two lines copy back into
        // the form; the update path declares OptiLockException, which propagates from here.
        QueriesPersister.save(query, user, conn);
        ctx.putI("SQUERY_id", query.id);
        ctx.putI("SQUERY_optilock", query.optilock);
        ctx.putS("SAVEDQ_lastsaved", "0");
    }
}
