<%@ include file="inc_head.jsp" %>
<%-- Call outcomes: the list (DATI_outcomes: 0 status_id, 1 status_code, 2 status_descr, 3 read_key, 4 isContact, 5 isSale). --%>
<% LTable lt = ctx.getLt("DATI_outcomes"); %>
<p><a href="qm_cfg_outcome_load.do?0"><%= Str.safeHtml(dec.k("cfg1_new")) %></a></p>
<table class="outcomes" border="1">
<tr><th></th><th><%= Str.safeHtml(dec.k("cfg1_status_code")) %></th><th><%= Str.safeHtml(dec.k("cfg1_description")) %></th>
<th><%= Str.safeHtml(dec.k("cfg1_read_key")) %></th><th><%= Str.safeHtml(dec.k("cfg1_is_contact")) %></th><th><%= Str.safeHtml(dec.k("cfg1_is_sale")) %></th></tr>
<% for (int r = 0; r < lt.numRows(); r++) {
       String id = Str.safeHtml(lt.getS(r, 0)); %>
<tr><td><a href="qm_cfg_outcome_load.do?<%= id %>"><%= Str.safeHtml(dec.k("cfg1_edit")) %></a>
 <a href="qm_cfg_outcome_delete.do?<%= id %>"><%= Str.safeHtml(dec.k("cfg1_delete")) %></a></td>
<% for (int c = 1; c <= 5; c++) { %><td><%= Str.safeHtml(lt.getS(r, c)) %></td><% } %></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
