<%@ include file="inc_head.jsp" %>
<%-- The reports page: its settings (REPORTS_cfg: the user's reports, queues, agents, blocks, lookups and
     rights) and labels (REPORTS_LanguageLabels) as JSON, which the page's script reads; the page then talks
     to the JSON services of the map (ProcessQuery, GetDataBlocks, SaveReport...). --%>
<script type="application/json" id="REPORTS_cfg"><%= ctx.getS("REPORTS_cfg").replace("</", "<\\/") %></script>
<script type="application/json" id="REPORTS_LanguageLabels"><%= ctx.getS("REPORTS_LanguageLabels").replace("</", "<\\/") %></script>
<%@ include file="inc_foot.jsp" %>
