/*
 * Opens a saved query chosen from the front page. It decodes the id and mode from TPF_XPAR1,
 * checks access, imports the stored recipe into the session context, and sets SYS_DESTINAZIONE to
 * REPORT, RT or EDIT. The prefixes match the ids written by SavedQuery.renderHtml: e for edit or
 * details, r for realtime, and none for reports.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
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

public class loadQuery implements TpfProcessorInterface {
    
    private static final Logger logger = LoggerFactory.getLogger(loadQuery.class);

    enum Mode {

        REALTIME,
        REPORTS,
        EDIT
    }

    @Override
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn)
            throws UserException, OptiLockException, TechException {

        HttpSession session = req.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");

        // Lower-casing makes E12 and R12 behave like e12 and r12.
        String qid = ctx.getS("TPF_XPAR1").toLowerCase();
        Mode mode = Mode.REPORTS;
        int qId = U.cint(qid);

        if (qid.startsWith("e")) {
            mode = Mode.EDIT;
            qId = U.cint(qid.substring(1));
        } else if (qid.startsWith("r")) {
            mode = Mode.REALTIME;
            qId = U.cint(qid.substring(1));
        }

        // A zero id, such as from an empty parameter or a bare e, is rejected before any database
        // access.
        if (qId == 0) {
            throw new TechException("Missing saved query id: '" + qid + "'");
        }

        SavedQuery sq = QueriesPersister.assertValidLink(qId, user, conn);
        
        // The recipe is imported before the mode is settled, so the CODA_dtInizio test below can
        // see dates the recipe brought in.
        int imported = DirectLinkCoder.importInContext(ctx, sq.recipe);
        
        logger.info("Parametri importati: {}", imported);
        logger.info("Tipo navigazione: {}", mode);

        // The edit fields are filled only for users allowed to edit. keepdates is 1 when the
        // recipe text contains CODA_dtInizio, and forAllUsers is 1 for target 0 and empty
        // otherwise; saveQuery reads these back when the form is posted.
        if (mode == Mode.EDIT && sq.userCanEditThis(user)) {
            ctx.putS("SQUERY_name", sq.name);
            ctx.putI("SQUERY_keepdates", sq.recipe.contains("CODA_dtInizio") ? 1 : 0);
            ctx.putS("SQUERY_forAllUsers", sq.targetId == QueriesPersister.FOR_ALL_USERS_ID ? "1" : "");
            ctx.putS("SQUERY_secKeys", sq.secKey);
            ctx.putI("SQUERY_id", sq.id);
            ctx.putI("SQUERY_optilock", sq.optilock);
            ctx.putS("SQUERY_type", sq.reportType);
        } else {
            // not edited: the editing fields of another query must not stay for a save of this one
            ctx.eliminaPrefisso("SQUERY_");
        }
        
        // If the recipe carried the dates, mark them as already set for the report that runs now
        // (the edit form posts its own); otherwise a report cannot run directly and goes to edit mode.
        if (ctx.defined("CODA_dtInizio")) {
            // Realtime mode is never changed by this test; only a report without dates is
            // redirected.
            if (mode == Mode.REPORTS) {
                ctx.putS("CODA_dates_already_set", "1");
            }
        } else {
            // Example: a report saved without keepdates has no CODA_dtInizio after import, so it
            // opens in EDIT to ask for dates.
            if (mode == Mode.REPORTS) {
                mode = Mode.EDIT;
            }
        }
        
        switch (mode) {
            case REPORTS:
                ctx.putS("SYS_DESTINAZIONE", "REPORT");
                break;
            case REALTIME:
                ctx.putS("SYS_DESTINAZIONE", "RT");
                break;
            case EDIT:
                ctx.putS("SYS_DESTINAZIONE", "EDIT");
                break;
        }
    }
}
