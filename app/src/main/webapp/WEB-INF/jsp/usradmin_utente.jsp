<%@ include file="inc_head.jsp" %>
<%-- User admin: one user (TABUSERS_*; user_id empty for a new one), posted to usradmin_salva_utente. --%>
<%
    LTable classi = ctx.getLt("ADM2_CLASSI_carica_combo");
    String id = ctx.getS("TABUSERS_user_id");
    String[][] campi = {{"login", "logon_login"}, {"real_name", "usradmin_real_name"}, {"email", "usradmin_email"},
            {"chiavi_utente", "usradmin_keys"}, {"commento", "usradmin_comment"}};
%>
<form method="post" action="usradmin_salva_utente.do">
<input type="hidden" name="TABUSERS_user_id" value="<%= Str.safeHtml(id) %>">
<input type="hidden" name="TABUSERS_sys_optilock" value="<%= Str.safeHtml(ctx.getS("TABUSERS_sys_optilock")) %>">
<table>
<% for (String[] c : campi) { %>
<tr><td><%= Str.safeHtml(dec.k(c[1])) %></td><td><input name="TABUSERS_<%= c[0] %>" value="<%= Str.safeHtml(ctx.getS("TABUSERS_" + c[0])) %>" size="60"></td></tr>
<% } %>
<tr><td><%= Str.safeHtml(dec.k("logon_password")) %></td><td><input type="password" name="TABUSERS_password" value="<%= Str.safeHtml(ctx.getS("TABUSERS_password")) %>"></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_class")) %></td><td><select name="TABUSERS_classe">
<% for (int i = 0; i < classi.numRows(); i++) { %><option value="<%= Str.safeHtml(classi.getS(i, 0)) %>"<%= classi.getS(i, 0).equals(ctx.getS("TABUSERS_classe")) ? " selected" : "" %>><%= Str.safeHtml(classi.getS(i, 1)) %></option><% } %>
</select></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_enabled")) %></td><td><select name="TABUSERS_abilitato"><option value="1">1</option><option value="0"<%= ctx.getS("TABUSERS_abilitato").equals("0") ? " selected" : "" %>>0</option></select></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_masterkey")) %></td><td><select name="TABUSERS_masterkey"><option value="0">0</option><option value="1"<%= ctx.getS("TABUSERS_masterkey").equals("1") ? " selected" : "" %>>1</option></select></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_created")) %></td><td><%= Str.safeHtml(ctx.getS("TABUSERS_nomedata_insert")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_changed")) %></td><td><%= Str.safeHtml(ctx.getS("TABUSERS_nomedata_update")) %></td></tr>
</table>
<input type="submit" value="<%= Str.safeHtml(dec.k("usradmin_save")) %>">
</form>
<p><% if (!id.isEmpty()) { %><a href="usradmin_cancella_utente.do?<%= Str.safeHtml(id) %>"><%= Str.safeHtml(dec.k("usradmin_delete")) %></a> <% } %>
<a href="usradmin_ricerca_utenti.do"><%= Str.safeHtml(dec.k("usradmin_users")) %></a></p>
<%@ include file="inc_foot.jsp" %>
