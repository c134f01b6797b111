<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.common.containers.LTable, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor, the list (label LIST, also inside the page): current_properties holds
     0 name, 1 value (hidden ones masked), 2 comment - already HTML, the search marked - 3 the
     buttons (history, edit), 4 "HIDDEN". The page has no HTMX script: the buttons' hx-get
     addresses become plain links. --%>
<% LTable lt = Htmx.getLt(request, "current_properties"); %>
<table class="props" border="1">
<% for (int r = 0; r < lt.numRows(); r++) { %>
<tr class="<%= lt.getS(r, 4).toLowerCase() %>"><td><%= lt.getS(r, 0) %></td><td><%= lt.getS(r, 1) %></td><td><%= lt.getS(r, 2) %></td>
<td><%= lt.getS(r, 3).replace("href=\"#\" ", "").replace("hx-get=\"", "href=\"") %></td></tr>
<% } %>
</table>
