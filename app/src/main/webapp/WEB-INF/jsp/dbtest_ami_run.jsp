<%@ include file="inc_head.jsp" %>
<%@ include file="dbtest_inc_table.jsp" %>
<%-- AMI query (amiQuery): the steps (DBTEST_ami_results: 0 OK/ERR, 1 text, which amiQuery writes
     as HTML), the queues and the agents (0 key, 1 their fields as HTML, 2 title) and the dialplan
     (0 context.line, 1 line) the PBX gave. --%>
<h2><%= Str.safeHtml(dec.k("hdr_dbtest_ami")) %></h2>
<%! static String htmlTable(String id, LTable t, int... htmlCols) {
        StringBuilder sb = new StringBuilder("<table id=\"" + id + "\" border=\"1\">\n");
        for (int r = 0; r < t.numRows(); r++) {
            sb.append("<tr>");
            for (int c = 0; c < t.nCols(); c++) {
                boolean html = false;
                for (int h : htmlCols) html |= h == c;
                sb.append("<td>").append(html ? t.getS(r, c) : Str.safeHtml(t.getS(r, c))).append("</td>");
            }
            sb.append("</tr>\n");
        }
        return sb.append("</table>\n").toString();
    } %>
<%= htmlTable("results", ctx.getLt("DBTEST_ami_results"), 1) %>
<h3>Queues</h3>
<%= htmlTable("queues", ctx.getLt("DBTEST_ami_queues"), 1) %>
<h3>Agents</h3>
<%= htmlTable("agents", ctx.getLt("DBTEST_ami_agents"), 1) %>
<h3>Dialplan</h3>
<%= dbtestTable("dialplan", ctx.getLt("DBTEST_ami_dialplan")) %>
<p><a href="dbtest_ami_choose.do"><%= Str.safeHtml(dec.k("hdr_dbtest_ami")) %></a></p>
<%@ include file="inc_foot.jsp" %>
