<%@ include file="inc_head.jsp" %>
<%-- J27 synchronizer: the source gave no configuration. --%>
<p class="error"><%= Str.safeHtml(dec.k("sync_nothing_read")) %></p>
<p><a href="SynchronizerHandler.do?StepID_0"><%= Str.safeHtml(dec.k("sync_again")) %></a></p>
<%@ include file="inc_foot.jsp" %>
