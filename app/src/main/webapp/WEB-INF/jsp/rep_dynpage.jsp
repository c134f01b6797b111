<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.FA, it.garlevan.app.queuemetrics.caricamento.dynPage.DynamicPages, it.garlevan.tpf.SQL, it.garlevan.tpf.transaction.cs.pub.SysProps" %>
<%-- A stored report (qm_mostra_coda): the screen CODA_dynaPageSel of the tree that dynamicResultPage loaded
     (CODA_dynaPage), its blocks drawn on the results of the search; the menu lists the other screens. The
     page reads the database (the user's custom blocks) on a connection of its own. A link leads to the form
     that saves the search (renderSavedQueries). --%>
<% if (usr.hasKey("SQUERY_ADD")) { %><p class="savedq-link"><a href="renderSavedQueries.do"><%= Str.safeHtml(dec.k("savedq_save")) %></a></p><% } %>
<%
    java.sql.Connection dpConn = SQL.openConnection("", SysProps.getInstance().getTpfInfo().jdbcUri);
    try {
        DynamicPages dp = new DynamicPages();
        dp.setup(dpConn, usr, FA.props(application));
        dp.setTree(ctx.getLt("CODA_dynaPage"));
%>
<%= dp.renderScreen(ctx.getI("CODA_dynaPageSel"), ctx, dec, "") %>
<%
    } finally {
        SQL.closeConnection(dpConn);
    }
%>
<%@ include file="inc_foot.jsp" %>
