<%@ include file="inc_head.jsp" %>
<p class="welcome"><%= Str.safeHtml(dec.k("home_welcome")) %> <%= Str.safeHtml(usr.getRealName()) %></p>
<p><a href="TpfLoadPageHome.do"><%= Str.safeHtml(dec.k("home_boxes")) %></a></p>
<%@ include file="inc_foot.jsp" %>
