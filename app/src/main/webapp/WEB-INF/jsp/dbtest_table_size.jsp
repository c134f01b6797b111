<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- Sizes of the database and of its tables (processor dbTableSizeShow). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_table_size")) %></h2>
<%= dbtestTable("general", ctx.getLt("DBTEST_db_general")) %>
<%= dbtestTable("tables", ctx.getLt("DBTEST_db_tables")) %>
<p><a href="dbtest_inspector.do"><%= Str.safeHtml(dec.k("hdr_dbtest_db_inspector")) %></a></p>
<%@ include file="inc_foot.jsp" %>
