package it.garlevan.app.queuemetrics.xmlrpc.json.qloader;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderVectorBase;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.io.IOException;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The queue_log loader's endpoint: a command posted as a JSON object (its commandId names the kind,
 * see QmQLoaderVectorMixIn), by a user holding WQLOADER (HTTP Basic credentials, or AUTH_logon and
 * AUTH_password), is run by QmQLoaderService and answered as JSON. A refused or failed command
 * is answered with HTTP 599 and a resultStatus "KO: ...". It leaves no session.
 */
public class QmQLoaderServer implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(QmQLoaderServer.class);

    static final ObjectMapper MAPPER = GarlevanJsonSerializer.getMapper().copy()
            .addMixIn(QmQLoaderVectorBase.class, QmQLoaderVectorMixIn.class);

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        LContext ctx = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        QmQLoaderService svc = new QmQLoaderService();
        svc.init(conn, FA.props(context), request, context);
        String json;
        int rc = 200;
        try {
            svc.authenticate();
            QmQLoaderVectorBase cmd = MAPPER.readValue(request.getInputStream(), QmQLoaderVectorBase.class);
            json = MAPPER.writeValueAsString(svc.process(cmd));
        } catch (TechException | UserException | IOException | RuntimeException e) {
            logger.warn("Loader command refused: {}", U.stringifyException(e));
            rc = 599;
            try {
                json = MAPPER.writeValueAsString(Map.of("resultStatus", "KO: " + e.getMessage()));
            } catch (IOException e2) {
                json = "{}";
            }
        }
        ctx.putS("SYS_SESSION_ABANDON", "1");
        ctx.putS("SYS_DIRECT_PRINT", json);
        ctx.putI("SYS_DIRECT_PRINT_RCODE", rc);
        ctx.putS("SYS_MIME_TYPE", "application/json");
        ctx.putS("SYS_ENCODING", "UTF-8");
    }
}
