<%@ include file="inc_head.jsp" %>
<%-- The call a grading link names (qm_qa_gradecall / qm_qa_jumptogradepage: QAE_astclid, QAE_queue,
     QAE_formId, QAE_CallStartDate), once checkIfLogonNeededForQAGrade has let the user through. --%>
<table class="qagrade">
<tr><th><%= Str.safeHtml(dec.k("qagrade_callid")) %></th><td class="qagrade-call"><%= Str.safeHtml(ctx.getS("QAE_astclid")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qagrade_queue")) %></th><td><%= Str.safeHtml(ctx.getS("QAE_queue")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qagrade_form")) %></th><td><%= Str.safeHtml(ctx.getS("QAE_formId")) %></td></tr>
<tr><th><%= Str.safeHtml(dec.k("qagrade_start")) %></th><td><%= Str.safeHtml(ctx.getS("QAE_CallStartDate")) %></td></tr>
</table>
<p><a href="getMissingInfoForGrading.do"><%= Str.safeHtml(dec.k("qagrade_grade")) %></a></p>
<%@ include file="inc_foot.jsp" %>
