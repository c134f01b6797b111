<%@ include file="inc_head.jsp" %>
<%@ page import="ch.garlevan.app.queuemetrics.synchronizer.actions.SAction, java.util.List" %>
<%-- Synchronizer: the actions by group (SYNC_action_lists_table: 0 title, 1 the list of actions);
     each action and group can be switched on and off; StepID_3 carries out those enabled. --%>
<% LTable groups = ctx.getLt("SYNC_action_lists_table"); %>
<p><a href="SynchronizerHandler.do?enable/disable"><%= Str.safeHtml(dec.k("sync_toggle_all")) %></a></p>
<% for (int g = 0; g < groups.numRows(); g++) {
       @SuppressWarnings("unchecked") List<SAction> l = (List<SAction>) groups.getObject(g, 1); %>
<h2><a href="SynchronizerHandler.do?toggle-g<%= l.isEmpty() ? 0 : l.get(0).getGroupId() %>-<%= g %>"><%= Str.safeHtml(groups.getS(g, 0)) %></a></h2>
<ul>
<% for (SAction a : l) { %>
<li class="<%= a.isEnabled() ? "on" : "off" %>"><a href="SynchronizerHandler.do?toggle-<%= a.getUniqueId() %>-<%= g %>">[<%= a.isEnabled() ? "x" : " " %>]</a> <%= Str.safeHtml(a.getDescription()) %></li>
<% } %>
</ul>
<% } %>
<p><a href="SynchronizerHandler.do?StepID_3"><%= Str.safeHtml(dec.k("sync_commit")) %></a></p>
<%@ include file="inc_foot.jsp" %>
