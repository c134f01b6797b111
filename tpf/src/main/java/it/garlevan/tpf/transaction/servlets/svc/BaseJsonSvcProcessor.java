package it.garlevan.tpf.transaction.servlets.svc;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JSON service run as a processor: it checks who is calling (authenticate), reads its input
 * (setRequest, usually a JSON request parameter through doLoadFromJsonParm), does its work
 * (processRequest) and answers the result as JSON through SYS_DIRECT_PRINT.
 *
 * Reply codes, as for the other JSON services: 200 with the result; 542 when the caller is not
 * logged on or the logon is refused; 500 with {"status":"ERROR","message":...} on any other
 * failure (a missing key included). A null result is answered as {}.
 *
 * @param <I> the class of the input
 */
public abstract class BaseJsonSvcProcessor<I> implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(BaseJsonSvcProcessor.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Writes the replies as MAPPER does, but a reply written in the field style (a class with no
     * getters and no @JsonAutoDetect of its own, as the JSON replies are) has its fields declared
     * without "public" (package or protected) written too; classes with getters read as before.
     */
    private static final ObjectMapper WRITER = new ObjectMapper().setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
        @Override
        public VisibilityChecker<?> findAutoDetectVisibility(AnnotatedClass ac, VisibilityChecker<?> checker) {
            VisibilityChecker<?> v = super.findAutoDetectVisibility(ac, checker);
            return ac.hasAnnotation(JsonAutoDetect.class) || hasGetters(ac.getRawType()) ? v
                    : v.withFieldVisibility(JsonAutoDetect.Visibility.NON_PRIVATE);
        }
    });

    private static boolean hasGetters(Class<?> c) {
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0
                        && m.getReturnType() != void.class && m.getName().matches("(get|is)[A-Z_].*")) {
                    return true;
                }
            }
        }
        return false;
    }

    private ServletContext servletContext;
    private Connection connection;
    private LContext lContext;
    private LDecoder decoder;
    private LUser user;
    private I input;

    /**
     * Checks the caller: a session user (doAssertKey) or credentials sent with the request (doAuth).
     */
    public abstract void authenticate(HttpServletRequest request) throws TpfException;

    /**
     * Reads the input of the service from the request.
     */
    public abstract void setRequest(HttpServletRequest request) throws TpfException;

    /**
     * Does the work; the object given back is the reply.
     */
    public abstract Object processRequest() throws TechException;

    /**
     * Logs on the user whose credentials came with the request.
     */
    public abstract LUser doLogOn(HttpServletRequest req, HttpCredentials credentials) throws LogonException, TechException;

    /**
     * The decoder of a session that this service builds itself (see doAuth).
     */
    public abstract LDecoder doBuildDecoder() throws TechException;

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection conn)
            throws UserException, OptiLockException, TechException {
        this.servletContext = context;
        this.connection = conn;
        setHttpSession(request.getSession(), false);

        Object result;
        int rcode;
        try {
            authenticate(request);
            setRequest(request);
            result = processRequest();
            rcode = 200;
        } catch (LogonException e) {
            result = errorReply(e);
            rcode = 542;
        } catch (Exception e) {
            logger.error("Service {} failed: {}", getClass().getName(), U.stringifyException(e));
            result = errorReply(e);
            rcode = 500;
        }

        String json;
        try {
            json = result == null ? "{}" : WRITER.writeValueAsString(result);
        } catch (JsonProcessingException e) {
            logger.error("Service {}: cannot write the reply: {}", getClass().getName(), U.stringifyException(e));
            json = "{\"status\":\"ERROR\",\"message\":\"Cannot write the reply as JSON\"}";
            rcode = 500;
        }
        // into the context the session holds now: a service may have put another one there
        LContext out = (LContext) request.getSession().getAttribute("TPF_CONTESTO");
        out.putS("SYS_DIRECT_PRINT", json);
        out.putI("SYS_DIRECT_PRINT_RCODE", rcode);
        out.putS("SYS_MIME_TYPE", "application/json;charset=UTF-8");
        out.putS("SYS_ENCODING", "UTF-8");
    }

    private static Map<String, String> errorReply(Exception e) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("status", "ERROR");
        m.put("message", e.getMessage() == null ? e.toString() : e.getMessage());
        return m;
    }

    /**
     * Logs on with the credentials of the request (HTTP Basic or the logon form fields) and
     * gives the session new objects for that user. A session that this request opened is
     * dropped after the reply.
     *
     * @throws LogonException when the logon is refused
     */
    protected void doAuth(HttpServletRequest req) throws TpfException {
        LUser u = doLogOn(req, HttpCredentials.fromRequest(req));
        HttpSession s = req.getSession();
        req.changeSessionId();
        setHttpSession(s, true);
        s.setAttribute("TPF_USER", u);
        user = u;
        if (s.isNew()) {
            lContext.putS("SYS_SESSION_ABANDON", "1");
        }
    }

    /**
     * The user must be logged on and hold the key ("" asks only for the logon).
     *
     * @throws LogonException when nobody is logged on
     * @throws UserException  when the key is missing
     */
    protected void doAssertKey(String key) throws TpfException {
        if (user == null || !user.userLoggedOn()) {
            throw new LogonException("Not logged on");
        }
        if (!user.hasKey(key)) {
            throw new UserException("Missing key " + key);
        }
    }

    /**
     * The input read from the JSON text of a request parameter; a missing or empty parameter
     * reads as {}.
     */
    @SuppressWarnings("unchecked")
    protected void doLoadFromJsonParm(HttpServletRequest req, String parm, Class<?> clazz) throws TpfException {
        String json = req.getParameter(parm);
        if (json == null || json.trim().isEmpty()) {
            json = "{}";
        }
        try {
            setInput((I) MAPPER.readValue(json, clazz));
        } catch (IOException e) {
            throw new UserException("Cannot read parameter " + parm + ": " + e.getMessage());
        }
    }

    /**
     * Takes the session objects: those the session holds, or (fresh) new ones: an empty context,
     * the decoder of doBuildDecoder and nobody logged on.
     */
    protected void setHttpSession(HttpSession session, boolean fresh) throws TechException {
        if (fresh) {
            LContext ctx = new LContext();
            CryFeatIniter.putLicenceInfo(ctx);
            session.setAttribute("TPF_CONTESTO", ctx);
            session.setAttribute("TPF_DECODER", doBuildDecoder());
            session.setAttribute("TPF_USER", new LUser());
        }
        this.lContext = (LContext) session.getAttribute("TPF_CONTESTO");
        this.decoder = (LDecoder) session.getAttribute("TPF_DECODER");
        this.user = (LUser) session.getAttribute("TPF_USER");
    }

    /**
     * Binds the session without reading any input; the input is then given with setInput.
     */
    protected void setRequestWithoutInput(HttpServletRequest request) throws TpfException {
        setHttpSession(request.getSession(), false);
    }

    public I getInput() {
        return input;
    }

    protected void setInput(I input) {
        this.input = input;
    }

    public LContext getLContext() {
        return lContext;
    }

    public LDecoder getDecoder() {
        return decoder;
    }

    public LUser getUser() {
        return user;
    }

    public Connection getConnection() {
        return connection;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }
}
