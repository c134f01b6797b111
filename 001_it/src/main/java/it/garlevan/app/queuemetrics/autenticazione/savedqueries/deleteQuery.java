/*
 * Deletes the saved query whose id arrives in TPF_XPAR1, but only after checking that the user can
 * both see it (assertValidLink) and edit it (userCanEditThis). Either failure throws TechException
 * before anything is removed. Afterwards it clears the SQUERY_ editing state and the SAVEDQ_
 * cache, so the next front-page render no longer shows the entry.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class deleteQuery implements TpfProcessorInterface {
    
    private static final Logger logger = LoggerFactory.getLogger(deleteQuery.class);

    @Override
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        
        int qId = U.cint(ctx.getS("TPF_XPAR1").toLowerCase());
        SavedQuery sq = QueriesPersister.assertValidLink(qId, user, conn);
        // Visibility alone is not enough: a query listed for the user but not editable by them,
        // such as a shared one without SQUERY_FORALL, is refused here.
        if (!sq.userCanEditThis(user)) {
            throw new TechException("You do not appear to have the grants to delete query #" + qId);
        }
        QueriesPersister.delete(sq, conn);
        SavedQuery.deleteFromContext(ctx, true);

    }
}
