<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- The outcome of the updater chain (processor jdbcTester.dbUpdate). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_update")) %></h2>
<p><%= Str.safeHtml(dec.k("dbtest_version")) %>: <b id="dbversion"><%= ctx.getI("DBTEST_upd_version") %></b>
 - <%= Str.safeHtml(dec.k("dbtest_maxversion")) %>: <b id="maxversion"><%= ctx.getI("DBTEST_upd_maxversion") %></b></p>
<h3><%= Str.safeHtml(dec.k("dbtest_updaters_run")) %></h3>
<%= dbtestTable("results", ctx.getLt("DBTEST_upd_results"), "Updater", "Step", "Outcome", "Detail") %>
<h3><%= Str.safeHtml(dec.k("dbtest_updaters_suite")) %></h3>
<%= dbtestTable("suite", ctx.getLt("DBTEST_upd_suite"), "Updater", "From", "To", "Outcome") %>
<%@ include file="inc_foot.jsp" %>
