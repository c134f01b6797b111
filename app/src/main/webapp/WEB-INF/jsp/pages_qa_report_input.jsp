<%@ include file="inc_head.jsp" %>
<%-- J33 (001) QA report search (qm_qa_report_input: findPossibleQAForms, initQaReportSearch): the forms the
     user may report on (QAR_ltFormsReports) and the period (QAR_dtInizio, QAR_dtFine; by call or form
     date, QAR_date_cftype), posted to QACollectTimePeriod, which refuses a period without start or end. --%>
<ul class="qa-forms">
<% LTable forms = ctx.getLt("QAR_ltFormsReports"); for (int r = 0; r < forms.numRows(); r++) { %>
<li><%= Str.safeHtml(forms.getS(r, 1)) %></li>
<% } %>
</ul>
<form method="post" action="QACollectTimePeriod.do">
<p><label><%= Str.safeHtml(dec.k("qa_report_from")) %> <input name="QAR_dtInizio_date" type="date"> <input name="QAR_dtInizio_time" type="time"></label>
 <span class="qa-from"><%= Str.safeHtml(ctx.getS("QAR_dtInizio")) %></span></p>
<p><label><%= Str.safeHtml(dec.k("qa_report_to")) %> <input name="QAR_dtFine_date" type="date"> <input name="QAR_dtFine_time" type="time"></label>
 <span class="qa-to"><%= Str.safeHtml(ctx.getS("QAR_dtFine")) %></span></p>
<p><select name="QAR_date_cftype">
<% LTable types = ctx.getLt("DATI_date_cftype"); for (int r = 0; r < types.numRows(); r++) { %>
<option value="<%= types.getI(r, 0) %>"<%= ctx.getS("QAR_date_cftype").equals(types.getS(r, 0)) ? " selected" : "" %>><%= Str.safeHtml(types.getS(r, 1)) %></option>
<% } %></select> <input type="submit" value="<%= Str.safeHtml(dec.k("qa_report_search")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
