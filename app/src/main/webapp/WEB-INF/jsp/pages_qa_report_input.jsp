<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.FA" %>
<%-- QA report search (qm_qa_report_input: findPossibleQAForms, initQaReportSearch): the form to
     report on among those the user may (QAR_ltFormsReports, QAR_formId), the period (QAR_dtInizio,
     QAR_dtFine; by call or form date, QAR_date_cftype) and the agent (QAR_agenteFiltro, "" all), posted to
     qm_qa_report_calc_show, whose QACollectTimePeriod refuses a period without start or end. --%>
<form method="post" action="qm_qa_report_calc_show.do">
<p><select name="QAR_formId">
<% LTable forms = ctx.getLt("QAR_ltFormsReports"); for (int r = 0; r < forms.numRows(); r++) { %>
<option value="<%= forms.getI(r, 0) %>"<%= ctx.getS("QAR_formId").equals(forms.getS(r, 0)) ? " selected" : "" %>><%= Str.safeHtml(forms.getS(r, 1)) %></option>
<% } %></select></p>
<p><label><%= Str.safeHtml(dec.k("qa_report_from")) %> <input name="QAR_dtInizio_date" type="date"> <input name="QAR_dtInizio_time" type="time"></label>
 <span class="qa-from"><%= Str.safeHtml(ctx.getS("QAR_dtInizio")) %></span></p>
<p><label><%= Str.safeHtml(dec.k("qa_report_to")) %> <input name="QAR_dtFine_date" type="date"> <input name="QAR_dtFine_time" type="time"></label>
 <span class="qa-to"><%= Str.safeHtml(ctx.getS("QAR_dtFine")) %></span></p>
<p><select name="QAR_date_cftype">
<% LTable types = ctx.getLt("DATI_date_cftype"); for (int r = 0; r < types.numRows(); r++) { %>
<option value="<%= types.getI(r, 0) %>"<%= ctx.getS("QAR_date_cftype").equals(types.getS(r, 0)) ? " selected" : "" %>><%= Str.safeHtml(types.getS(r, 1)) %></option>
<% } %></select></p>
<p><label><%= Str.safeHtml(dec.k("qa_agent")) %> <select name="QAR_agenteFiltro"><option value="">-</option>
<% LTable agents = FA.FilterSelectableAgents(usr, ctx.getLt("DATI_agenti")); for (int r = 0; r < agents.numRows(); r++) { %>
<option value="<%= Str.safeHtml(agents.getS(r, 0)) %>"<%= ctx.getS("QAR_agenteFiltro").equals(agents.getS(r, 0)) ? " selected" : "" %>><%= Str.safeHtml(agents.getS(r, 0)) %></option>
<% } %></select></label> <input type="submit" value="<%= Str.safeHtml(dec.k("qa_report_search")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
