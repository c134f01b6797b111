/*
 * Guards the QA grading pages. The verb qm_qa_gradecall passes only if
 * ExternalGraderURLHelper.checkGradingURL accepts the context, qm_qa_jumptogradepage always passes
 * the URL check, and any other verb fails with the localized qagrader_wrongurl message. After
 * that, a user without the QA_TRACK key is redirected by a RedirectingException to a login URL
 * built from the current request. doRun is replaced entirely, so the task checks of
 * checkIfLogonNeededForTasks don't run here; only its createRequestedUrl is reused.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.ExternalGraderURLHelper;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class checkIfLogonNeededForQAGrade extends checkIfLogonNeededForTasks {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        boolean ok = false;
        String verbo = ctx.getS("TPF_VERBO");
        // The comparison ignores case, so QM_QA_GRADECALL matches too.
        if (verbo.compareToIgnoreCase("qm_qa_gradecall") == 0) {
            ok = ExternalGraderURLHelper.checkGradingURL(ctx);
        } else if (verbo.compareToIgnoreCase("qm_qa_jumptogradepage") == 0) {
            ok = true;
        }

        // The URL check comes first, so a bad URL reports an error even to a user who lacks QA
        // rights.
        if (ok == false) {
            throw new UserException(decoder.k("qagrader_wrongurl"));
        }

        boolean canGoOn = utente.hasKey("QA_TRACK");

        if (! canGoOn) {
            // No QA rights in this session: redirect to the login page, which leads back to the requested page
            String url = UrlSignature.createRedirectingLoginUrl(createRequestedUrl(ctx, request));
            throw new RedirectingException(url);
        }
    }
}
