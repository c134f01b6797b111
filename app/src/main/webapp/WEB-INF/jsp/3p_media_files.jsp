<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.html.JSON" %><%--
  The recordings of a call (runAjaxSearchMediaFiles): "OK" or the error, the time, the file
  names and their URLs (two arrays of the same order, already JSON).
--%><% LContext c = (LContext) session.getAttribute("TPF_CONTESTO"); %>{"errormsg":<%= JSON.serialize(c.getS("JSON_errormsg")) %>,"dataOra":<%= JSON.serialize(c.getS("JSON_dataOra")) %>,"mediafiles":<%= c.getS("JSON_mediafiles") %>,"mediafilesURLs":<%= c.getS("JSON_mediafilesURLs") %>}
