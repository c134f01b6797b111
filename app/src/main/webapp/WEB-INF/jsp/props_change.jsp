<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor, the form that sets properties (label EDITOR, also inside the page): one
     "name=value" a line ("#name" resets it to its default), and a comment. --%>
<% it.garlevan.tpf.common.containers.LDecoder d = Htmx.oDec(request); %>
<form method="post" action="qm_props_editor.do" class="props-change">
<input type="hidden" name="TPF_XPAR1" value="SAVE">
<p><textarea name="ED_text" rows="6" cols="80"><%= Htmx.getS(request, "text") %></textarea></p>
<p><label><%= Str.safeHtml(d.k("propedit_comment")) %> <input name="ED_comment" size="60"></label>
<input type="submit" value="<%= Str.safeHtml(d.k("usradmin_save")) %>"></p>
</form>
