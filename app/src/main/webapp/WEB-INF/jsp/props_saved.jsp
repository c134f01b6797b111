<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor: the properties were saved (label EDITORSAVED). --%>
<p class="saved"><%= Str.safeHtml(Htmx.oDec(request).k("propedit_saved")) %> <a href="qm_props_editor.do">OK</a></p>
