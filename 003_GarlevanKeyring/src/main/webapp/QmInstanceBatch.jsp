<%@ page contentType="text/html; charset=UTF-8" import="ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceBatch_Msg, ch.garlevan.tpf.gwt.srv.TpfMessageServlet, ch.garlevan.tpf.gwt.shared.messages.SvcStatus" %><%
    // The renewal batch over HTTP (e.g. from cron): QmInstanceBatch.jsp?user=LOGIN&pass=PASSWORD
    QmInstanceBatch_Msg m = new QmInstanceBatch_Msg();
    TpfMessageServlet.runJspMessage(m, request);
    String report = m.responseStatus == SvcStatus.OK ? m.htmlOut : "Error: " + m.responseDescription;
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>KeyUpdater batch</title></head>
<body><div id="batch"><%= report %></div></body></html>
