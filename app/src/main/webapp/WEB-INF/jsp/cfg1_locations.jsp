<%@ include file="inc_head.jsp" %>
<%-- Locations: the list (DATI_locations: 0 id_location, 1 loc_name, 2 loc_description, 3 n_agenti, 4 read_key). --%>
<% LTable lt = ctx.getLt("DATI_locations"); %>
<table class="locations" border="1">
<tr><th><%= Str.safeHtml(dec.k("cfg1_location")) %></th><th><%= Str.safeHtml(dec.k("cfg1_description")) %></th>
<th><%= Str.safeHtml(dec.k("cfg1_n_agents")) %></th><th><%= Str.safeHtml(dec.k("cfg1_read_key")) %></th></tr>
<% for (int r = 0; r < lt.numRows(); r++) { %>
<tr><% for (int c = 1; c <= 4; c++) { %><td><%= Str.safeHtml(lt.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
