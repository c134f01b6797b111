<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Call-centre monitoring</title></head>
<body><p><a href="qm_start2.do">Start</a></p></body></html>
