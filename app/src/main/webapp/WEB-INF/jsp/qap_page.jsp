<%@ include file="inc_head.jsp" %>
<%-- J10 QAP agent page (TpfLoadPageQAP): the start-up data the page runs on, as JSON: QAP_cfg (the
     agent, the settings, users and groups) and QAP_LanguageLabels. The page then calls the QAP*
     services. --%>
<pre id="qap-cfg"><%= Str.safeHtml(ctx.getS("QAP_cfg")) %></pre>
<pre id="qap-labels"><%= Str.safeHtml(ctx.getS("QAP_LanguageLabels")) %></pre>
<%@ include file="inc_foot.jsp" %>
