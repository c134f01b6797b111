<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %><%--
  The methodResponse that tpfServer wrote for the XML-RPC call (request attribute OUTPUT).
--%><%= request.getAttribute("OUTPUT") %>
