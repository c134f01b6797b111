/*
 * Serves the JSON front end of the services. The servlet path names a service class, which is
 * built by reflection, initialised with this request and asked for its fromJson answer. The JSON,
 * or an error block with status 404, is passed to the framework through the session context.
 */
package it.garlevan.app.queuemetrics.xmlrpc;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.services.AnyService;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The JSON form of the XML-RPC services: &lt;webapp&gt;/&lt;Service&gt;/jsonStatsApi.do runs
 * services.&lt;Service&gt;Service (e.g. QmSetActivationKey) through its fromJson, and prints the
 * answer as JSON: the same blocks its XML-RPC call gives. Like tpfServer, it leaves no session.
 */
public class jsonStatsApi implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        String[] path = request.getServletPath().split("/");
        // For "/QmSetActivationKey/jsonStatsApi.do" the split gives "", "QmSetActivationKey" and
        // "jsonStatsApi.do", so the element before the last is the name. Shorter paths give "".
        String name = path.length > 2 ? path[path.length - 2] : "";
        String json;
        int rc = 200;
        try {
            // Only letters after Qm are allowed, so the class name built below stays within the
            // services package.
            if (!name.matches("Qm[A-Za-z]+")) {
                throw new TechException("Unknown service: " + name);
            }
            AnyService svc = (AnyService) Class.forName(AnyService.class.getPackage().getName() + "." + name + "Service")
                    .getDeclaredConstructor().newInstance();
            svc.init(conn, FA.props(context), request, context);
            json = GarlevanJsonSerializer.toJson(svc.fromJson());
        } catch (ReflectiveOperationException | ClassCastException | TechException | UnsupportedOperationException e) {
            // A missing class, a class that is not an AnyService, a service without JSON access,
            // and TechException all map to 404. UserException and OptiLockException still
            // propagate.
            rc = 404;
            json = error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        // Drops the session and has the framework print json verbatim, with the status, type and
        // encoding set below.
        ctx.putS("SYS_SESSION_ABANDON", "1");
        ctx.putS("SYS_DIRECT_PRINT", json);
        ctx.putI("SYS_DIRECT_PRINT_RCODE", rc);
        ctx.putS("SYS_MIME_TYPE", "application/json");
        ctx.putS("SYS_ENCODING", "UTF-8");
    }

    /**
     * Builds the same failure block that AnyService.answer gives: Status ERR, with the message as
     * Description.
     */
    private static String error(String msg) throws JsonRenderException {
        return GarlevanJsonSerializer.toJson(Map.of(AnyService.RESULT,
                AnyService.rows(new String[]{"Status", "ERR"}, new String[]{"Description", msg})));
    }
}
