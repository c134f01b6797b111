package it.garlevan.app.queuemetrics.html;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A helper to include Javascript and CSS without caching at the browser level.
 * This is used in the theming system. 
 *
 */
public class NoCache {

    public static final String compiledCacheId = mkCacheId("4 - 2026.01.16-15:58 - 3e6e47e1263@rel_26_01_m26.01.1");
    static final Logger logger = LoggerFactory.getLogger(NoCache.class);
    
    // -------------------------------------------------
    // -- Javascript related methods
    // -------------------------------------------------
    
    /**
     * Renders a block of HTML that imports various scripts
     * with no browser pre-caching.     
     * @param httpServletRequest
     * @param url
     * @return
     */
    public static String importJs(HttpServletRequest httpServletRequest, String ... url) {
        StringBuilder sb = new StringBuilder();
        String webAppPath = Web.getWebApp(httpServletRequest);
        for(String s : url) {
            javascript(sb, webAppPath, s);
        }
        return sb.toString();
    }
    
    private static void javascript(StringBuilder sb, String webAppPath, String url) {                
        sb.append("<script src=\"").append(webAppPath).append(url).append("?cbr=")
                .append(compiledCacheId)
                .append("\" language=\"javascript\" type=\"text/javascript\" charset=\"UTF-8\">")
                .append("</script>\n");
    }

    // -------------------------------------------------
    // -- CSS related methods
    // -------------------------------------------------
    
    /**
     * Renders a CSS link with no browser pre-caching
     * @param httpServletRequest
     * @param url
     * @param media
     * @return
     */
    public static String importCss(HttpServletRequest httpServletRequest, String url, String media) {
        StringBuilder sb = new StringBuilder();
        css(sb, Web.getWebApp(httpServletRequest), url, media);
        return sb.toString();
    }

    // -------------------------------------------------
    /**
     * Renders the favicon link with no browser pre-caching
     * @param request - the request data
     * @param ctx - the calling page context
     * @return html with the favicon link
     */
    public static String favicon(HttpServletRequest request, LContext ctx) {
        String theme = NoCache.getCurrentTheme(request, ctx);
        return Str.str("<link rel=\"icon\" type=\"image/x-icon\" href=\"", Web.getWebApp(request), "/img/esbuild/",
                theme, "/favicon.png?cbr=", compiledCacheId, "\">");
    }

    // -------------------------------------------------
    // -- CSS related methods (private)
    // -------------------------------------------------
    private static void css(StringBuilder sb, String webAppPath, String url, String media) {
        sb.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"").append(webAppPath).append(url).append("?cbr=")
                .append(compiledCacheId).append("\"");
        if (!media.isEmpty())
            sb.append(" media=\"").append(media).append("\"");
        sb.append("/>");
    }

    // -------------------------------------------------
    // -- Theming methods
    // -------------------------------------------------

    /*
     * - If we find the theme cookie, we return its value.
     * - If we don't find it, we return the default theme as set in the properties.
     * - If we don't find it in the properties, we check fallbackTheme().
     * - The fallbackTheme() method returns the first available theme found in the context,
     *   and if none can be found, returns "default".
     */
    public static String getCurrentTheme(HttpServletRequest request, LContext ctx) {
        String themeCookieString = "theme";
        String themeSelectedCookie = getCookie(request, themeCookieString);
        if (themeSelectedCookie.length() > 0 && isThemeAvailable(themeSelectedCookie, ctx)) {
            return themeSelectedCookie;
        } else {
            String fallbackTheme = fallbackTheme(ctx);
            try {
                LProperties props = FA.props(request.getSession().getServletContext());
                String defaultSelectedTheme = "default.selectedTheme";
                String defaultTheme = props.getS(defaultSelectedTheme, fallbackTheme);
                if (isThemeAvailable(defaultTheme, ctx)) {
                    logger.info("No theme cookie found, returning default value set in properties: '" + defaultTheme + "'");
                    return defaultTheme;
                } else {
                    logger.warn("No theme cookie found, and the theme set in the properties is not available. Returning fallback value: " + fallbackTheme);
                    return fallbackTheme;
                }
            } catch(TechException e) {
                logger.error("No theme cookie found, and QueueMetrics was not able to read the properties file. Returning fallback value: " + fallbackTheme, e);
                return fallbackTheme;
            }   
        }
    }
    
    private static boolean isThemeAvailable(String theme, LContext ctx) {
        LTable themesTab = ctx.getLt("THEME_themes");
        String themeCode = "";
        for (int i = 0; i < themesTab.numRows(); i++) {
            themeCode = themesTab.getS(i, 0);
            if (themeCode.equals(theme)) {
                return true;
            }
        }
        return false;
    }
    
    
    private static String fallbackTheme(LContext ctx) {
        String defaultTheme = "default";      
        LTable themesTab =  ctx.getLt("THEME_themes");
        if(themesTab != null && themesTab.numRows() > 0) {
            defaultTheme = themesTab.getS(0,0);
        } else {
            logger.error("No available themes. This should never happen. Check your themes folder and make "
                    + "sure at least one theme exists, and that the theme folder contains a theme.properties file.");
        }
        return defaultTheme;
    }
    
    /**
     * Renders a CSS link with no browser pre-caching, including a theme parameter
     * @param httpServletRequest
     * @param ctx
     * @param themesPath
     * @param fName
     * @param media
     * @return
     */
    public static String importCssTheme(HttpServletRequest httpServletRequest, LContext ctx, String themesPath, String fName, String media) {
        StringBuilder sb = new StringBuilder();
        cssTheme(sb, Web.getWebApp(httpServletRequest), themesPath, fName, media, getCurrentTheme(httpServletRequest, ctx));
        return sb.toString();
    }

    private static void cssTheme(StringBuilder sb, String webAppPath, String themesPath, String fName, String media, String themeName) {
        sb.append("<link rel=\"stylesheet\" type=\"text/css\"  href=\"")
                .append(webAppPath)
                .append(themesPath).append(themeName).append("/")
                .append(fName).append("?cbr=")
                .append(compiledCacheId)
                .append("\"");
        if (!media.isEmpty())
            sb.append(" media=\"").append(media).append("\"");
        // Properly close the link tag
        sb.append("/>");
    }

    // -------------------------------------------------
    // -- Private methods
    // -------------------------------------------------
    private static final String mkCacheId(String stringToHash) {
        int ia = (stringToHash.hashCode() % 9999999);
        return Integer.toString(Math.abs(ia));
    }
    
    private static String getCookie(HttpServletRequest httpServletRequest,  String name) {
        String v = null;
        Cookie c = null;
        
        Cookie[] cookies = httpServletRequest.getCookies();
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                c = cookies[i];
                if (c.getName().equals(name)) {
                    v = c.getValue();
                    logger.info("Theme cookie called '{}' found, returning value: '{}'", name, v);
                    return v;
                }
            }
        }
        return "";
    }
}
