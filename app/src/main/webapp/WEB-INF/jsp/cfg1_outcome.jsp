<%@ include file="inc_head.jsp" %>
<%-- Call outcomes: one outcome (TABCALL_STATUS_*; status_id empty for a new one), posted to qm_cfg_outcome_save. --%>
<%
    String id = ctx.getS("TABCALL_STATUS_status_id");
    String[][] campi = {{"status_code", "cfg1_status_code"}, {"status_descr", "cfg1_description"}, {"read_key", "cfg1_read_key"},
            {"isContact", "cfg1_is_contact"}, {"isSale", "cfg1_is_sale"}, {"seckey_queues", "cfg1_seckey_queues"}};
%>
<form method="post" action="qm_cfg_outcome_save.do">
<input type="hidden" name="TABCALL_STATUS_status_id" value="<%= Str.safeHtml(id) %>">
<input type="hidden" name="TABCALL_STATUS_sys_optilock" value="<%= Str.safeHtml(ctx.getS("TABCALL_STATUS_sys_optilock")) %>">
<table>
<% for (String[] c : campi) { %>
<tr><td><%= Str.safeHtml(dec.k(c[1])) %></td><td><input name="TABCALL_STATUS_<%= c[0] %>" value="<%= Str.safeHtml(ctx.getS("TABCALL_STATUS_" + c[0])) %>" size="60"></td></tr>
<% } %>
<% if (!id.isEmpty()) { %>
<tr><td><%= Str.safeHtml(dec.k("usradmin_created")) %></td><td><%= Str.safeHtml(ctx.getS("TABCALL_STATUS_nomedata_insert")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_changed")) %></td><td><%= Str.safeHtml(ctx.getS("TABCALL_STATUS_nomedata_update")) %></td></tr>
<% } %>
</table>
<input type="submit" value="<%= Str.safeHtml(dec.k("usradmin_save")) %>">
</form>
<p><a href="qm_cfg_outcomes.do"><%= Str.safeHtml(dec.k("hdr_outcomes")) %></a></p>
<%@ include file="inc_foot.jsp" %>
