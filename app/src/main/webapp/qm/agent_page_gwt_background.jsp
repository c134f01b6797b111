<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.tpf.Str, it.garlevan.tpf.common.containers.*" %>
<%-- The background of the agent and QAP pages, shown in their frame: the address they give as
     agent_background_url when realtime.agent_background_url is not set (<public base URL>qm/...,
     FA.getPublicQmBaseUrlWithSlash). A plain page with the name of the user logged on, if any. --%>
<%
    LUser bgUser = session.getAttribute("TPF_USER") instanceof LUser ? (LUser) session.getAttribute("TPF_USER") : null;
    LDecoder bgDec = session.getAttribute("TPF_DECODER") instanceof LDecoder ? (LDecoder) session.getAttribute("TPF_DECODER") : null;
    String bgTitle = bgDec == null ? "" : bgDec.k("art_background");
%>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= Str.safeHtml(bgTitle) %></title></head>
<body><p id="agent-background"><%= Str.safeHtml(bgTitle) %>
<%= bgUser != null && bgUser.userLoggedOn() ? Str.safeHtml(bgUser.getRealName()) : "" %></p></body></html>
