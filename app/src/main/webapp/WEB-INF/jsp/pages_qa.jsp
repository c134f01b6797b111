<%@ include file="inc_head.jsp" %>
<%@ page import="com.fasterxml.jackson.databind.JsonNode, com.fasterxml.jackson.databind.ObjectMapper" %>
<%-- QA page (qm_qa_load, TpfLoadPageQA: the call of QAENV_interactionId, QAENV_agent,
     QAENV_queue, QAENV_caller, QAENV_statusCode, QAENV_callTst, QAENV_formId; or a saved grading,
     QAENV_qaFormDataId; or the grading a QA memo points to, QAENV_taskId): the settings QA_cfg and
     the JSON services of the page, each called with a JSON "parameters". LoadQAData gives the forms
     the user may fill for the call (the saved ones filled); UpdateQAForm {"form": <form>,
     "callIdWithServerInfo": <call>} recomputes a form, CommitQAForm {"form": <form>} saves it,
     EditQaForm / DeleteQaForm {"formDataId": <id>} reopen or delete a saved one, AddQaComment
     {"callId", "comment"[, "commentType": "COMMENT_ITEM", "formId", "itemId"]} and DeleteQAComment
     {"callId", "commentIds": [...]} handle comments. --%>
<% JsonNode cfg = new ObjectMapper().readTree(ctx.getS("QA_cfg")); %>
<script type="application/json" id="QA_cfg"><%= ctx.getS("QA_cfg").replace("</", "<\\/") %></script>
<table class="qa-call">
<% for (String f : new String[]{"interactionId", "uniqueIdWithServerInfo", "callTst", "caller", "agent", "agentGroup", "queue", "statusCode", "formId", "qaFormDataId"}) { %>
<tr><th><%= f %></th><td class="qa-<%= f %>"><%= Str.safeHtml(cfg.path(f).asText()) %></td></tr>
<% } %>
</table>
<% String load = new ObjectMapper().createObjectNode().put("callId", cfg.path("uniqueIdWithServerInfo").asText())
        .put("agent", cfg.path("agent").asText()).put("tstEnter", cfg.path("callTst").asText())
        .put("queue", cfg.path("queue").asText()).put("caller", cfg.path("caller").asText())
        .put("statusCode", cfg.path("statusCode").asText()).put("formId", cfg.path("formId").asText())
        .put("qaFormDataId", cfg.path("qaFormDataId").asText()).toString();
   String[][] svcs = {{"LoadQAData", load}, {"UpdateQAForm", "{\"form\": {}, \"callIdWithServerInfo\": \"\"}"},
       {"CommitQAForm", "{\"form\": {}}"}, {"EditQaForm", "{\"formDataId\": \"\"}"}, {"DeleteQaForm", "{\"formDataId\": \"\"}"},
       {"AddQaComment", "{\"callId\": \"\", \"comment\": \"\"}"}, {"DeleteQAComment", "{\"callId\": \"\", \"commentIds\": []}"}};
   for (String[] s : svcs) { %>
<form method="post" action="<%= s[0] %>.do"><p><%= s[0] %> <textarea name="parameters" rows="2" cols="80"><%= Str.safeHtml(s[1]) %></textarea>
<input type="submit" value="<%= Str.safeHtml(dec.k("qa_send")) %>"></p></form>
<% } %>
<%@ include file="inc_foot.jsp" %>
