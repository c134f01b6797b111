package it.garlevan.tpf;

import javax.servlet.http.HttpServletRequest;

/**
 * What a request says about its parameters, its caller and the web app's addresses.
 * <p>
 * Behind a reverse proxy the caller's address comes from the proxy's headers
 * ({@code X-Forwarded-For}, else {@code X-Real-IP}); the proxy is then the connection's peer.
 */
public final class Web {

    private Web() {
    }

    /**
     * The request parameter; null when it is missing.
     */
    public static String get(HttpServletRequest req, String name) {
        return req.getParameter(name);
    }

    /**
     * The request parameter; the default when it is missing.
     */
    public static String get(HttpServletRequest req, String name, String def) {
        String v = req.getParameter(name);
        return v == null ? def : v;
    }

    /**
     * The request parameter; "" when it is missing.
     */
    public static String getE(HttpServletRequest req, String name) {
        return get(req, name, "");
    }

    /**
     * The request parameter as an int (as {@link U#cint}); 0 when it is missing or not a number.
     */
    public static int getI(HttpServletRequest req, String name) {
        return U.cint(req.getParameter(name));
    }

    /**
     * The caller's address: the first address of X-Forwarded-For, else X-Real-IP, else the
     * address of the connection's peer.
     */
    public static String getRealRemoteIp(HttpServletRequest req) {
        String fwd = forwardedFor(req);
        return fwd != null ? fwd : req.getRemoteAddr();
    }

    /**
     * The address of the proxy the request came through; "" when it came directly.
     */
    public static String getProxyIP(HttpServletRequest req) {
        return forwardedFor(req) != null ? req.getRemoteAddr() : "";
    }

    private static String forwardedFor(HttpServletRequest req) {
        String xff = req.getHeader("X-Forwarded-For");
        if (Str.notEmpty(xff)) {
            return xff.split(",")[0].trim();
        }
        String xri = req.getHeader("X-Real-IP");
        return Str.notEmpty(xri) ? xri.trim() : null;
    }

    /**
     * The web app's path on the server: "/queuemetrics" ("" for the root web app).
     */
    public static String getWebApp(HttpServletRequest req) {
        return req.getContextPath();
    }

    /**
     * The path of the request from the server's root, web app included: "/queuemetrics/qm_start.do".
     */
    public static String getWebappURI(HttpServletRequest req) {
        return req.getRequestURI();
    }

    /**
     * The path of the request inside the web app: "/qm_start.do".
     */
    public static String getLocalURI(HttpServletRequest req) {
        String info = req.getPathInfo();
        return req.getServletPath() + (info == null ? "" : info);
    }

    /**
     * The full URL of the request as the server received it (no query string).
     */
    public static String getLocalURL(HttpServletRequest req) {
        return req.getRequestURL().toString();
    }

    /**
     * The web app's base URL as the browser sees it, "https://host:port/queuemetrics".
     *
     * @param honourProxy true to take scheme and host from X-Forwarded-Proto / X-Forwarded-Host
     *                    when a proxy sets them
     */
    public static String getWebappUrl(HttpServletRequest req, boolean honourProxy) {
        String scheme = req.getScheme();
        String host = hostAndPort(req.getScheme(), req.getServerName(), req.getServerPort());
        if (honourProxy) {
            String fProto = req.getHeader("X-Forwarded-Proto");
            String fHost = req.getHeader("X-Forwarded-Host");
            if (Str.notEmpty(fProto)) {
                scheme = fProto.split(",")[0].trim();
            }
            if (Str.notEmpty(fHost)) {
                host = fHost.split(",")[0].trim();
            }
        }
        return scheme + "://" + host + req.getContextPath();
    }

    /**
     * The web app's base URL on this server's own address and port (bypassing any proxy).
     */
    public static String getLocalWebappUrl(HttpServletRequest req) {
        return req.getScheme() + "://" + hostAndPort(req.getScheme(), req.getLocalAddr(), req.getLocalPort())
                + req.getContextPath();
    }

    private static String hostAndPort(String scheme, String host, int port) {
        String h = host != null && host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host;
        boolean defaultPort = port <= 0
                || ("http".equalsIgnoreCase(scheme) && port == 80)
                || ("https".equalsIgnoreCase(scheme) && port == 443);
        return defaultPort ? h : h + ":" + port;
    }
}
