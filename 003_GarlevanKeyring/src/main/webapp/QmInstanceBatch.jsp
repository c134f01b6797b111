<%@ page contentType="text/html; charset=UTF-8" import="ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceBatch_Msg, ch.garlevan.tpf.gwt.srv.TpfMessageServlet, ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException" %><%
    // The renewal batch over HTTP (e.g. from cron): QmInstanceBatch.jsp?user=LOGIN&pass=PASSWORD
    QmInstanceBatch_Msg m = new QmInstanceBatch_Msg();
    String out;
    try {
        TpfMessageServlet.runJspMessage(m, request);
        out = m.htmlOut;
    } catch (TpfGwtException e) {
        out = "Error: " + e.description;
    }
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>KeyUpdater batch</title></head>
<body><div id="batch"><%= out %></div></body></html>
