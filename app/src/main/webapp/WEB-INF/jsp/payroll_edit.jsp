<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.gridSmartTableDecorators.*" %>
<%-- Moving a session or a pause: its start and end now, how far they may go, and the date and time each
     is to take (PAYROLL_EDT_ItemToMoveInfo, through the grid that sessionMover / pauseMover read back). --%>
<%
    boolean pause = ctx.getS("TPF_VERBO").contains("pause");
    GridSmartTable g = new GridSmartTable("", "PAYROLL_EDT_MvI", "PAYROLL_EDT_ItemToMoveInfo", ctx, dec);
    g.addColumn(dec.k("prl_item"), 0, "150");
    g.addColumn(dec.k("prl_now"), 1, "150", new HourTimeStampGridSmartTableDecor(g));
    g.addColumn(dec.k("prl_min"), 2, "150", new HourTimeStampGridSmartTableDecor(g));
    g.addColumn(dec.k("prl_max"), 3, "150", new HourTimeStampGridSmartTableDecor(g));
    g.addColumn(dec.k("prl_new_date"), 5, "100", new TextBoxGridSmartTableDecor(g));
    g.addColumn(dec.k("prl_new_time"), 6, "80", new TextBoxGridSmartTableDecor(g));
%>
<form method="post" action="<%= pause ? "qm_payroll_edit_pause.do" : "qm_payroll_edit_session.do" %>">
<%= g.render() %>
<p><input type="submit" value="<%= Str.safeHtml(dec.k("prl_move")) %>"></p>
</form>
<%@ include file="inc_foot.jsp" %>
