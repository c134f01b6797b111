<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.autenticazione.SysLog, it.garlevan.tpf.transaction.db.PagedQuery" %>
<%-- Audit log: the search (time window, text, action codes separated by commas) and one page
     of SYSREP_ltLogs (0 time, 1 login, 2 session, 3 action, 4-7 text1..text4); ?P / ?N page. --%>
<%
    LTable lt = ctx.getLt("SYSREP_ltLogs");
    String[] from = (ctx.getS("SYSREP_logDtStart") + " ").split(" ");
    String[] to = (ctx.getS("SYSREP_logDtEnd") + " ").split(" ");
%>
<form method="post" action="show_audit_log.do">
<label><%= Str.safeHtml(dec.k("auditlog_from")) %> <input name="SYSREP_logDtStart_date" value="<%= Str.safeHtml(from[0]) %>">
<input name="SYSREP_logDtStart_time" value="<%= Str.safeHtml(from.length > 1 ? from[1] : "") %>"></label>
<label><%= Str.safeHtml(dec.k("auditlog_to")) %> <input name="SYSREP_logDtEnd_date" value="<%= Str.safeHtml(to[0]) %>">
<input name="SYSREP_logDtEnd_time" value="<%= Str.safeHtml(to.length > 1 ? to[1] : "") %>"></label>
<label><%= Str.safeHtml(dec.k("auditlog_search")) %> <input name="SYSREP_query" value="<%= Str.safeHtml(ctx.getS("SYSREP_query")) %>"></label>
<label><%= Str.safeHtml(dec.k("auditlog_actions")) %> <input name="SYSREP_filter" value="<%= Str.safeHtml(ctx.getS("SYSREP_filter")) %>"></label>
<input type="submit" value="<%= Str.safeHtml(dec.k("auditlog_search")) %>">
</form>
<table class="auditlog" border="1">
<tr><% for (String k : new String[]{"auditlog_time", "logon_login", "auditlog_session", "auditlog_action", "auditlog_text", "", "", ""}) { %><th><%= Str.safeHtml(k.isEmpty() ? "" : dec.k(k)) %></th><% } %></tr>
<% for (int r = 0; r < lt.numRows(); r++) { %>
<tr><% for (int c = 0; c < 8; c++) { %><td><%= Str.safeHtml(c == 3 ? SysLog.decodeActionCode(lt.getS(r, c)) : lt.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<% if (lt instanceof PagedQuery.Page) { PagedQuery.Page pg = (PagedQuery.Page) lt; %>
<p><% if (pg.hasPreviousPage()) { %><a href="show_audit_log.do?P"><%= Str.safeHtml(dec.k("auditlog_previous")) %></a><% } %>
<span class="page"><%= pg.getPage() %></span>
<% if (pg.hasNextPage()) { %><a href="show_audit_log.do?N"><%= Str.safeHtml(dec.k("auditlog_next")) %></a><% } %></p>
<% } %>
<%@ include file="inc_foot.jsp" %>
