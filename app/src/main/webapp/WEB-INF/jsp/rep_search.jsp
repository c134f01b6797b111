<%@ include file="inc_head.jsp" %>
<%-- The report search form (qm_custom_report): the queue (CODA_input, an id of DATI_code; or atomic queues
     in CODA_queuesIn), the period that primapagina reads (CODA_dtInizio_date/_time, CODA_dtFine_date/_time),
     the agent and the area-code digits; it runs a classic page or a stored report (CODA_qmreport). --%>
<form method="post" action="qm_res_ans.do">
<p><label><%= Str.safeHtml(dec.k("rep_queue")) %> <select name="CODA_input"><option value=""></option>
<% LTable code = ctx.getLt("DATI_code");
   for (int i = 0; i < code.numRows(); i++) { %>
<option value="<%= Str.safeHtml(code.getS(i, 2)) %>"<%= code.getS(i, 2).equals(ctx.getS("CODA_input")) ? " selected" : "" %>><%= Str.safeHtml(code.getS(i, 0)) %></option>
<% } %></select></label>
 <label><%= Str.safeHtml(dec.k("rep_queues_in")) %> <input name="CODA_queuesIn" value="<%= Str.safeHtml(ctx.getS("CODA_queuesIn")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_from")) %> <input name="CODA_dtInizio_date" type="date"> <input name="CODA_dtInizio_time" type="time" step="1"></label>
 <label><%= Str.safeHtml(dec.k("rep_to")) %> <input name="CODA_dtFine_date" type="date"> <input name="CODA_dtFine_time" type="time" step="1"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_agent")) %> <input name="CODA_F_agenteFiltro" value="<%= Str.safeHtml(ctx.getS("CODA_F_agenteFiltro")) %>"></label>
 <label><%= Str.safeHtml(dec.k("rep_areacode_digits")) %> <input name="PCODA_select_prefisso" value="<%= Str.safeHtml(ctx.getS("PCODA_select_prefisso")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_report_id")) %> <input name="CODA_qmreport" value="<%= Str.safeHtml(ctx.getS("CODA_qmreport")) %>"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("rep_run_classic")) %>">
 <input type="submit" formaction="qm_mostra_coda.do" value="<%= Str.safeHtml(dec.k("rep_run_report")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
