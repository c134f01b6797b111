<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- Synchronizer: the database's configuration after the commit (SYNC_current_configuration_table:
     0 n, 1 code, 2 name, 3 category). --%>
<%= dbtestTable("sync_result", ctx.getLt("SYNC_current_configuration_table"), "#", "Code", "Name", "Category") %>
<p><a href="SynchronizerHandler.do?StepID_0"><%= Str.safeHtml(dec.k("sync_again")) %></a></p>
<%@ include file="inc_foot.jsp" %>
