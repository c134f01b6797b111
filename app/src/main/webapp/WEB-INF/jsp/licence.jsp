<%@ include file="inc_head.jsp" %>
<%-- The licence page (qm_licence): the outcome of the last key submitted (KEY_status NOKEY,
     ERROR or OK, with the reasons in KEY_message), the licence in force, and the form that
     submits a new activation key (KEY_value). --%>
<p class="licence-status"><%= Str.safeHtml(dec.k("keyinstall_status")) %> <span id="KEY_status"><%= Str.safeHtml(ctx.getS("KEY_status")) %></span></p>
<% for (String m : ctx.getS("KEY_message").split("<br>")) { if (!m.isEmpty()) { %>
<p class="licence-error"><%= Str.safeHtml(m) %></p>
<% } } %>
<table class="licence">
<tr><td><%= Str.safeHtml(dec.k("keyinstall_plex")) %></td><td><%= Str.safeHtml(ctx.getS("KEY_plexId")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("keyinstall_appl")) %></td><td><%= Str.safeHtml(ctx.getS("KEY_current_appl")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("keyinstall_user")) %></td><td><%= Str.safeHtml(ctx.getS("KEY_current_user")) %></td></tr>
<tr><td><%= Str.safeHtml(dec.k("keyinstall_exp")) %></td><td><%= Str.safeHtml(ctx.getS("KEY_current_exp")) %></td></tr>
</table>
<form method="post" action="qm_licence.do">
<p><label><%= Str.safeHtml(dec.k("keyinstall_key")) %><br><textarea name="KEY_value" rows="6" cols="60"></textarea></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("keyinstall_submit")) %>"></p>
</form>
<p><a href="testNLicMod.do"><%= Str.safeHtml(dec.k("keyinstall_verify")) %></a></p>
<%@ include file="inc_foot.jsp" %>
