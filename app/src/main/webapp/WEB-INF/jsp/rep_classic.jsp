<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.DO.SearchQuery, it.garlevan.app.queuemetrics.FA, it.garlevan.app.queuemetrics.caricamento.DataObjects.*, java.util.*" %>
<%-- The classic report pages: the blocks (DO.method) of the page's verb, drawn by the data objects on the
     results of the search that the verb just ran (CODA_ltOK, CODA_ltKO...), under a link to the form that saves
     that search (renderSavedQueries). --%>
<% if (usr.hasKey("SQUERY_ADD")) { %><p class="savedq-link"><a href="renderSavedQueries.do"><%= Str.safeHtml(dec.k("savedq_save")) %></a></p><% } %>
<%! static final Map<String, String> BLOCKS = new HashMap<>();
    static {
        BLOCKS.put("qm_res_ans", "DetailsDO.ExecutiveSummary OkDO.DnisOk");
        BLOCKS.put("qm_res_unans", "KoDO.DnisKo");
        BLOCKS.put("qm_res_distrib", "KoDO.DnisOkKo");
        BLOCKS.put("qm_res_agatt", "KoDO.AgentAttempts");
        BLOCKS.put("qm_res_agents", "DetailsDO.AgentSessions DetailsDO.AgentPauses DetailsDO.TalkAndIdleTimes");
        BLOCKS.put("qm_res_outcomes", "OutcomesDO.CallResByOutcome");
        BLOCKS.put("qm_coda_ok", "DetailsDO.CallsOK");
        BLOCKS.put("qm_coda_ko", "DetailsDO.CallsKO");
        BLOCKS.put("qm_calllist_coda_ok", "DetailsDO.CallsOK");
        BLOCKS.put("qm_calllist_coda_ko", "DetailsDO.CallsKO");
        BLOCKS.put("runIvrReport", "DetailsDO.CallsIVR");
        BLOCKS.put("qm_res_all", BLOCKS.get("qm_res_ans") + " " + BLOCKS.get("qm_res_unans") + " " + BLOCKS.get("qm_res_distrib")
                + " " + BLOCKS.get("qm_res_outcomes") + " " + BLOCKS.get("qm_res_agents") + " DetailsDO.CallsOK DetailsDO.CallsKO");
    } %>
<%
    SearchQuery q = SearchQuery.build(ctx);
    Map<String, BasicDO> dos = new HashMap<>();
    List<String> blocks = new ArrayList<>(Arrays.asList(("OkDO.HDRRpt " + BLOCKS.get(ctx.getS("TPF_VERBO"))).split(" ")));
    for (String b : blocks) {
        DoMethodTuple t = new DoMethodTuple();
        t.setDoAndMethod(b);
        BasicDO d = dos.get(t.getDataObject());
        if (d == null) {
            d = DOFactory.buildDO(t.getDataObject());
            d.init(ctx, dec, usr, FA.props(application), "", q, null);
            dos.put(t.getDataObject(), d);
        }
%>
<div class="block" id="<%= Str.safeHtml(b) %>"><%= d.dispatch(t.getMethod(), "").render() %></div>
<% } %>
<%@ include file="inc_foot.jsp" %>
