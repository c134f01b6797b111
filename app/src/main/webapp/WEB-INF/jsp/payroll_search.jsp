<%@ include file="inc_head.jsp" %>
<%-- The payroll search (qm_payroll_search): the period and the agent whose sessions to list; the queues
     default to all ("*"). --%>
<form method="post" action="qm_payroll_report_calc.do">
<input type="hidden" name="CODA_queuesIn" value="<%= Str.safeHtml(ctx.getS("CODA_queuesIn").isEmpty() ? "*" : ctx.getS("CODA_queuesIn")) %>">
<p><label><%= Str.safeHtml(dec.k("rep_from")) %> <input name="CODA_dtInizio_date" type="date"> <input name="CODA_dtInizio_time" type="time" step="1"></label>
 <label><%= Str.safeHtml(dec.k("rep_to")) %> <input name="CODA_dtFine_date" type="date"> <input name="CODA_dtFine_time" type="time" step="1"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_agent")) %> <input name="CODA_F_agenteFiltro" value="<%= Str.safeHtml(ctx.getS("CODA_F_agenteFiltro")) %>"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("rep_run_classic")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
