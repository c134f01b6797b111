<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.tpf.Web, it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics.html.QmFlipMenu" %>
<%@ page import="it.garlevan.app.queuemetrics.html.AssetManager, it.garlevan.app.queuemetrics.html.LayoutPrefsContainer, it.garlevan.app.queuemetrics.html.NoCache" %>
<%-- Top of every page: the session objects as ctx/dec/usr, the title (request attribute "title",
     else the verb), jQuery and Flot (webjars), the page's bundles (AssetManager: request attribute
     "bundle", else the one of the view in BUNDLES, else the essentials), the logo and the splash with
     the licence-expiry banner (LayoutPrefsContainer), and the menu of the user's section. --%>
<%! static final java.util.Map<String, String> BUNDLES = new java.util.HashMap<>();
    static {
        for (String v : new String[]{"rep_classic.jsp", "rep_dynpage.jsp"}) BUNDLES.put(v, "reports");
        for (String v : new String[]{"qa_grader_search.jsp", "pages_qa.jsp", "pages_qa_popup.jsp", "pages_qa_report.jsp"}) BUNDLES.put(v, "qa");
        for (String v : new String[]{"sync_start.jsp", "sync_configuration.jsp", "sync_actions.jsp", "sync_result.jsp", "sync_error.jsp"}) BUNDLES.put(v, "sync");
        BUNDLES.put("realtime.jsp", "wallboard");
        BUNDLES.put("pages_home.jsp", "home");
        BUNDLES.put("pages_memo.jsp", "memo");
    }

    /** The version of a webjar on the class path (its pom.properties), as its files' address holds it. */
    static String webjar(String name) {
        java.util.Properties p = new java.util.Properties();
        try (java.io.InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("META-INF/maven/org.webjars/" + name + "/pom.properties")) {
            if (in != null) p.load(in);
        } catch (java.io.IOException e) {
            // no version: the script is not found, as without the webjar
        }
        return p.getProperty("version", "");
    } %>
<%
    String incView = request.getServletPath().substring(request.getServletPath().lastIndexOf('/') + 1);
    String incBundle = request.getAttribute("bundle") != null ? (String) request.getAttribute("bundle") : BUNDLES.getOrDefault(incView, "");
    String incAssets;
    switch (incBundle) {
        case "reports": incAssets = AssetManager.reportsBundle(session, application, request); break;
        case "qa": incAssets = AssetManager.qaBundle(session, application, request); break;
        case "home": incAssets = AssetManager.homeBundle(session, application, request); break;
        case "memo": incAssets = AssetManager.memoBundle(session, application, request); break;
        case "sync": incAssets = AssetManager.syncBundle(session, application, request); break;
        case "wallboard": incAssets = AssetManager.wallboardBundle(session, application, request); break;
        case "at": incAssets = AssetManager.atBundle(session, application, request); break;
        case "htmx": incAssets = AssetManager.htmxBundle(session, application, request); break;
        case "qap": incAssets = AssetManager.qapBundle(session, application, request); break;
        case "gwtReactMiddleware": incAssets = AssetManager.gwtReactMiddlewareBundle(session, application, request); break;
        default: incAssets = AssetManager.essentialsBundle(session, application, request);
    }
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser usr = (LUser) session.getAttribute("TPF_USER");
    String pageTitle = request.getAttribute("title") != null ? (String) request.getAttribute("title") : ctx.getS("TPF_VERBO");
    LayoutPrefsContainer layout = new LayoutPrefsContainer(application, request);
    String incWeb = Web.getWebApp(request);
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= Str.safeHtml(pageTitle) %></title>
<%= NoCache.favicon(request, ctx) %>
<script src="<%= incWeb %>/webjars/jquery/<%= webjar("jquery") %>/jquery.min.js"></script>
<script src="<%= incWeb %>/webjars/flot/<%= webjar("flot") %>/jquery.flot.min.js"></script>
<%= incAssets %>
</head>
<body>
<header class="qm-header">
<% if (!Str.s(layout.getLogo()).isEmpty()) { %><img class="qm-logo" src="<%= Str.safeHtml(layout.getLogo()) %>" alt=""><% } %>
<div class="qm-splash"><%= Str.s(layout.getSplashWithExpiryMessage()) %></div>
</header>
<% if (usr.userLoggedOn()) { %>
<%= QmFlipMenu.generateQmFlipMenu(ctx, usr, dec).drawHtml(ctx) %>
<p class="user"><%= Str.safeHtml(usr.getLogin()) %></p>
<% } %>
<h1><%= Str.safeHtml(pageTitle) %></h1>
