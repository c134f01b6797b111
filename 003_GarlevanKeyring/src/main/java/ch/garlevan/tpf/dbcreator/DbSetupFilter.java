/*
 * Guards every page and service request with the app's tester and serves the setup page at PATH.
 * init builds the tester once and keeps it, with the servlet context, for every later request.
 * doFilter runs the tester's check on each request that looks like a page or service call; a GET
 * page goes to the setup page, and anything else gets a 503. The setup page runs the posted
 * action, then checks again and shows the form that fits the new status. The creator and updater
 * are kept only as class names and are built fresh for each POST.
 */
package ch.garlevan.tpf.dbcreator;

import ch.garlevan.tpf.dbcreator.dbtest.BaseDbTester;
import ch.garlevan.tpf.dbcreator.dbtest.BaseSchemaUpdater;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the app closed until its database is ready, and serves the page that makes it ready
 * (/dbsetup): the app's tester (init parameter tester) says what is needed; the page creates the
 * database with the creator's suite (init parameter creator; it asks for the database server's
 * master user), brings the schema up to date with the updater's (init parameter updater), or
 * approves the licence of the version. Static files (names with an extension other than .html
 * or .jsp) are always served.
 */
public class DbSetupFilter implements Filter {

    public static final String PATH = "/dbsetup";

    private ServletContext ctx;
    private BaseDbTester tester;
    private String creator;
    private String updater;

    /**
     * The tester is loaded here, so a wrong class name stops the filter from starting. The creator
     * and updater class names are checked only when an action runs.
     */
    public void init(FilterConfig fc) throws ServletException {
        ctx = fc.getServletContext();
        creator = fc.getInitParameter("creator");
        updater = fc.getInitParameter("updater");
        tester = (BaseDbTester) newInstance(fc.getInitParameter("tester"));
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        // Servlet path plus path info. For example, servlet path "/app" and path info "/x.html"
        // give "/app/x.html".
        String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
        if (path.equals(PATH)) {
            page(req, resp);
            return;
        }
        // The last segment, e.g. "site.css" for "/css/site.css", which skips the check. "/" gives
        // "", which is checked.
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (!last.contains(".") || last.endsWith(".html") || last.endsWith(".jsp")) {
            // The check runs again on every guarded request; no result is cached.
            BaseDbTester.Results st = tester.runCheck(ctx);
            if (st != BaseDbTester.Results.OK) {
                // Only a GET for "" or a .html name is redirected. A .jsp, a POST, or a name with
                // no dot such as "service" gets the 503 instead.
                if (req.getMethod().equals("GET") && (last.isEmpty() || last.endsWith(".html"))) {
                    resp.sendRedirect(req.getContextPath() + PATH);
                } else {
                    resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                            "The database is not ready (" + st + "): see " + req.getContextPath() + PATH);
                }
                return;
            }
        }
        chain.doFilter(request, response);
    }

    private void page(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        String action = req.getParameter("action");
        String done = "";
        // Actions run only on a POST that names one. A GET just shows the status.
        if (req.getMethod().equals("POST") && action != null) {
            JdbcUri uri = JdbcUri.buildFromSystemFiles(ctx);
            BaseSchemaUpdater u = null;
            if (action.equals("create")) {
                // A new instance each time, so its suite and step lists start empty. Only the
                // create action passes the master user and password on.
                u = (BaseSchemaUpdater) newInstance(creator);
                u.runUpdates(uri, param(req, "masterUser"), param(req, "masterPassword"));
            } else if (action.equals("update")) {
                u = (BaseSchemaUpdater) newInstance(updater);
                u.runUpdates(uri, "", "");
            } else if (action.equals("approve")) {
                tester.approveLicense(ctx);
            }
            // Only a suite that ran leaves a report; approve leaves u null and done empty.
            done = u == null ? "" : u.getJsonForUpdateModules();
        }
        // Checked after the action, so the page shows the state it left behind.
        BaseDbTester.Results st = tester.runCheck(ctx);
        resp.setContentType("text/html; charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Database setup</title></head><body>");
        out.println("<h1>Database setup</h1><p>Status: <b id=\"status\">" + st + "</b></p>");
        String form = "<form method=\"post\" action=\"" + req.getContextPath() + PATH + "\">";
        switch (st) {
            case NO_DB:
                out.println("<p>The database is missing or can't be reached. Create it with the database"
                        + " server's master user (one that may create databases and users):</p>" + form
                        + "<input type=\"hidden\" name=\"action\" value=\"create\">"
                        + "User <input name=\"masterUser\"> Password <input type=\"password\" name=\"masterPassword\">"
                        + " <button type=\"submit\">Create database</button></form>");
                break;
            case DB_NEEDS_UPGRADE:
                out.println("<p>The database needs version " + tester.getCurrentDbVersion() + ".</p>" + form
                        + "<input type=\"hidden\" name=\"action\" value=\"update\">"
                        + "<button type=\"submit\">Update database</button></form>");
                break;
            case APPROVE_LICENSE:
                out.println("<p>The licence of this version must be approved before the program can be used.</p>"
                        + form + "<input type=\"hidden\" name=\"action\" value=\"approve\">"
                        + "<button type=\"submit\">Approve the licence</button></form>");
                break;
            default:
                out.println("<p>The database is ready: <a href=\"" + req.getContextPath() + "/\">start the program</a>.</p>");
        }
        if (!done.isEmpty()) {
            // Escapes & and < so that the JSON shows as text inside pre.
            out.println("<h2>Done</h2><pre id=\"done\">" + done.replace("&", "&amp;").replace("<", "&lt;") + "</pre>");
        }
        out.println("</body></html>");
    }

    private static String param(HttpServletRequest req, String name) {
        String v = req.getParameter(name);
        return v == null ? "" : v;
    }

    /**
     * The class needs a no-argument constructor. Any failure, including a null name from a missing
     * init parameter, becomes a ServletException.
     */
    private static Object newInstance(String className) throws ServletException {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ServletException("Cannot load " + className + ": " + e, e);
        }
    }

    public void destroy() {
    }
}
