<%@ include file="inc_head.jsp" %>
<%-- SMTP test: the settings to send with (DBTEST_smtp_*; a blank password keeps the stored one),
     the recipient, and the outcome: DBTEST_smtptest_err, DBTEST_smtptest_log, DBTEST_smtptest_cfg. --%>
<%
    String[][] campi = {{"host", "dbtest_smtp_host"}, {"port", "dbtest_smtp_port"}, {"from", "dbtest_smtp_from"},
            {"user", "dbtest_smtp_user"}, {"sendto", "dbtest_smtp_sendto"}};
    boolean ssl = ctx.getS("DBTEST_smtp_encryption").equals("ENCRYPTION_SSLTLS")
            || (!ctx.defined("DBTEST_smtp_encryption") && ctx.getS("DBTEST_smtp_ssl").equals("true"));
%>
<form method="post" action="dbtest_smtp.do">
<table>
<% for (String[] c : campi) { %>
<tr><td><%= Str.safeHtml(dec.k(c[1])) %></td><td><input name="DBTEST_smtp_<%= c[0] %>" value="<%= Str.safeHtml(ctx.getS("DBTEST_smtp_" + c[0])) %>" size="40"></td></tr>
<% } %>
<tr><td><%= Str.safeHtml(dec.k("dbtest_smtp_pass")) %></td><td><input type="password" name="DBTEST_smtp_pass" value=""></td></tr>
<tr><td><%= Str.safeHtml(dec.k("dbtest_smtp_encryption")) %></td><td><select name="DBTEST_smtp_encryption">
<option value="ENCRYPTION_NONE">STARTTLS / none</option><option value="ENCRYPTION_SSLTLS"<%= ssl ? " selected" : "" %>>SSL/TLS</option></select></td></tr>
<tr><td><%= Str.safeHtml(dec.k("dbtest_smtp_quotas")) %></td><td><%= Str.safeHtml(ctx.getS("DBTEST_smtp_system_quota")) %> / <%= Str.safeHtml(ctx.getS("DBTEST_smtp_user_quota")) %></td></tr>
</table>
<input type="submit" value="<%= Str.safeHtml(dec.k("dbtest_smtp_send")) %>">
</form>
<pre class="smtp-error"><%= Str.safeHtml(ctx.getS("DBTEST_smtptest_err")) %></pre>
<pre class="smtp-config"><%= Str.safeHtml(ctx.getS("DBTEST_smtptest_cfg")) %></pre>
<pre class="smtp-log"><%= Str.safeHtml(ctx.getS("DBTEST_smtptest_log")) %></pre>
<%@ include file="inc_foot.jsp" %>
