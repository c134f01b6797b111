<%@ include file="inc_head.jsp" %>
<%-- Memo page (qm_memo_load, TpfLoadPageMemo; ?<task id> opens that memo): the page's settings
     MEMO_cfg (users and agent groups a memo may go to, the memo asked for) and its JSON services, each
     called with a JSON "parameters": SaveMemo {"memo": {"typeId": 100, "userTo": 2, "title": "...",
     "message": "..."}}, MemoLoadById {"id": "7"}, MemoLoadTreeById {"id": "7", "related_to": "0"},
     MemoLoadWithFilter {"category": "TASK_VIEW_ALL", "type": "101"}. --%>
<script type="application/json" id="MEMO_cfg"><%= ctx.getS("MEMO_cfg").replace("</", "<\\/") %></script>
<% String[][] svcs = {
       {"SaveMemo", "{\"memo\": {\"typeId\": 100, \"userTo\": 0, \"title\": \"\", \"message\": \"\"}}"},
       {"MemoLoadById", "{\"id\": \"" + Str.safeHtml(ctx.getS("TPF_XPAR1")) + "\"}"},
       {"MemoLoadTreeById", "{\"id\": \"" + Str.safeHtml(ctx.getS("TPF_XPAR1")) + "\", \"related_to\": \"0\"}"},
       {"MemoLoadWithFilter", "{\"category\": \"TASK_VIEW_TBD\", \"type\": \"\"}"}};
   for (String[] s : svcs) { %>
<form method="post" action="<%= s[0] %>.do"><p><%= s[0] %> <textarea name="parameters" rows="2" cols="80"><%= s[1] %></textarea>
<input type="submit" value="<%= Str.safeHtml(dec.k("memo_send")) %>"></p></form>
<% } %>
<%@ include file="inc_foot.jsp" %>
