<%@ include file="inc_head.jsp" %>
<%-- Saved queries: the user's saved queries as renderSavedQueries writes them (SAVEDQ_html_frontpage:
     links that open a query, edit it or delete it through qm_query_load / deleteQuery), and the form
     that saves the current query (saveQuery reads SQUERY_*, the query keys CODA_* and the period
     from CODA_dtInizio_date/_time, CODA_dtFine_date/_time, filled with the period of the current query). A query
     opened for editing fills the form; the second button runs it as a stored report (qm_mostra_coda, the report
     CODA_qmreport), which a query without dates needs. --%>
<div class="savedq-list"><%= ctx.getS("SAVEDQ_html_frontpage") %></div>
<%! static String sel(String v, String cur) { return v.equals(cur) ? " selected" : ""; }
    static String part(String dt, int i) { String[] p = dt.trim().split(" "); return p.length == 2 ? p[i] : ""; } %>
<form method="post" action="saveQuery.do">
<input type="hidden" name="SQUERY_id" value="<%= Str.safeHtml(ctx.getS("SQUERY_id")) %>">
<input type="hidden" name="SQUERY_optilock" value="<%= Str.safeHtml(ctx.getS("SQUERY_optilock")) %>">
<p><label><%= Str.safeHtml(dec.k("savedq_name")) %> <input name="SQUERY_name" value="<%= Str.safeHtml(ctx.getS("SQUERY_name")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_type")) %> <select name="SQUERY_type">
<option value="rep"<%= sel("rep", ctx.getS("SQUERY_type")) %>><%= Str.safeHtml(dec.k("savedq_type_rep")) %></option>
<option value="rt"<%= sel("rt", ctx.getS("SQUERY_type")) %>><%= Str.safeHtml(dec.k("savedq_type_rt")) %></option></select></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_seckeys")) %> <input name="SQUERY_secKeys" value="<%= Str.safeHtml(ctx.getS("SQUERY_secKeys")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_forall")) %> <select name="SQUERY_forAllUsers">
<option value="0"><%= Str.safeHtml(dec.k("savedq_no")) %></option>
<option value="1"<%= sel("1", ctx.getS("SQUERY_forAllUsers")) %>><%= Str.safeHtml(dec.k("savedq_yes")) %></option></select></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_keepdates")) %> <select name="SQUERY_keepdates">
<option value="0"><%= Str.safeHtml(dec.k("savedq_no")) %></option>
<option value="1"<%= sel("1", ctx.getS("SQUERY_keepdates")) %>><%= Str.safeHtml(dec.k("savedq_yes")) %></option></select></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_queues")) %> <input name="CODA_queuesIn" value="<%= Str.safeHtml(ctx.getS("CODA_queuesIn")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_report_id")) %> <input name="CODA_qmreport" value="<%= Str.safeHtml(ctx.getS("CODA_qmreport")) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_from")) %> <input name="CODA_dtInizio_date" type="date" value="<%= Str.safeHtml(part(ctx.getS("CODA_dtInizio"), 0)) %>">
 <input name="CODA_dtInizio_time" type="time" step="1" value="<%= Str.safeHtml(part(ctx.getS("CODA_dtInizio"), 1)) %>"></label></p>
<p><label><%= Str.safeHtml(dec.k("savedq_to")) %> <input name="CODA_dtFine_date" type="date" value="<%= Str.safeHtml(part(ctx.getS("CODA_dtFine"), 0)) %>">
 <input name="CODA_dtFine_time" type="time" step="1" value="<%= Str.safeHtml(part(ctx.getS("CODA_dtFine"), 1)) %>"></label></p>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("savedq_save")) %>">
 <input type="submit" formaction="qm_mostra_coda.do" value="<%= Str.safeHtml(dec.k("rep_run_report")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
