<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.html.AssetManager" %>
<%-- The reports page: its settings (REPORTS_cfg: the user's reports, queues, agents, blocks, lookups and
     rights) and labels (REPORTS_LanguageLabels) as JSON, which the page's script (bundle-reports.js) reads;
     the script then talks to the JSON services of the map: a report is picked, run for a period and queues
     with the filters chosen in rep-filters, a list of REPORTS_cfg each (ProcessQuery, then GetDataBlocks for
     its blocks), saved under a new name, renamed or deleted
     (SaveReport, DeleteReport), its permissions set (SaveReport) and read (UpdatePermissions), its schema
     exported and imported (ExportReportSchema, SaveReportSchema). --%>
<%= AssetManager.reportsBundle(session, application, request) %>
<script type="application/json" id="REPORTS_cfg"><%= ctx.getS("REPORTS_cfg").replace("</", "<\\/") %></script>
<script type="application/json" id="REPORTS_LanguageLabels"><%= ctx.getS("REPORTS_LanguageLabels").replace("</", "<\\/") %></script>
<form id="rep-form" onsubmit="return false">
<p><label><%= Str.safeHtml(dec.k("rep_report_id")) %> <select id="rep-report"><option value=""><%= Str.safeHtml(dec.k("reppage_new")) %></option></select></label></p>
<p><label><%= Str.safeHtml(dec.k("rep_from")) %> <input id="rep-from" size="19" placeholder="yyyy-MM-dd HH:mm:ss"></label>
 <label><%= Str.safeHtml(dec.k("rep_to")) %> <input id="rep-to" size="19" placeholder="yyyy-MM-dd HH:mm:ss"></label>
 <%= Str.safeHtml(dec.k("reppage_period_hint")) %></p>
<p><label><%= Str.safeHtml(dec.k("rep_queue")) %> <select id="rep-queues" multiple size="6"></select></label></p>
<p id="rep-filters"></p>
<p><button type="button" id="rep-run"><%= Str.safeHtml(dec.k("rep_run_report")) %></button></p>
</form>
<p id="rep-msg" role="status"></p>
<p id="rep-totals"></p>
<div id="rep-blocks"></div>
<fieldset><legend><%= Str.safeHtml(dec.k("reppage_blocks")) %></legend>
<select id="rep-addblock"></select> <button type="button" id="rep-add"><%= Str.safeHtml(dec.k("reppage_addblock")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("reppage_title")) %></legend>
<input id="rep-title" size="40"> <button type="button" id="rep-saveas"><%= Str.safeHtml(dec.k("reppage_saveas")) %></button>
<button type="button" id="rep-rename"><%= Str.safeHtml(dec.k("reppage_rename")) %></button>
<button type="button" id="rep-delete"><%= Str.safeHtml(dec.k("reppage_delete")) %></button></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("reppage_permissions")) %></legend>
<label><input type="checkbox" id="rep-public"> <%= Str.safeHtml(dec.k("reppage_public")) %></label>
<label><%= Str.safeHtml(dec.k("reppage_viskey")) %> <input id="rep-viskey" size="12"></label>
<label><%= Str.safeHtml(dec.k("reppage_editkey")) %> <input id="rep-editkey" size="12"></label>
<button type="button" id="rep-saveperms"><%= Str.safeHtml(dec.k("reppage_saveperms")) %></button>
<p id="rep-rights"></p></fieldset>
<fieldset><legend><%= Str.safeHtml(dec.k("reppage_schema")) %></legend>
<button type="button" id="rep-export"><%= Str.safeHtml(dec.k("reppage_export")) %></button>
<button type="button" id="rep-import"><%= Str.safeHtml(dec.k("reppage_import")) %></button><br>
<textarea id="rep-schema" rows="6" cols="100"></textarea></fieldset>
<%@ include file="inc_foot.jsp" %>
