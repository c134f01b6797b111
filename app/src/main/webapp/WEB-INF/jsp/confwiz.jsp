<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- Configuration wizard, last step: the agents (CONFWIZ_agents) and queues (CONFWIZ_queues) the
     sources hold, each to be added or updated; the form confirms them (ConfWizardConfirm), whose
     outcome comes as the request attributes CONFWIZ_result and CONFWIZ_errors (UNREAD: a file can't be read). --%>
<% if ("OK".equals(request.getAttribute("CONFWIZ_result"))) { %>
<p id="confwiz_result"><%= Str.safeHtml(dec.k("confwiz_done")) %></p>
<% } else if (request.getAttribute("CONFWIZ_result") != null) { %>
<p id="confwiz_result"><%= Str.safeHtml(dec.k("UNREAD".equals(request.getAttribute("CONFWIZ_result")) ? "confwiz_unread" : "confwiz_errors")) %></p>
<%= dbtestTable("confwiz_errors", (LTable) request.getAttribute("CONFWIZ_errors"), "Item", "Reason") %>
<% } %>
<h2><%= Str.safeHtml(dec.k("confwiz_agents")) %></h2>
<%= dbtestTable("confwiz_agents", ctx.getLt("CONFWIZ_agents"), "Code", "Name", "Source", "Agent", "User") %>
<h2><%= Str.safeHtml(dec.k("confwiz_queues")) %></h2>
<%= dbtestTable("confwiz_queues", ctx.getLt("CONFWIZ_queues"), "Queue", "Name", "Members", "Queue") %>
<% if (ctx.getLt("CONFWIZ_agents").numRows() + ctx.getLt("CONFWIZ_queues").numRows() > 0) { %>
<form method="post" action="ConfWizardConfirm.do">
<p><input type="submit" value="<%= Str.safeHtml(dec.k("confwiz_confirm")) %>"></p>
</form>
<% } %>
<%@ include file="inc_foot.jsp" %>
