<%@ include file="inc_head.jsp" %>
<%-- Shown when the installed licence passed its check (testNLicMod). --%>
<p class="licence-ok"><%= Str.safeHtml(dec.k("keyinstall_verified")) %></p>
<%@ include file="inc_foot.jsp" %>
