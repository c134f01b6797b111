<%@ include file="inc_head.jsp" %>
<%-- The landing page (qm_start, qm_start2): the welcome, the link to the info boxes and the user's saved
     queries and wallboards as renderSavedQueries draws them (SAVEDQ_html_frontpage). --%>
<p class="welcome"><%= Str.safeHtml(dec.k("home_welcome")) %> <%= Str.safeHtml(usr.getRealName()) %></p>
<p><a href="TpfLoadPageHome.do"><%= Str.safeHtml(dec.k("home_boxes")) %></a></p>
<div class="savedq-list"><%= ctx.getS("SAVEDQ_html_frontpage") %></div>
<%@ include file="inc_foot.jsp" %>
