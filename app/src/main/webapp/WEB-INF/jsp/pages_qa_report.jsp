<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.DO.SearchQuery, it.garlevan.app.queuemetrics.FA, it.garlevan.app.queuemetrics.caricamento.DataObjects.*, java.util.*" %>
<%-- The QA report (qm_qa_report_calc_show) and the agent detail its agent links open
     (qm_qa_report_detail?QAR_agenteFiltro=<agent>): the blocks (DO.method) of QualAssDO and QualAssFormDO,
     drawn on the QAR_* tables that computeQaReport worked out; a section's averages only where it has items. --%>
<%
    boolean detail = ctx.getS("TPF_VERBO").equals("qm_qa_report_detail");
    LTable sections = ctx.getLt("QAR_Avg_descriptor");
    List<String> blocks = new ArrayList<>(Arrays.asList(detail ? new String[]{"QualAssDO.TrkCalls", "QualAssDO.AgentDetail"}
            : new String[]{"QualAssDO.TrkCalls", "QualAssDO.TrkCallsQ", "QualAssDO.TrkCallsAgentGroup", "QualAssDO.CallSupervs"}));
    for (int s = 0; s < sections.numRows(); s++) {
        if (sections.getI(s, 1) > 0) {
            blocks.add("QualAssDO.Res" + (s + 1));
            if (!detail) blocks.add("QualAssDO.Res" + (s + 1) + "Q");
        }
    }
    if (!detail) blocks.addAll(Arrays.asList("QualAssDO.OverallAverageFormReport", "QualAssDO.ScoringItemsFormSummary",
            "QualAssDO.NonScoringItemsFormSummary", "QualAssFormDO.FormStructure", "QualAssFormDO.SectionValues", "QualAssFormDO.Comments"));
    SearchQuery q = SearchQuery.build(ctx);
    Map<String, BasicDO> dos = new HashMap<>();
%>
<p class="qar-head"><span class="qar-form"><%= Str.safeHtml(FA.decodificaNomeForm(ctx.getS("QAR_formId"), ctx.getLt("QAR_ltFormsReports"))) %></span>
 <span class="qar-from"><%= Str.safeHtml(ctx.getS("QAR_dtInizio")) %></span> - <span class="qar-to"><%= Str.safeHtml(ctx.getS("QAR_dtFine")) %></span>
 <span class="qar-agent"><%= Str.safeHtml(ctx.getS("QAR_agenteFiltro")) %></span></p>
<% for (String b : blocks) {
        DoMethodTuple t = new DoMethodTuple();
        t.setDoAndMethod(b);
        BasicDO d = dos.get(t.getDataObject());
        if (d == null) {
            d = DOFactory.buildDO(t.getDataObject());
            d.init(ctx, dec, usr, FA.props(application), "", q, null);
            dos.put(t.getDataObject(), d);
        }
        String title = b.startsWith("QualAssDO.Res") ? sections.getS(Integer.parseInt(b.replaceAll("\\D", "")) - 1, 0) : ""; %>
<div class="block" id="<%= Str.safeHtml(b) %>"><% if (!title.isEmpty()) { %><h2><%= Str.safeHtml(title) %></h2><% } %><%= d.dispatch(t.getMethod(), "").render() %></div>
<% } %>
<%@ include file="inc_foot.jsp" %>
