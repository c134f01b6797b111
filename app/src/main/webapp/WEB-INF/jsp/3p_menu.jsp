<%@ include file="inc_head.jsp" %>
<%-- Export calls: the export jobs not ended (DATI_export_jobs: 0 job_id, 1 job_name); each opens
     the job's page (qm_3p_export_edit), where it is run. --%>
<% LTable jobs = ctx.getLt("DATI_export_jobs"); %>
<% if (jobs.numRows() == 0) { %><p>No available export jobs defined.</p><% } %>
<ul>
<% for (int i = 0; i < jobs.numRows(); i++) { %>
<li><a href="qm_3p_export_edit.do?<%= Str.safeHtml(Str.urlencode(jobs.getS(i, 0))) %>"><%= Str.safeHtml(jobs.getS(i, 1)) %></a></li>
<% } %>
</ul>
<p><a href="qm_3p_export_edit.do">New export job</a></p>
<%@ include file="inc_foot.jsp" %>
