<%@ include file="inc_head.jsp" %>
<%-- The Oreka player (OrekaWebRT, OrekaBase): plays OREKA_audio, or OREKA_video when OREKA_player is
     "video", for the call OREKA_uniqueId. --%>
<% boolean video = "video".equals(request.getParameter("OREKA_player")) && Str.notEmpty(request.getParameter("OREKA_video")); %>
<p class="oreka-call"><%= Str.safeHtml(Str.s(request.getParameter("OREKA_uniqueId"))) %></p>
<% if (video) { %>
<video controls src="<%= Str.safeHtml(request.getParameter("OREKA_video")) %>"></video>
<% } else { %>
<audio controls src="<%= Str.safeHtml(Str.s(request.getParameter("OREKA_audio"))) %>"></audio>
<% } %>
<%@ include file="inc_foot.jsp" %>
