<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- The PBX actions waiting for the web loader (viewAmiQueue): a recap by server and status, and
     the latest 100 actions of fb_actions. --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_ami_queue")) %></h2>
<p><%= Str.safeHtml(dec.k("dbtest_ami_platform")) %>: <b id="platform"><%= Str.safeHtml(ctx.getS("DBTEST_ami_queue_platform")) %></b></p>
<%= dbtestTable("recap", ctx.getLt("DBTEST_ami_queue_recap"), "server", "status", "actions", "newest", "oldest") %>
<%= dbtestTable("actions", ctx.getLt("DBTEST_ami_queue"), "server", "operation", "extension", "agent", "queue",
        "status", "result", "created", "user id", "user", "sent after", "processed after", "PBX command") %>
<%@ include file="inc_foot.jsp" %>
