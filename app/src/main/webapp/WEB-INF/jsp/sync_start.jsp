<%@ include file="inc_head.jsp" %>
<%-- Synchronizer, first page (SynchronizerHandler, step 0): the source (SYNC_readers: 0 name, 1 value)
     with its files, and what may change; the form reads and compares (StepID_1). --%>
<%
    LTable readers = ctx.getLt("SYNC_readers");
    String mode = ctx.getS("SYNC_default_mode");
    boolean[] on = {mode.startsWith("CR") || mode.startsWith("CREATE"), mode.contains("DEL"), mode.contains("UPD"), mode.endsWith("USR")};
    String[] checks = {"sync_create", "sync_delete", "sync_update", "sync_users"};
%>
<form method="post" action="SynchronizerHandler.do?StepID_1">
<p><%= Str.safeHtml(dec.k("sync_source")) %> <select name="SYNC_readerType">
<% for (int r = 0; r < readers.numRows(); r++) { %>
<option value="<%= readers.getI(r, 1) %>"<%= String.valueOf(readers.getI(r, 1)).equals(ctx.getS("SYNC_default_reader")) ? " selected" : "" %>><%= Str.safeHtml(readers.getS(r, 0)) %></option>
<% } %></select></p>
<p>agents.conf <input name="SYNC_fileAgents" value="<%= Str.safeHtml(ctx.getS("SYNC_default_agents_file")) %>"></p>
<p>queues.conf <input name="SYNC_fileQueues" value="<%= Str.safeHtml(ctx.getS("SYNC_default_queues_file")) %>"></p>
<p>users.conf <input name="SYNC_fileUsers" value="<%= Str.safeHtml(ctx.getS("SYNC_default_users_file")) %>"></p>
<p>queue_log <input name="SYNC_queueLog" value="<%= Str.safeHtml(ctx.getS("SYNC_default_queuelog_file")) %>"></p>
<% for (int i = 0; i < checks.length; i++) { %>
<p><%= Str.safeHtml(dec.k(checks[i])) %> <select name="SYNC_check_<%= i + 1 %>"><option value="1"<%= on[i] ? " selected" : "" %>>yes</option><option value="0"<%= on[i] ? "" : " selected" %>>no</option></select></p>
<% } %>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("sync_read")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
