/*
 * Runs one request through the verb map read at startup. The servlet makes or reuses the session's
 * context, decoder and user, and copies the request into the context. It then runs a loop of verb
 * steps on one lazily opened connection. In each step it may swap in the logon verb, checks the
 * user's keys, clears the previous outputs and runs the verb's processors. Each step ends by
 * printing the direct reply, forwarding to a JSP, or going on with the verb named by the chosen
 * label. Each exception type becomes a status and the shared message view, and the finally block
 * closes the connection after every outcome.
 */
package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.RedirectingException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.CryFeatIniter;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.transaction.servlets.svc.BaseTpfSvcProcessor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Map;

/**
 * Serves "verb.do" requests: keeps the session objects TPF_CONTESTO, TPF_DECODER and TPF_USER,
 * copies the request into the context, runs the verb's processors (see {@link TransactionMap})
 * on one JDBC connection and then prints SYS_DIRECT_PRINT, follows the label in SYS_DESTINAZIONE
 * or shows the verb's view (a JSP under WEB-INF/jsp).
 */
public class TpfServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory.getLogger(TpfServlet.class);

    public static final String MAP_FILE = "/WEB-INF/tpf_transactions.txt";
    public static final String VIEWS = "/WEB-INF/jsp/";
    public static final String MESSAGE_VIEW = "tpf_message.jsp";
    /** The context key of the caller's address (Web.getRealRemoteIp), set on each request. */
    public static final String REMOTE_ADDRESS = "TPF_REMOTE_ADDRESS";
    /**
     * Bounds the chain of verbs in one request, logon swaps included; labels that lead around in a
     * cycle stop with a TechException after 10 steps.
     */
    private static final int MAX_STEPS = 10;

    private TransactionMap map;

    @Override
    public void init() throws ServletException {
        try {
            // The map is read only once, here; if it can't be read, init fails and the servlet
            // does not serve.
            map = TransactionMap.load(new File(getServletContext().getRealPath(MAP_FILE)));
        } catch (IOException e) {
            throw new ServletException("Cannot start: " + e.getMessage(), e);
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The encoding must be set before any parameter is read, or the container decodes the
        // parameters with its own default.
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding("UTF-8");
        }
        HttpSession session = req.getSession();
        LContext ctx;
        LDecoder dec;
        try {
            ctx = sessionObject(session, "TPF_CONTESTO", LContext.class);
            dec = sessionObject(session, "TPF_DECODER", LDecoder.class);
            // Made here only so that the loop can read TPF_USER and call it without a null check.
            sessionObject(session, "TPF_USER", LUser.class);
        } catch (TechException e) {
            showMessage(req, resp, 500, "TECH", e.getMessage());
            return;
        }
        copyParameters(req, ctx);

        String path = req.getServletPath();
        // Takes the last path segment without ".do": a servlet path of "/admin/orders.do" gives
        // the verb "orders".
        String verbName = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.do$", "");
        TransactionMap.Verb verb = map.get(verbName);
        if (verb == null) {
            showMessage(req, resp, 404, "TECH", "Unknown verb: " + verbName);
            return;
        }

        Connection conn = null;
        req.setAttribute(BaseTpfSvcProcessor.RESPONSE_ATTRIBUTE, resp);
        try {
            for (int step = 0; ; step++) {
                if (step >= MAX_STEPS) {
                    throw new TechException("Too many steps from verb " + verbName);
                }
                LUser user = (LUser) session.getAttribute("TPF_USER");
                // A verb that needs keys, asked for while nobody is logged on, is replaced by the
                // logon verb if the map has one. That swap uses up a step. The name check keeps
                // the logon verb itself from being replaced over and over.
                if (!verb.keys.isEmpty() && !user.userLoggedOn() && map.get(map.getLogonVerb()) != null
                        && !verb.name.equals(map.getLogonVerb())) {
                    verb = map.get(map.getLogonVerb());
                    continue;
                }
                // The user needs every key of the verb; the first one missing ends the request
                // with 403.
                for (String k : verb.keys) {
                    if (!user.hasKey(k)) {
                        showMessage(req, resp, 403, "USER", dec.k("tpf_missing_key") + " " + k);
                        return;
                    }
                }
                ctx.putS("TPF_VERBO", verb.name);
                // The context lives in the session, so outputs left by an earlier step or request
                // are removed; otherwise they would be printed or followed again.
                for (String k : new String[]{"SYS_DESTINAZIONE", "SYS_DIRECT_PRINT", "SYS_DIRECT_PRINT_RCODE", "SYS_MIME_TYPE", "SYS_ENCODING"}) {
                    ctx.remove(k);
                }
                for (String p : verb.processors) {
                    // The connection opens only when a processor is about to run, so a verb with
                    // none never opens one. The same connection is shared by every later step and
                    // closed in finally.
                    if (conn == null) {
                        conn = SQL.openConnection("", SysProps.getInstance().getTpfInfo().jdbcUri);
                    }
                    processor(p).doRun(req, getServletContext(), conn);
                    // a processor may replace the session objects (e.g. at logon)
                    ctx = (LContext) session.getAttribute("TPF_CONTESTO");
                }
                if (resp.isCommitted()) {
                    return; // a processor wrote the reply itself
                }
                // Read again because a processor may have replaced the decoder, and the message
                // handlers below use this variable.
                dec = (LDecoder) session.getAttribute("TPF_DECODER");
                if (ctx.get("SYS_DIRECT_PRINT") != null) { // an empty reply is a reply too
                    directPrint(ctx, resp);
                    return;
                }
                String label = ctx.getS("SYS_DESTINAZIONE");
                // With no label the verb's view is used; otherwise the label is looked up in the
                // verb's labels. For example, a label mapped to "list.jsp" forwards to
                // /WEB-INF/jsp/list.jsp, and one mapped to "orders" runs the verb orders in the
                // next step.
                String target = label.isEmpty() ? verb.view : verb.labels.get(label);
                if (target == null || target.isEmpty()) {
                    throw new TechException("Verb " + verb.name + " has no " + (label.isEmpty() ? "view" : "label " + label));
                }
                if (target.endsWith(".jsp")) {
                    req.getRequestDispatcher(VIEWS + target).forward(req, resp);
                    return;
                }
                verb = map.get(target);
                if (verb == null) {
                    throw new TechException("Label " + label + " leads to unknown verb " + target);
                }
            }
        } catch (RedirectingException e) {
            resp.sendRedirect(e.getUrl());
        } catch (UserException e) {
            String msg = e.getMessage() == null ? "" : e.getMessage();
            // User errors keep status 200. A message starting with "#" is a decoder key: "#tpf_x"
            // is shown as dec.k("tpf_x").
            showMessage(req, resp, 200, "USER", msg.startsWith("#") ? dec.k(msg.substring(1)) : msg);
        } catch (OptiLockException e) {
            showMessage(req, resp, 409, "OPTILOCK", dec.k("tpf_optilock") + " " + e.getMessage());
        } catch (TechException | RuntimeException e) {
            logger.error("Verb {} failed: {}", verbName, U.stringifyException(e));
            showMessage(req, resp, 500, "TECH", e.toString());
        } finally {
            SQL.closeConnection(conn);
            // Read from the session, not from ctx, because a processor may have replaced the
            // context; a processor asks for the session to end by setting SYS_SESSION_ABANDON to
            // "1".
            if ("1".equals(((LContext) session.getAttribute("TPF_CONTESTO")).getS("SYS_SESSION_ABANDON"))) {
                session.invalidate();
            }
        }
    }

    /**
     * The session object under the name; a new one (an empty context with the licence values,
     * the default language, nobody logged on) when the session has none yet.
     */
    private <T> T sessionObject(HttpSession session, String name, Class<T> type) throws TechException {
        Object o = session.getAttribute(name);
        if (o == null) {
            // Licence values are put only into a context created here, not into one the session
            // already holds.
            o = type == LDecoder.class ? new LDecoder(getServletContext(), "")
                    : type == LContext.class ? new LContext() : new LUser();
            if (o instanceof LContext) {
                CryFeatIniter.putLicenceInfo((LContext) o);
            }
            session.setAttribute(name, o);
        }
        return type.cast(o);
    }

    /**
     * Request parameters go into the context under their names (several values joined by "|");
     * bare words of the query string ("verb.do?N") become TPF_XPAR1, TPF_XPAR2...; the caller's
     * address goes under REMOTE_ADDRESS.
     */
    static void copyParameters(HttpServletRequest req, LContext ctx) {
        // Clears the positional values of the previous request, so a request with fewer bare words
        // leaves no stale TPF_XPARn.
        ctx.eliminaPrefisso("TPF_XPAR");
        java.util.Set<String> bare = new java.util.HashSet<>();
        String qs = req.getQueryString();
        if (qs != null) {
            int n = 0;
            for (String t : qs.split("&")) {
                if (!t.isEmpty() && !t.contains("=")) {
                    // For "list.do?5&page=2", TPF_XPAR1 is "5" and page is stored as "2"; the
                    // numbering counts only bare words.
                    String w = URLDecoder.decode(t, StandardCharsets.UTF_8);
                    ctx.putS("TPF_XPAR" + (++n), w);
                    bare.add(w);
                }
            }
        }
        for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet()) {
            // If the container also lists a bare word as a parameter name, this set keeps it from
            // being stored again under that name.
            if (!bare.contains(e.getKey())) {
                // A repeated parameter keeps all its values: "a=1&a=2" is stored as "1|2".
                ctx.putS(e.getKey(), String.join("|", e.getValue()));
            }
        }
        ctx.putS(REMOTE_ADDRESS, Web.getRealRemoteIp(req));
    }

    private static TpfProcessorInterface processor(String className) throws TechException {
        try {
            // A new instance is made for every run. A class that is not a processor fails the cast
            // and is reported as a TechException.
            return (TpfProcessorInterface) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new TechException("Cannot create processor " + className + ": " + e, e);
        }
    }

    private static void directPrint(LContext ctx, HttpServletResponse resp) throws IOException {
        // Without the optional keys the reply is status 200, UTF-8 and text/html with that
        // charset.
        int rc = ctx.defined("SYS_DIRECT_PRINT_RCODE") ? ctx.getI("SYS_DIRECT_PRINT_RCODE") : 200;
        String enc = ctx.defined("SYS_ENCODING") ? ctx.getS("SYS_ENCODING") : "UTF-8";
        resp.setStatus(rc);
        resp.setContentType(ctx.defined("SYS_MIME_TYPE") ? ctx.getS("SYS_MIME_TYPE") : "text/html;charset=" + enc);
        byte[] b = ctx.getS("SYS_DIRECT_PRINT").getBytes(Charset.forName(enc));
        // The length is counted in encoded bytes, not characters: "è" is two bytes in UTF-8.
        resp.setContentLength(b.length);
        resp.getOutputStream().write(b);
    }

    private static void showMessage(HttpServletRequest req, HttpServletResponse resp, int status, String kind, String msg)
            throws ServletException, IOException {
        // The status is set before forwarding, and the message view reads its kind and text from
        // the request attributes.
        resp.setStatus(status);
        req.setAttribute("TPF_MESSAGE_KIND", kind);
        req.setAttribute("TPF_MESSAGE", msg);
        req.getRequestDispatcher(VIEWS + MESSAGE_VIEW).forward(req, resp);
    }
}
