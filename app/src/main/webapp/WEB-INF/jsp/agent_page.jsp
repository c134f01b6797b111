<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.html.AssetManager" %>
<%-- Agent page (LoadAgentPageGwt): the start-up data the page runs on, as JSON: the agent and the
     settings (AGENT_gwtEnv), the texts (USER_LanguageLabels); and the user's preferences (USER_Prefs).
     The page's script (bundle-gwtReactMiddleware.js) reads them, then calls the Svc* services: the
     settings (SvcAgentSettings), the state polled every realtime.ajaxPollingDelay seconds (SvcAgentState,
     or SvcAgentState_ActivePolling with the partition the state gives when realtime.useActivePolling is
     set), the actions (SvcDoLogin, SvcDoPause, SvcDoAgentDialout, SvcDoOutcome, SvcDoFeature,
     SvcDoSavePreference) and the messages (SvcAgentMessages); agent_background_url in a frame. --%>
<%= AssetManager.gwtReactMiddlewareBundle(session, application, request) %>
<pre id="agent-env" hidden><%= Str.safeHtml(ctx.getS("AGENT_gwtEnv")) %></pre>
<pre id="agent-labels" hidden><%= Str.safeHtml(ctx.getS("USER_LanguageLabels")) %></pre>
<table id="agent-prefs" hidden>
<% LTable prefs = ctx.getLt("USER_Prefs");
   for (int r = 0; r < prefs.numRows(); r++) { %>
<tr><% for (int c = 0; c < prefs.nCols(); c++) { %><td><%= Str.safeHtml(prefs.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<%@ include file="inc_agent.jsp" %>
<%@ include file="inc_foot.jsp" %>
