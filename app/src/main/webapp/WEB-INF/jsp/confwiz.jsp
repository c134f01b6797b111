<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- J12 configuration wizard, last step: the agents (CONFWIZ_agents) and queues (CONFWIZ_queues) the
     sources hold, each to be added or updated. --%>
<h2><%= Str.safeHtml(dec.k("confwiz_agents")) %></h2>
<%= dbtestTable("confwiz_agents", ctx.getLt("CONFWIZ_agents"), "Code", "Name", "Source", "Agent", "User") %>
<h2><%= Str.safeHtml(dec.k("confwiz_queues")) %></h2>
<%= dbtestTable("confwiz_queues", ctx.getLt("CONFWIZ_queues"), "Queue", "Name", "Members", "Queue") %>
<%@ include file="inc_foot.jsp" %>
