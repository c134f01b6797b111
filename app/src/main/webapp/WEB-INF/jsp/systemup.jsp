<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.app.queuemetrics.xmlrpc.SystemUp" %>
<%-- The health probe. Parameters: mode (jmx, the default, or thread) and JMXTOKEN. --%>
<%= SystemUp.getResponse(request) %>
