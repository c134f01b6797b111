<%@ include file="inc_head.jsp" %>
<%-- Class admin: one class (TABCLASSES_*; id_classe empty for a new one), posted to usradmin_salva_classe. --%>
<% String id = ctx.getS("TABCLASSES_id_classe"); %>
<form method="post" action="usradmin_salva_classe.do">
<input type="hidden" name="TABCLASSES_id_classe" value="<%= Str.safeHtml(id) %>">
<input type="hidden" name="TABCLASSES_sys_optilock" value="<%= Str.safeHtml(ctx.getS("TABCLASSES_sys_optilock")) %>">
<table>
<tr><td><%= Str.safeHtml(dec.k("usradmin_class")) %></td><td><input name="TABCLASSES_nome_classe" value="<%= Str.safeHtml(ctx.getS("TABCLASSES_nome_classe")) %>"></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_description")) %></td><td><input name="TABCLASSES_des_classe" value="<%= Str.safeHtml(ctx.getS("TABCLASSES_des_classe")) %>" size="60"></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_keys")) %></td><td><textarea name="TABCLASSES_chiavi" rows="4" cols="60"><%= Str.safeHtml(ctx.getS("TABCLASSES_chiavi")) %></textarea></td></tr>
<% if (!id.isEmpty()) { %>
<tr><td><%= Str.safeHtml(dec.k("usradmin_users")) %></td><td class="n-users"><%= Str.safeHtml(ctx.getS("STAMPA_num_utenti")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_created")) %></td><td><%= Str.safeHtml(ctx.getS("TABCLASSES_nomedata_insert")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("usradmin_changed")) %></td><td><%= Str.safeHtml(ctx.getS("TABCLASSES_nomedata_update")) %></td></tr>
<% } %>
</table>
<input type="submit" value="<%= Str.safeHtml(dec.k("usradmin_save")) %>">
</form>
<p><a href="usradmin_lista_classi.do"><%= Str.safeHtml(dec.k("usradmin_classes")) %></a></p>
<%@ include file="inc_foot.jsp" %>
