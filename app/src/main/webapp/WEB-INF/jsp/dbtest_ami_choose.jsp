<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- AMI diagnostics: the manager addresses of the properties (DBTEST_ami_chooser: 0 property,
     1 address, 2 the "Test" link that amiChooser builds, which fills the form below and sends it). --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_ami")) %></h2>
<p><%= Str.safeHtml(dec.k("dbtest_ami_platform")) %>: <b id="platform"><%= Str.safeHtml(ctx.getS("DBTEST_ami_queue_platform")) %></b></p>
<table id="chooser" border="1">
<% LTable lt = ctx.getLt("DBTEST_ami_chooser");
   for (int r = 0; r < lt.numRows(); r++) { %>
<tr><td><%= Str.safeHtml(lt.getS(r, 0)) %></td><td><%= Str.safeHtml(lt.getS(r, 1)) %></td><td><%= lt.getS(r, 2) %></td></tr>
<% } %>
</table>
<form id="amiform" method="post" action="dbtest_ami_run.do">
<table>
<% for (String f : new String[]{"login", "pass", "srv", "port"}) { %>
<tr><td><%= Str.safeHtml(dec.k("dbtest_ami_" + f)) %></td><td><input name="DBTEST_ami_<%= f %>" id="ami_<%= f %>" type="<%= f.equals("pass") ? "password" : "text" %>"></td></tr>
<% } %>
</table>
<input type="submit" value="<%= Str.safeHtml(dec.k("dbtest_ami_run")) %>">
</form>
<script>
function select(login, pass, srv, port) {
  document.getElementById('ami_login').value = login;
  document.getElementById('ami_pass').value = pass;
  document.getElementById('ami_srv').value = srv;
  document.getElementById('ami_port').value = port;
  document.getElementById('amiform').submit();
}
</script>
<%@ include file="inc_foot.jsp" %>
