<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics.FA, it.garlevan.app.queuemetrics.smartTableDecorators.payroll.editSessionDecor, ch.garlevan.app.queuemetrics.newSmartTableDecorators.HMSDecor, it.garlevan.app.queuemetrics.smartTableDecorators.timestampUnixDecor" %>
<%-- The sessions and pauses of the agents (PAYROLL_AgentSessionDetails), each one within the period with a
     link to move it. --%>
<script>
function editSession(r) { location.href = 'qm_payroll_edit_session_view.do?PAYROLL_EDT_sessionRow=' + r; }
function editPause(r, s) { location.href = 'qm_payroll_edit_pause_view.do?PAYROLL_EDT_pauseRow=' + r; }
</script>
<%
    int from = FA.getTstsDataMysql(ctx.getS("PAYROLL_dtInizio"));
    int to = FA.getTstsDataMysql(ctx.getS("PAYROLL_dtFine"));
    SmartTable st = new SmartTable("T_payroll_det", ctx.getLt("PAYROLL_AgentSessionDetails"));
    st.setDecoder(dec);
    st.addColumn(dec.k("prl_edit"), 0, "30", new editSessionDecor(1, from, to, 2, 3, 6));
    st.addColumn(dec.k("prl_agent"), 0, "150");
    st.addColumn(dec.k("prl_type"), 1, "30");
    st.addColumn(dec.k("prl_start"), 2, "150", new timestampUnixDecor());
    st.addColumn(dec.k("prl_end"), 3, "150", new timestampUnixDecor());
    st.addColumn(dec.k("prl_duration"), 4, "80", new HMSDecor(false));
    st.addColumn(dec.k("prl_pause_code"), 5, "60");
%>
<%= st.render() %>
<%@ include file="inc_foot.jsp" %>
