<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- Synchronizer: the configuration read from the source (SYNC_configuration_table: 0 n, 1 code,
     2 name, 3 category); then the actions that bring the database to it (StepID_2). --%>
<%= dbtestTable("sync_configuration", ctx.getLt("SYNC_configuration_table"), "#", "Code", "Name", "Category") %>
<p><a href="SynchronizerHandler.do?StepID_2"><%= Str.safeHtml(dec.k("sync_show_actions")) %></a></p>
<%@ include file="inc_foot.jsp" %>
