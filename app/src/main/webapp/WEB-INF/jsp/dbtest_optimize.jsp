<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- The outcome of the table maintenance (processor jdbcTester.dbOptimize). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_optimize")) %></h2>
<%= dbtestTable("results", ctx.getLt("DBTEST_opt_results"), "Step", "Outcome") %>
<%@ include file="inc_foot.jsp" %>
