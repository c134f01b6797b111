<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- queue_log by partition (processors inspectorLoad, inspectorSearch): the search form, the
     partitions, the rows found (mode S: call verbs above, the other verbs below). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_db_inspector")) %></h2>
<form method="post" action="dbtest_inspector_search.do">
<label><%= Str.safeHtml(dec.k("dbtest_partition")) %> <input name="DBTEST_qry_part" value="<%= Str.safeHtml(ctx.getS("DBTEST_qry_part")) %>"></label>
<label><%= Str.safeHtml(dec.k("dbtest_mode")) %> <select name="DBTEST_qry_mode">
<% for (String m : new String[]{"L", "S"}) { %>
  <option value="<%= m %>"<%= m.equalsIgnoreCase(ctx.getS("DBTEST_qry_mode")) ? " selected" : "" %>><%= Str.safeHtml(dec.k("dbtest_mode_" + m)) %></option>
<% } %>
</select></label>
<label><%= Str.safeHtml(dec.k("dbtest_search")) %> <input name="DBTEST_qry_query" value="<%= Str.safeHtml(ctx.getS("DBTEST_qry_query")) %>"></label>
<input type="submit" value="<%= Str.safeHtml(dec.k("dbtest_show")) %>">
</form>
<%= dbtestTable("partitions", ctx.getLt("DBTEST_qry_general"), "Partition", "Rows", "Last time_id", "Age") %>
<%= ctx.getS("DBTEST_qry_img") %>
<% String[] fields = {"time_id", "call_id", "queue", "agent", "verb", "data1", "data2", "data3", "data4", "data5"}; %>
<%= dbtestTable("rowsA", ctx.getLt("DBTEST_qry_A"), fields) %>
<% if ("S".equalsIgnoreCase(ctx.getS("DBTEST_qry_mode"))) { %>
<%= dbtestTable("rowsB", ctx.getLt("DBTEST_qry_B"), fields) %>
<% } %>
<p><a href="dbtest_table_size.do"><%= Str.safeHtml(dec.k("hdr_dbtest_table_size")) %></a></p>
<%@ include file="inc_foot.jsp" %>
