<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="it.garlevan.app.queuemetrics._tpf_staging.Htmx" %>
<%-- Properties editor: the error of an HTMX request (label ERROR). --%>
<p class="tpf-error"><%= Htmx.getS(request, "error") %></p>
