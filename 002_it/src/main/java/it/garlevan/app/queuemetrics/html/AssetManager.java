/*
 * Builds the script and stylesheet tags a page needs for its front-end bundles. Each public method
 * first runs contextSetup to initialise the session context, then joins the essentials bundle and
 * its page-specific list with a newline. importBundles turns each file name into a tag whose URL
 * is the web app root, bundlePath, the current theme folder and the file. The compiled cache id is
 * added as the cbr query parameter, so the URL changes whenever that id changes. All fields are
 * static and shared by every request.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.autenticazione.start;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Assets and bundle manager.
 *
 * Assets are served with the compiled cache id of the application.
 */
public class AssetManager {
    private static JSONObject manifest;
    private static long lastModified = 0;
    /**
     * Directory under the web app root that holds one folder per theme.
     */
    private static String bundlePath = "/img/esbuild/";


    /**
     * Sets up the context and always returns an empty string.
     */
    public static String hotReload(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);

        String webResources = Web.getWebApp(request);
        String currentTheme = NoCache.getCurrentTheme(request, contesto);

        return "";
    }



    /**
     * Defaults defer to false.
     */
    private static String importBundles(HttpServletRequest request, LContext context, String... bundleNames) {
        return importBundles(request, context, false, bundleNames);
    }


    /**
     * Tags come out in the order the names are given. Example: with webResources /app, theme t and
     * cache id 42, bundle-home.js becomes a module script with src
     * /app/img/esbuild/t/bundle-home.js?cbr=42.
     */
    private static String importBundles(HttpServletRequest request, LContext context, boolean defer, String... bundleNames) {
        String webResources = Web.getWebApp(request);
        String currentTheme = NoCache.getCurrentTheme(request, context);

        StringBuilder sb = new StringBuilder();

        for (String bundleName: bundleNames) {
            String url = "";
            String deferStr = "";

            // Only the suffix decides the tag; a name ending in neither .js nor .css adds nothing.
            if (bundleName.endsWith(".js")) {
                // defer is written only on scripts; stylesheets ignore the flag.
                if (defer) deferStr = " defer";
                url = Str.str("<script type=\"module\" src=\"", webResources, bundlePath, currentTheme, "/", bundleName, "?cbr=", NoCache.compiledCacheId, "\" type=\"text/javascript\"", deferStr, "></script>\n");
            } else
            if (bundleName.endsWith(".css")) {
                url = Str.str("<link rel=\"stylesheet\" href=\"", webResources, bundlePath, currentTheme, "/", bundleName, "?cbr=", NoCache.compiledCacheId, "\">\n");
            }

            sb.append(url);
        }

        return sb.toString();
    }


    private static LContext contextSetup(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        // Must run before the lookup below, which reads the context stored in the session under
        // TPF_CONTESTO. The Accept-Language header is passed along to the initialisation.
        start.initOggettiContesto(session, servletContext, request.getHeader("Accept-Language"));
        LContext contesto = (LContext)session.getAttribute("TPF_CONTESTO");
        return contesto;
    }


    /**
     * Shared by every page bundle: the common script, then the global, components, gui, vendor and
     * override stylesheets, in that order.
     */
    private static String essentialsBundle(HttpServletRequest request, LContext contesto) throws TechException {
        return importBundles(
                request, contesto, false,
                "bundle-qmplain.js",
                "bundle-globalStyle.css",
                "bundle-garlevanComponentsStyle.css",
                "bundle-guiStyle.css",
                "bundle-vendorStyle.css",
                "bundle-overrideStyle.css"
        );
    }


    /**
     * Public entry for pages that need only the common bundles; basicBundle returns the same
     * output.
     */
    public static String essentialsBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        return essentialsBundle(request, contextSetup(session, servletContext, request));
    }


    /**
     * Essentials followed by the htmx script.
     */
    public static String htmxBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto, "bundle-htmx.js")
        );
    }


    public static String basicBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        return essentialsBundle(request, contextSetup(session, servletContext, request));
    }


    public static String homeBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto, false,
                    "bundle-home.js",
                    "bundle-homeStyle.css"
                )
        );
    }


    /**
     * bundle-overrideStyle.css is listed again here, so its link also appears after the reports,
     * QA and print sheets.
     */
    public static String reportsBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto, false,
                    "bundle-reports.js",
                    "bundle-qa.js",
                    "bundle-reportsStyle.css",
                    "bundle-qaStyle.css",
                    "bundle-printStyle.css",
                    "bundle-overrideStyle.css"
                )
        );
    }


    /**
     * This overload passes no defer flag, so the scripts load without defer, the same as in the
     * pages that pass false.
     */
    public static String syncBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                    "bundle-sync.js",
                    "bundle-sync.css",
                    "bundle-syncStyle.css"
                )
        );
    }


    /**
     * Each page method builds its context once and hands it to both calls, so both resolve the
     * theme from the same context.
     */
    public static String wallboardBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto, false,
                    "bundle-rt3.js",
                    "bundle-rt3.css",
                    "bundle-rt3Style.css"
                )
        );
    }


    public static String atBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                    "bundle-at.js",
                    "bundle-at.css"
                )
        );
    }


    public static String memoBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                    "bundle-memo.js",
                    "bundle-memo.css",
                    "bundle-memoStyle.css"
                )
        );
    }


    public static String gwtReactMiddlewareBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                    "bundle-gwtReactMiddleware.js",
                    "bundle-gwtReactMiddleware.css"
                )
        );
    }


    public static String qaBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                    "bundle-qa.js",
                    "bundle-qaStyle.css"
                )
        );
    }


    /**
     * Combines the QAP files with the QA stylesheet and the whole memo bundle.
     */
    public static String qapBundle(HttpSession session, ServletContext servletContext, HttpServletRequest request) throws TechException {
        LContext contesto = contextSetup(session, servletContext, request);
        return Str.str(
                essentialsBundle(request, contesto), "\n",
                importBundles(request, contesto,
                        "bundle-qap.js",
                        "bundle-qapStyle.css",
                        "bundle-qaStyle.css",

                        "bundle-memo.js",
                        "bundle-memo.css",
                        "bundle-memoStyle.css"
                )
        );
    }
}
