<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.caricamento.DataObjects.QAPopupDO" %>
<%-- Grading of a call: getMissingInfoForGrading finds the call of a grading link (QAE_astclid,
     QAE_queue, QAE_CallStartDate, QAE_formId or QAE_formName) and loadPopup loads the form (QAE_*).
     The grading posts the items (QAE_item_<code>, N/A: QAE_item_mdty_<code>) to savePopupData; the
     comments on the call (QAE_Comments) are added (QAE_mode c) or removed (d, QAE_CommentId) through
     commentsHandler; deletePopupData (QAE_mode D) removes the call's grading of the form. --%>
<% LTable items = ctx.getLt("QAE_ltDat"); %>
<% if (ctx.getS("TPF_VERBO").equals("savePopupData")) { String msg = ctx.getS("QAE_FORM_ALREADY_FILLED_MSG"); %>
<p class="qa-<%= msg.isEmpty() ? "saved" : "msg" %>"><%= Str.safeHtml(msg.isEmpty() ? dec.k("qa_popup_saved") : msg) %></p><% } %>
<table class="qa-call">
<tr><th><%= Str.safeHtml(dec.k("qagrade_callid")) %></th><td class="qa-call-id"><%= Str.safeHtml(ctx.getS("QAE_astclid")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qa_popup_agent")) %></th><td class="qa-agent"><%= Str.safeHtml(ctx.getS("QAE_agent_hr")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qagrade_queue")) %></th><td><%= Str.safeHtml(ctx.getS("QAE_queue_hr")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qa_popup_caller")) %></th><td><%= Str.safeHtml(ctx.getS("QAE_caller")) %></td></tr>
</table>
<form method="post" action="savePopupData.do"><input type="hidden" name="QAE_mode" value="I">
<table class="qa-items">
<% for (int r = 0; r < items.numRows(); r++) { String code = items.getS(r, 1); if (code.isEmpty()) continue; %>
<tr><th><%= Str.safeHtml(code) %></th><td><%= Str.safeHtml(items.getS(r, 2)) %></td>
<td><input name="QAE_item_<%= Str.safeHtml(code) %>" size="4" value="<%= Str.safeHtml(ctx.getS("QAE_item_" + code)) %>"></td>
<td><select name="QAE_item_mdty_<%= Str.safeHtml(code) %>"><option value="false">-</option><option value="true"<%=
 ctx.getS("QAE_item_mdty_" + code).equals("true") ? " selected" : "" %>>N/A</option></select></td></tr>
<% } %>
</table>
<%-- the total where the mode computes one: from the items (I, U, T) or as saved (V); not after a
     comment (c, d) or a deletion (D) --%>
<% if (items.numRows() > 0 && java.util.Arrays.asList("I", "U", "T", "V").contains(ctx.getS("QAE_mode").toUpperCase())) {
   QAPopupDO popup = new QAPopupDO(); popup.init(ctx, dec, usr); %>
<p class="qa-total"><%= Str.safeHtml(dec.k("qa_popup_total")) %> <%= popup.renderTotalAvg() %></p>
<% } %>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("qa_popup_save")) %>"></p>
</form>
<form method="post" action="deletePopupData.do"><input type="hidden" name="QAE_mode" value="D">
<p><input type="submit" value="<%= Str.safeHtml(dec.k("qa_popup_delete")) %>"></p></form>
<ul class="qa-comments">
<% LTable cm = ctx.getLt("QAE_Comments"); for (int r = 0; r < cm.numRows(); r++) { %>
<li><%= Str.safeHtml(cm.getS(r, 4)) %>: <%= Str.safeHtml(cm.getS(r, 1)) %> <a href="commentsHandler.do?QAE_mode=d&amp;QAE_CommentId=<%= cm.getI(r, 0) %>">x</a></li>
<% } %>
</ul>
<form method="post" action="commentsHandler.do"><input type="hidden" name="QAE_mode" value="c">
<p><input name="QAE_comment" size="60"> <input type="submit" value="<%= Str.safeHtml(dec.k("qa_popup_comment")) %>"></p></form>
<%@ include file="inc_foot.jsp" %>
