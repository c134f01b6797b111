<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor, the whole page (label DEFAULT): search, the list of the properties
     (props_list.jsp), a form to set "name=value" lines and the export. --%>
<form method="post" action="qm_props_editor.do">
<input type="hidden" name="TPF_XPAR1" value="LIST">
<label><%= Str.safeHtml(dec.k("propedit_search")) %> <input name="ED_search" value="<%= Htmx.getS(request, "ED_search") %>"></label>
<select name="ED_sort"><option value="NAME"><%= Str.safeHtml(dec.k("propedit_by_name")) %></option><option value="DATE"><%= Str.safeHtml(dec.k("propedit_by_date")) %></option></select>
<input type="submit" value="<%= Str.safeHtml(dec.k("propedit_search")) %>">
</form>
<div id="props-list"><jsp:include page="props_list.jsp" /></div>
<jsp:include page="props_change.jsp" />
<p><a href="qm_props_editor.do?TPF_XPAR1=EXPORT"><%= Str.safeHtml(dec.k("propedit_export")) %></a></p>
<div id="page-modal-content"></div>
<%@ include file="inc_foot.jsp" %>
