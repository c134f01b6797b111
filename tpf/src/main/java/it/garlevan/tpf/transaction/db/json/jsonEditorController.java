package it.garlevan.tpf.transaction.db.json;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A processor that answers JSON for the paged editors: the parameter "transactor" names the
 * editor ({@link #factory}), the caller logs on with HTTP Basic authentication (or AUTH_logon /
 * AUTH_password) through the editor's setup classes, and the editor runs the call (see
 * {@link JsonPagedTransactorWrapper} for its parameters).
 *
 * The reply is {"status":"OK", ...} with HTTP 200, or {"status":"KO","message":...} with 542 when
 * the caller could not log on, 500 (or the code of a JsonRenderException) when the call failed.
 */
public abstract class jsonEditorController implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(jsonEditorController.class);

    public static final String PARM_TRANSACTOR = "transactor";
    public static final int RC_SESSION = 542;

    /**
     * The editor of the name; JsonRenderException when there is none.
     */
    public abstract JsonPagedTransactorWrapper factory(String transactorName) throws JsonRenderException;

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        Object reply;
        int rc = 200;
        try {
            JsonPagedTransactorWrapper editor = factory(ctx.getS(PARM_TRANSACTOR));
            try {
                editor.runInitClasses(HttpCredentials.fromRequest(request), request, context, conn);
            } catch (UserException e) {
                throw new JsonRenderException(RC_SESSION, e.getMessage());
            }
            LUser user = (LUser) session.getAttribute("TPF_USER");
            if (user == null || !user.userLoggedOn()) {
                throw new JsonRenderException(RC_SESSION, "Not logged on");
            }
            reply = editor.run(request, context, conn);
        } catch (JsonRenderException e) {
            rc = e.getHttpCode();
            reply = failure(e.getMessage());
        } catch (TpfException | RuntimeException e) {
            logger.error(U.stringifyException(e));
            rc = 500;
            reply = failure(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // the setup classes may have replaced the session's context
        ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        ctx.putS("SYS_DIRECT_PRINT", GarlevanJsonSerializer.toJson(reply));
        ctx.putI("SYS_DIRECT_PRINT_RCODE", rc);
        ctx.putS("SYS_MIME_TYPE", "application/json;charset=UTF-8");
        ctx.putS("SYS_ENCODING", "UTF-8");
    }

    private static Map<String, Object> failure(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "KO");
        m.put("message", message);
        return m;
    }
}
