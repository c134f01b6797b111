/*
 * Lets a request reach a task page only when the session user holds the TASKS key and is linked to
 * the task. The user counts as linked if they are its sender or recipient, if it is addressed to
 * everyone (recipient 0), or if it is addressed to the user's class. Otherwise a
 * RedirectingException sends the user to a login URL that points back at the current request. That
 * URL is built by createRequestedUrl, which subclasses reuse.
 */
package it.garlevan.app.queuemetrics.validazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.UrlSignature;
import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class checkIfLogonNeededForTasks implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {

        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser utente = (LUser) session.getAttribute("TPF_USER");

        // Check if the user has the required keys to access "TASK" page
        boolean hasKey = utente.hasKey("TASKS");

        // Check if the user has a right to see the specific task
        boolean iCanAccess = false;

        // A task id of 0 is rejected before anything is loaded.
        int tskId = ctx.getI("TASK_tskid");

        if (tskId == 0) {
            throw new TechException("Specified task ID not valid");
        }

        int agentCode = U.cint(utente.getUserId());
        int agentClass = U.cint(utente.getIdClasse());

        // The task is loaded even when hasKey is already false; both flags are settled before the
        // single check below.
        BasicTask tk = TaskFactory.loadTask(conn, decoder, utente, tskId);

        // Check if I can access
        if ((tk.getUserTo() == agentCode) || (tk.getUserFrom() == agentCode)) {
            iCanAccess = true;
        } else if (tk.getUserTo() == 0) {
            // It is for all
            iCanAccess = true;
        } else if (tk.getClassTo() == agentClass) {
            // It is for my class
            iCanAccess = true;
        }


        U.log(request, application, "HasKey: " + hasKey + " ICanAccess:" + iCanAccess);

        // Take user 7 in class 3 with a task from 2 to 9. If the task is addressed to class 3, it
        // passes on the class branch and only TASKS is still required. If it is addressed to class
        // 4, it matches no branch and the user is redirected.
        if ((hasKey == false) || (iCanAccess == false)) {

            // Get calling page and generate re-login URL
            String url = UrlSignature.createRedirectingLoginUrl(createRequestedUrl(ctx, request));
            throw new RedirectingException(url);
        }

    }
    /**
     * Rebuilds the current request as the verb, then .do?, then &name=value for each request
     * parameter, so the first pair follows the ? as ?&. Names and values pass through FA.noXss and
     * then Str.urlencode.
     */
    protected String createRequestedUrl(LContext ctx, HttpServletRequest request) {
        StringBuilder url = new StringBuilder();
        url.append(ctx.getS("TPF_VERBO"))
                .append(".do?");

        // The double cast turns the raw key set of the parameter map into Set<String>. Each name
        // appears once, paired with the single value returned by FA.getSafeParameter.
        for (String key : (Set<String>) (Set) request.getParameterMap().keySet()) {
            String value = FA.getSafeParameter(request, key) ;
            url.append("&")
                    .append(Str.urlencode(FA.noXss(key))).append("=")
                    .append(Str.urlencode(FA.noXss(value)));
        }
        return url.toString();
    }
}
