<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str" %>
<%-- A message for the user, or an error, from the framework's servlet. --%>
<html><head><title>Message</title></head>
<body>
<p class="tpf-<%= Str.safeHtml((String) request.getAttribute("TPF_MESSAGE_KIND")).toLowerCase() %>"><%= Str.safeHtml((String) request.getAttribute("TPF_MESSAGE")) %></p>
<p><a href="javascript:history.back()">Back</a></p>
</body></html>
