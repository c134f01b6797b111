<%@ include file="inc_head.jsp" %>
<%-- Synchronizer: the source gave no configuration, or a file it names can't be read (SYNC_readError). --%>
<% if (request.getAttribute("SYNC_readError") != null) { %>
<p class="error" id="sync_read_error"><%= Str.safeHtml((String) request.getAttribute("SYNC_readError")) %></p>
<% } else { %>
<p class="error"><%= Str.safeHtml(dec.k("sync_nothing_read")) %></p>
<% } %>
<p><a href="SynchronizerHandler.do?StepID_0"><%= Str.safeHtml(dec.k("sync_again")) %></a></p>
<%@ include file="inc_foot.jsp" %>
