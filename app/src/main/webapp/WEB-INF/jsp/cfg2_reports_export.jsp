<%--
  The report exports editor (ptReportsExport): the list is the paged editors' page; the form of an
  export posts TABREPORTS_EXPORT_* to qm_cfg2_reports_export_edit.do?S: its name, the report
  (qm_reports item id), the file type and orientation (DATI_report_export_type, _orientation), the
  keys that may see it and the mail addresses, separated by "|". Its schedule is a scheduled job
  (qm_cfg2_cronjobs_list) of the job "REPORTS/<id>".
--%>
<% if (!((it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO")).getS("PT_MODE").equals("edit")) { %>
<jsp:forward page="pt_editor.jsp"/>
<% } %>
<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.tpf.presentation.html.HtmlGenerator" %>
<%
    HtmlGenerator h = new HtmlGenerator(ctx, dec);
    String msg = ctx.getS("PT_MESSAGE");
%>
<% if (msg.equals("saved")) { %><p class="pt-message">The record was saved.</p><% } %>
<% if (msg.equals("clone")) { %><p class="pt-message">A copy of the record: save it to create it.</p><% } %>
<form method="post" action="qm_cfg2_reports_export_edit.do?S">
<%= h.hidden("TABREPORTS_EXPORT_id") %><%= h.hidden("TABREPORTS_EXPORT_sys_optilock") %><%= h.hidden("TABREPORTS_EXPORT_queue_id") %>
<table>
<tr><td>Id</td><td><%= ctx.getS("TABREPORTS_EXPORT_id").isEmpty() ? "(new)" : Str.safeHtml(ctx.getS("TABREPORTS_EXPORT_id")) %></td></tr>
<tr><td>Name</td><td><%= h.textBox("TABREPORTS_EXPORT_name", true, "", 255) %></td></tr>
<tr><td>Report id</td><td><%= h.textBox("TABREPORTS_EXPORT_report_id", true, "", 10) %></td></tr>
<tr><td>Type</td><td><%= h.combo("TABREPORTS_EXPORT_export_type", true, "", ctx.getLt("DATI_report_export_type"), 0, 1, "") %></td></tr>
<tr><td>Orientation</td><td><%= h.combo("TABREPORTS_EXPORT_orientation", true, "", ctx.getLt("DATI_report_export_orientation"), 0, 1, "") %></td></tr>
<tr><td>Visibility key</td><td><%= h.textBox("TABREPORTS_EXPORT_security_key", true, "", 100) %></td></tr>
<tr><td>Mail to (a|b)</td><td><%= h.textBox("TABREPORTS_EXPORT_email_list", true, "", 2000) %></td></tr>
</table>
<input type="submit" value="Save">
<a href="qm_cfg2_reports_export_list.do">Back to the list</a>
</form>
<%@ include file="inc_foot.jsp" %>
