<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.caricamento.QA.grader.performGraderSearch" %>
<%-- The QA grader: the search (qm_qa_grader_search; the period shortcuts of
     qm_qa_grader_search_period: d/a<n> the last n days, t/q<n> the whole day n days ago) that
     qm_qa_grader_compute runs (validateGraderSearchInput, performGraderSearch): the targets met
     (QAG_grading_target_compliance) and the calls proposed for grading on the form
     (QAG_grading_proposals: only calls with recordings, not yet graded on it). --%>
<%! static String in(LContext c, String k) { return "<input name=\"" + k + "\" value=\"" + Str.safeHtml(c.getS(k)) + "\">"; } %>
<p class="qag-periods"><a href="qm_qa_grader_search_period.do?t0">today</a> <a href="qm_qa_grader_search_period.do?t1">yesterday</a>
 <a href="qm_qa_grader_search_period.do?a1">last 24 hours</a></p>
<form method="post" action="qm_qa_grader_compute.do">
<p>From <%= in(ctx, "QAG_dtInizio") %> to <%= in(ctx, "QAG_dtFine") %> (yyyy-MM-dd HH:mm:ss)</p>
<p>Queues <%= in(ctx, "QAG_queuesIn") %> Agent <%= in(ctx, "QAG_agenteFiltro") %></p>
<p>Form <select name="QAG_form">
<% LTable forms = ctx.getLt("DATI_QAE_ltForms");
   for (int r = 0; r < forms.numRows(); r++) { %>
<option value="<%= Str.safeHtml(forms.getS(r, 0)) %>"<%= forms.getS(r, 0).equals(ctx.getS("QAG_form")) ? " selected" : "" %>><%= Str.safeHtml(forms.getS(r, 1)) %></option>
<% } %></select></p>
<p><%= Str.safeHtml(dec.k("qa_all_calls")) %>: calls <%= in(ctx, "QAG_AC_num") %> % <%= in(ctx, "QAG_AC_min") %></p>
<p><%= Str.safeHtml(dec.k("qa_individual_agents")) %>: calls <%= in(ctx, "QAG_AGX_num") %> % <%= in(ctx, "QAG_AGX_min") %></p>
<p><input type="submit" value="Search"></p>
</form>
<% if (ctx.defined("QAG_grading_proposals")) {
   LTable t = ctx.getLt("QAG_grading_target_compliance"); %>
<table class="qag-targets">
<tr><th>Target</th><th>Requested</th><th>Measured</th><th>Calls</th></tr>
<% for (int r = 0; r < t.numRows(); r++) { if (t.getI(r, performGraderSearch.TT_HIDE_ME) == 1) continue; %>
<tr><td><%= Str.safeHtml(t.getS(r, performGraderSearch.TT_TYPE_DESC) + " " + t.getS(r, performGraderSearch.TT_TYPE)) %></td>
<td><%= t.getI(r, performGraderSearch.TT_NUM_MIN) %> / <%= Str.safeHtml(t.getS(r, performGraderSearch.TT_PERC_MIN)) %>%</td>
<td><%= t.getI(r, performGraderSearch.TT_NUM_ACT) %> / <%= Str.safeHtml(t.getS(r, performGraderSearch.TT_PERC_ACT)) %>%</td>
<td><%= t.getI(r, performGraderSearch.TT_NUM_TOT) %></td></tr>
<% } %>
</table>
<table class="qag-proposals">
<tr><th>Call</th><th>Time</th><th>Queue</th><th>Caller</th><th>Agent</th><th>Wait</th><th>Talk</th><th>Outcome</th><th>Recordings</th><th>Graded on</th><th></th></tr>
<% LTable p = ctx.getLt("QAG_grading_proposals");
   for (int r = 0; r < p.numRows(); r++) { %>
<tr><td class="qag-call"><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_CALLID)) %></td>
<td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_TIME)) %></td><td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_QUEUE)) %></td>
<td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_CALLER)) %></td><td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_AGENT)) %></td>
<td><%= p.getI(r, performGraderSearch.CL_WAIT) %></td><td><%= p.getI(r, performGraderSearch.CL_TALK) %></td>
<td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_OUTCOME)) %></td><td><%= Str.safeHtml(p.getS(r, performGraderSearch.CL_AUDIO)) %></td>
<td><%= p.getS(r, performGraderSearch.CL_FORMS) %></td>
<td><a href="<%= Str.safeHtml(p.getS(r, performGraderSearch.CL_JUMPURL)) %>">grade</a></td></tr>
<% } %>
</table>
<% } %>
<%@ include file="inc_foot.jsp" %>
