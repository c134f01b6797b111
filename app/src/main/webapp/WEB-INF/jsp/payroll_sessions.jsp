<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.tpf.presentation.html.SmartTable, it.garlevan.app.queuemetrics.smartTableDecorators.payroll.payRollNotesFlag, ch.garlevan.app.queuemetrics.newSmartTableDecorators.HMSDecor" %>
<%-- The payroll session list (qm_payroll_report_calc): one row per agent (PAYROLL_AgentSessions_Agg) with
     the flag of their payroll notes. --%>
<%
    SmartTable st = new SmartTable("T_payroll", ctx.getLt("PAYROLL_AgentSessions_Agg"));
    st.setDecoder(dec);
    st.addColumn(dec.k("prl_agent"), 0, "150");
    st.addColumn(dec.k("prl_sessions"), 1, "60");
    st.addColumn(dec.k("prl_session_time"), 2, "80", new HMSDecor(false));
    st.addColumn(dec.k("prl_pauses"), 3, "60");
    st.addColumn(dec.k("prl_pause_time"), 4, "80", new HMSDecor(false));
    st.addColumn(dec.k("prl_notes"), 5, "40", new payRollNotesFlag(0));
%>
<%= st.render() %>
<p><a href="qm_payroll_session_detail.do"><%= Str.safeHtml(dec.k("prl_menu_sessdetail")) %></a>
 <a href="qm_payroll_punches.do"><%= Str.safeHtml(dec.k("prl_punches")) %></a></p>
<%@ include file="inc_foot.jsp" %>
