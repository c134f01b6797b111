<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- Configuration properties, JVM properties, memory and the request (processor viewConfiguration). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_configuration")) %></h2>
<%= dbtestTable("configProps", ctx.getLt("DBTEST_configProps"), "Property", "Value") %>
<%= dbtestTable("sysJava", ctx.getLt("DBTEST_sysJava"), "Java", "Value") %>
<%= dbtestTable("ramJava", ctx.getLt("DBTEST_ramJava"), "Memory", "Value") %>
<%= dbtestTable("http", ctx.getLt("DBTEST_http"), "HTTP", "Value") %>
<%@ include file="inc_foot.jsp" %>
