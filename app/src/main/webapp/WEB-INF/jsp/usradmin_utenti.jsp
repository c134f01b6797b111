<%@ include file="inc_head.jsp" %>
<%-- User admin: the search form (I_cerca_nome, TABUSERS_cerca_classe) and the users found
     (USRADMIN_lista_utenti: 0 user_id, 1 login, 2 real_name, 3 abilitato, 4 classe, 5 chiavi_utente, 6 nome_classe). --%>
<%
    LTable classi = ctx.getLt("ADM2_CLASSI_carica_combo_ricerca");
    LTable utenti = ctx.getLt("USRADMIN_lista_utenti");
%>
<form method="post" action="usradmin_ricerca_utenti.do">
<label><%= Str.safeHtml(dec.k("usradmin_search")) %> <input name="I_cerca_nome" value="<%= Str.safeHtml(ctx.getS("I_cerca_nome")) %>"></label>
<label><%= Str.safeHtml(dec.k("usradmin_class")) %> <select name="TABUSERS_cerca_classe">
<% for (int i = classi.numRows() - 1; i >= 0; i--) { %><option value="<%= Str.safeHtml(classi.getS(i, 0)) %>"><%= Str.safeHtml(classi.getS(i, 1)) %></option><% } %>
</select></label>
<input type="submit" value="<%= Str.safeHtml(dec.k("usradmin_search")) %>">
</form>
<p class="summary"><%= Str.safeHtml(ctx.getS("STAMPA_stringa_ricerca")) %></p>
<p><a href="usradmin_carica_utente.do?0"><%= Str.safeHtml(dec.k("usradmin_new_user")) %></a>
 <a href="usradmin_lista_classi.do"><%= Str.safeHtml(dec.k("usradmin_classes")) %></a></p>
<table class="users" border="1">
<tr><th></th><th><%= Str.safeHtml(dec.k("logon_login")) %></th><th><%= Str.safeHtml(dec.k("usradmin_real_name")) %></th>
<th><%= Str.safeHtml(dec.k("usradmin_enabled")) %></th><th><%= Str.safeHtml(dec.k("usradmin_class")) %></th><th><%= Str.safeHtml(dec.k("usradmin_keys")) %></th></tr>
<% for (int r = 0; r < utenti.numRows(); r++) {
       String id = Str.safeHtml(utenti.getS(r, 0)); %>
<tr><td><a href="usradmin_carica_utente.do?<%= id %>"><%= Str.safeHtml(dec.k("usradmin_edit")) %></a>
 <a href="usradmin_cancella_utente.do?<%= id %>"><%= Str.safeHtml(dec.k("usradmin_delete")) %></a></td>
<td><%= Str.safeHtml(utenti.getS(r, 1)) %></td><td><%= Str.safeHtml(utenti.getS(r, 2)) %></td><td><%= Str.safeHtml(utenti.getS(r, 3)) %></td>
<td><%= Str.safeHtml(utenti.getS(r, 6)) %></td><td><%= Str.safeHtml(utenti.getS(r, 5)) %></td></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
