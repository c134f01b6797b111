<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.*, it.garlevan.app.queuemetrics.html.QmFlipMenu" %>
<%-- Top of every page: the session objects as ctx/dec/usr, the title (request attribute "title",
     else the verb) and the menu of the user's section. --%>
<%
    LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
    LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
    LUser usr = (LUser) session.getAttribute("TPF_USER");
    String pageTitle = request.getAttribute("title") != null ? (String) request.getAttribute("title") : ctx.getS("TPF_VERBO");
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= Str.safeHtml(pageTitle) %></title></head>
<body>
<% if (usr.userLoggedOn()) { %>
<%= QmFlipMenu.generateQmFlipMenu(ctx, usr, dec).drawHtml(ctx) %>
<p class="user"><%= Str.safeHtml(usr.getLogin()) %></p>
<% } %>
<h1><%= Str.safeHtml(pageTitle) %></h1>
