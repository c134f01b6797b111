<%--
  Export jobs (ptExportJobs): the list is the paged editors' page; the form of a job posts
  TABEXPORT_JOBS_* to qm_3p_export_edit.do?S: name, handler (DATI_export_handlers), parameters
  (the search of the calls: e.g. CODA_dtPeriod=YESTERDAY&CODA_queuesIn=q1, or CODA_dtInizio /
  CODA_dtFine), output folder, status (S: ended). A saved job is run from here: each round is a
  call of qm_3p_run_export_job until the manifest is written; Stop ends the job.
--%>
<% if (!((it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO")).getS("PT_MODE").equals("edit")) { %>
<jsp:forward page="pt_editor.jsp"/>
<% } %>
<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.tpf.presentation.html.HtmlGenerator" %>
<% HtmlGenerator h = new HtmlGenerator(ctx, dec); %>
<% if (ctx.getS("PT_MESSAGE").equals("saved")) { %><p class="pt-message">The record was saved.</p><% } %>
<form method="post" action="qm_3p_export_edit.do?S">
<%= h.hidden("TABEXPORT_JOBS_job_id") %><%= h.hidden("TABEXPORT_JOBS_sys_optilock") %>
<table>
<tr><td>Id</td><td><%= ctx.getS("TABEXPORT_JOBS_job_id").isEmpty() ? "(new)" : Str.safeHtml(ctx.getS("TABEXPORT_JOBS_job_id")) %></td></tr>
<tr><td>Name</td><td><%= h.textBox("TABEXPORT_JOBS_job_name", true, "", 255) %></td></tr>
<tr><td>Handler</td><td><%= h.combo("TABEXPORT_JOBS_job_handler", true, "", ctx.getLt("DATI_export_handlers"), 0, 1, "") %></td></tr>
<tr><td>Parameters</td><td><%= h.textBox("TABEXPORT_JOBS_parameters", true, "width: 40em", 4000) %></td></tr>
<tr><td>Output folder</td><td><%= h.textBox("TABEXPORT_JOBS_folder", true, "width: 40em", 255) %></td></tr>
<tr><td>Status (S: ended)</td><td><%= h.textBox("TABEXPORT_JOBS_job_status", true, "", 1) %></td></tr>
</table>
<input type="submit" value="Save">
<a href="qm_3p_export_list.do">Back to the list</a>
</form>
<% if (ctx.getI("EXPORT_JOB_id") > 0) { %>
<h2>Run</h2>
<p><button onclick="runJob(0)">Run</button> <button onclick="runJob(1)">Stop</button></p>
<pre id="jobStatus"></pre>
<script>
function runJob(end) {
  fetch('qm_3p_run_export_job.do', {method: 'POST', headers: {'Content-Type': 'application/x-www-form-urlencoded'},
      body: 'EXPORT_JOB_END=' + end}).then(function (r) { return r.json(); }).then(function (j) {
    document.getElementById('jobStatus').textContent = 'Calls: ' + j.prc_calls + '% - manifest: ' + j.prc_manifest + '% - '
        + j.comment + (j.errormsg ? ' - ' + j.errormsg : '') + (j.prc_terminated === '1' ? ' - ended' : '');
    if (end === 0 && !j.errormsg && j.prc_manifest < 100) { runJob(0); }
  });
}
</script>
<% } %>
<%@ include file="inc_foot.jsp" %>
