<%@ include file="inc_head.jsp" %>
<%-- J7 agent page (LoadAgentPageGwt): the start-up data the page runs on, as JSON: the agent and the
     settings (AGENT_gwtEnv), the texts (USER_LanguageLabels); and the user's preferences (USER_Prefs).
     The page then calls the Svc* services. --%>
<pre id="agent-env"><%= Str.safeHtml(ctx.getS("AGENT_gwtEnv")) %></pre>
<pre id="agent-labels"><%= Str.safeHtml(ctx.getS("USER_LanguageLabels")) %></pre>
<table id="agent-prefs" border="1">
<% LTable prefs = ctx.getLt("USER_Prefs");
   for (int r = 0; r < prefs.numRows(); r++) { %>
<tr><% for (int c = 0; c < prefs.nCols(); c++) { %><td><%= Str.safeHtml(prefs.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
