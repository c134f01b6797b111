<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.FA, it.garlevan.app.queuemetrics.caricamento.dynPage.DynamicPages" %>
<%-- A stored report (qm_mostra_coda): the screen CODA_dynaPageSel of the tree that dynamicResultPage loaded
     (CODA_dynaPage), its blocks drawn on the results of the search; the menu lists the other screens. --%>
<%
    DynamicPages dp = new DynamicPages();
    dp.setup(null, usr, FA.props(application));
    dp.setTree(ctx.getLt("CODA_dynaPage"));
%>
<%= dp.renderScreen(ctx.getI("CODA_dynaPageSel"), ctx, dec, "") %>
<%@ include file="inc_foot.jsp" %>
