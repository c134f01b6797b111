<%@ include file="inc_head.jsp" %>
<%-- The task page (qm_task_detail_view, ?TASK_tskid=<id>; without it, the task of the session) once
     checkIfLogonNeededForTasks has let the user through; the task itself opens in the task list
     (qm_memo_load.do?<id>). --%>
<p class="task"><%= Str.safeHtml(dec.k("tsk_detail_task")) %> <span class="task-id"><%= ctx.getI("TASK_tskid") %></span></p>
<p><a href="qm_memo_load.do?<%= ctx.getI("TASK_tskid") %>"><%= Str.safeHtml(dec.k("tsk_detail_open")) %></a></p>
<%@ include file="inc_foot.jsp" %>
