<%@ page contentType="application/json; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="it.garlevan.tpf.common.containers.LContext, it.garlevan.app.queuemetrics.html.JSON" %><%--
  One round of an export job (runAjaxExportJob): progress of the downloads and of the manifest
  in percent, whether the job was ended, the job's comment, the error ("" when none) and the time.
--%><% LContext c = (LContext) session.getAttribute("TPF_CONTESTO"); %>{"prc_calls":<%= c.getI("JSON_prc_calls") %>,"prc_manifest":<%= c.getI("JSON_prc_manifest") %>,"prc_terminated":<%= JSON.serialize(c.getS("JSON_prc_terminated")) %>,"comment":<%= JSON.serialize(c.getS("JSON_comment")) %>,"errormsg":<%= JSON.serialize(c.getS("JSON_errormsg")) %>,"dataOra":<%= JSON.serialize(c.getS("JSON_dataOra")) %>}
