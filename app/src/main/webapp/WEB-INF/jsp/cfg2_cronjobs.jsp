<%--
  The scheduled jobs editor (ptCronjobs): the list is the paged editors' page; the form of a job
  posts TABCRONJOBS_* to qm_cfg2_cronjobs_edit.do?S: the job (job_name, from DATI_cronjobs_jobs),
  whether it recurs, its time of day (hour_fixed) or interval (hour_every; each keeps the record's own
  value when the list lacks it), the days of the week
  and of the month (none chosen: every day), enabled, the user it runs as; then its last runs
  (CronjobsHelper.getLastRuns: the audit log's "#rule id", job and outcome, as SysLog writes them).
--%>
<% if (!((it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO")).getS("PT_MODE").equals("edit")) { %>
<jsp:forward page="pt_editor.jsp"/>
<% } %>
<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.tpf.presentation.html.HtmlGenerator" %>
<%!
    static String multi(LContext c, String name, LTable t, int valCol, int labelCol) {
        java.util.List<String> cur = java.util.Arrays.asList(c.getS(name).split("\\D+"));
        StringBuilder sb = new StringBuilder("<input type='hidden' name='" + name + "' value=''><select multiple name='" + name + "'>");
        for (int i = 0; i < t.numRows(); i++) {
            String v = t.getS(i, valCol);
            sb.append("<option value='").append(Str.safeHtml(v)).append("'").append(cur.contains(v) ? " selected" : "")
              .append(">").append(Str.safeHtml(t.getS(i, labelCol))).append("</option>");
        }
        return sb.append("</select>").toString();
    }

    /** The hours' select; the record's own hour, when the list lacks it, stays as an option of its own. */
    static String hours(HtmlGenerator h, LContext c, String name, LTable t) {
        String cur = c.getS(name).trim();
        String s = h.combo(name, true, "", t, 1, 0, "");
        return cur.isEmpty() || t.getColumnS(1).contains(cur) ? s
                : s.replace("</SELECT>", "<OPTION VALUE=\"" + Str.safeHtml(cur) + "\" SELECTED>#" + Str.safeHtml(cur) + "</OPTION></SELECT>");
    }
%>
<%
    HtmlGenerator h = new HtmlGenerator(ctx, dec);
    String msg = ctx.getS("PT_MESSAGE");
%>
<% if (msg.equals("saved")) { %><p class="pt-message">The record was saved.</p><% } %>
<form method="post" action="qm_cfg2_cronjobs_edit.do?S">
<%= h.hidden("TABCRONJOBS_cron_id") %><%= h.hidden("TABCRONJOBS_sys_optilock") %>
<table>
<tr><td>Id</td><td><%= ctx.getS("TABCRONJOBS_cron_id").isEmpty() ? "(new)" : Str.safeHtml(ctx.getS("TABCRONJOBS_cron_id")) %></td></tr>
<tr><td>Description</td><td><%= h.textBox("TABCRONJOBS_description", true, "", 255) %></td></tr>
<tr><td>Job</td><td><%= h.combo("TABCRONJOBS_job_name", true, "", ctx.getLt("DATI_cronjobs_jobs"), 1, 0, "") %></td></tr>
<tr><td>Recurring</td><td><select name="TABCRONJOBS_is_recurring"><option value="0">No</option>
  <option value="1"<%= ctx.getS("TABCRONJOBS_is_recurring").equals("1") ? " selected" : "" %>>Yes</option></select></td></tr>
<tr><td>At (not recurring)</td><td><%= hours(h, ctx, "TABCRONJOBS_hour_fixed", ctx.getLt("DATI_cronjobs_hours")) %></td></tr>
<tr><td>Every (recurring)</td><td><%= hours(h, ctx, "TABCRONJOBS_hour_every", ctx.getLt("DATI_cronjobs_every")) %></td></tr>
<tr><td>Days of the week</td><td><%= multi(ctx, "TABCRONJOBS_dow", ctx.getLt("DATI_cronjobs_dow"), 0, 1) %></td></tr>
<tr><td>Days of the month</td><td><%= multi(ctx, "TABCRONJOBS_dom", ctx.getLt("DATI_cronjobs_dom"), 0, 1) %></td></tr>
<tr><td>Enabled</td><td><select name="TABCRONJOBS_enabled"><option value="1">Yes</option>
  <option value="0"<%= ctx.getS("TABCRONJOBS_enabled").equals("0") ? " selected" : "" %>>No</option></select></td></tr>
<tr><td>Run as</td><td><%= h.combo("TABCRONJOBS_as_user", true, "", ctx.getLt("DATI_cronjobs_users"), 0, 1, "") %></td></tr>
</table>
<input type="submit" value="Save">
<a href="qm_cfg2_cronjobs_list.do">Back to the list</a>
</form>
<h2>Last runs</h2>
<table border="1">
<tr><th>When</th><th>Result</th><th>Rule</th><th>Job</th><th>Outcome</th></tr>
<% LTable runs = ctx.getLt("CRONJOBS_last_runs");
   for (int i = 0; i < runs.numRows(); i++) { %>
<tr><td><%= Str.safeHtml(runs.getS(i, 4)) %></td><td><%= Str.safeHtml(runs.getS(i, 5)) %></td>
<td><%= Str.safeHtml(runs.getS(i, 1)) %></td><td><%= Str.safeHtml(runs.getS(i, 2)) %></td><td><%= Str.safeHtml(runs.getS(i, 3)) %></td></tr>
<% } %>
</table>
<%@ include file="inc_foot.jsp" %>
