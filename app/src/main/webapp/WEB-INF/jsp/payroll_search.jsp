<%@ include file="inc_head.jsp" %>
<%-- The payroll search (qm_payroll_search): the period and the agent whose sessions to list (the loader takes
     all the queues unless the search of the session names some), or the punch-clock file of the period. --%>
<form method="post" action="qm_payroll_report_calc.do">
<p><label><%= Str.safeHtml(dec.k("rep_from")) %> <input name="CODA_dtInizio_date" type="date"> <input name="CODA_dtInizio_time" type="time" step="1"></label>
 <label><%= Str.safeHtml(dec.k("rep_to")) %> <input name="CODA_dtFine_date" type="date"> <input name="CODA_dtFine_time" type="time" step="1"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_agent")) %> <input name="CODA_F_agenteFiltro" value="<%= Str.safeHtml(ctx.getS("CODA_F_agenteFiltro")) %>"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("rep_run_classic")) %>">
 <input type="submit" formaction="qm_payroll_punches.do" value="<%= Str.safeHtml(dec.k("prl_punches")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
