<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.LTable, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor, one property and its history (label DETAIL): item, item_value,
     item_comment, user_info, item_ltt_history (0 value, 1 comment, 2 date and user). --%>
<% LTable h = Htmx.getLt(request, "item_ltt_history"); %>
<h2><%= Htmx.getS(request, "item") %></h2>
<p class="value"><%= Htmx.getS(request, "item_value") %></p>
<p><%= Htmx.getS(request, "item_comment") %> - <%= Htmx.getS(request, "user_info") %></p>
<table class="history" border="1">
<% for (int r = 0; r < h.numRows(); r++) { %>
<tr><td><%= Str.safeHtml(h.getS(r, 0)) %></td><td><%= Str.safeHtml(h.getS(r, 1)) %></td><td><%= Str.safeHtml(h.getS(r, 2)) %></td></tr>
<% } %>
</table>
<p><a href="qm_props_editor.do">Back</a></p>
