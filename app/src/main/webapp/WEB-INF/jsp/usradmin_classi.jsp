<%@ include file="inc_head.jsp" %>
<%-- Class admin: the classes (USRADMIN_lista_classi: 0 id_classe, 1 nome_classe, 2 des_classe, 3 chiavi). --%>
<% LTable classi = ctx.getLt("USRADMIN_lista_classi"); %>
<p><a href="usradmin_classe_dett.do?0"><%= Str.safeHtml(dec.k("usradmin_new_class")) %></a>
 <a href="usradmin_ricerca_utenti.do"><%= Str.safeHtml(dec.k("usradmin_users")) %></a></p>
<table class="classes" border="1">
<tr><th></th><th><%= Str.safeHtml(dec.k("usradmin_class")) %></th><th><%= Str.safeHtml(dec.k("usradmin_description")) %></th><th><%= Str.safeHtml(dec.k("usradmin_keys")) %></th></tr>
<% for (int r = 0; r < classi.numRows(); r++) {
       String id = Str.safeHtml(classi.getS(r, 0)); %>
<tr><td><a href="usradmin_classe_dett.do?<%= id %>"><%= Str.safeHtml(dec.k("usradmin_edit")) %></a>
 <a href="usradmin_cancella_classe.do?<%= id %>"><%= Str.safeHtml(dec.k("usradmin_delete")) %></a></td>
<td><%= Str.safeHtml(classi.getS(r, 1)) %></td><td><%= Str.safeHtml(classi.getS(r, 2)) %></td><td><%= Str.safeHtml(classi.getS(r, 3)) %></td></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
