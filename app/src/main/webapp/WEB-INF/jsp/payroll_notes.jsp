<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.*" %>
<%-- The payroll notes of one agent (qm_payroll_notes, PAYROLL_NOTES_lt: 0 date, 1 text): the part of the
     page that the session list's note dialog shows. --%>
<%
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LTable lt = ctx.getLt("PAYROLL_NOTES_lt");
%>
<table class="prl-notes">
<tr><th><%= Str.safeHtml(dec.k("prl_agent")) %></th><th colspan="2"><%= Str.safeHtml(ctx.getS("PAYROLL_NOTES_agent")) %></th></tr>
<% for (int r = 0; r < lt.numRows(); r++) { %>
<tr><td><%= Str.safeHtml(lt.getS(r, 0)) %></td><td colspan="2"><%= Str.safeHtml(lt.getS(r, 1)).replace("\n", "<br>") %></td></tr>
<% } %>
</table>
