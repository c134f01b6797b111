<%@ include file="inc_head.jsp" %>
<%@ page import="com.fasterxml.jackson.databind.JsonNode, com.fasterxml.jackson.databind.ObjectMapper" %>
<%-- Home page (TpfLoadPageHome): the user's info boxes, the administration boxes and the
     boxes the user may add (HOME_cfg), each with its links; the grid is saved as a list of box types
     through SaveInfoBoxData (JSON "parameters": {"infoBoxData": "REPORTS,QA"}; bundle-home.js then shows the
     page again, or the reply's error in .home-error); GetInfoBoxesFor gives
     the boxes of INFOBOX_GRID, INFOBOX_SELECTOR or ADMIN_MENU as JSON. --%>
<%! static String boxes(JsonNode list) {
        StringBuilder sb = new StringBuilder();
        for (JsonNode b : list) {
            sb.append("<div class=\"infobox\" id=\"box-").append(Str.safeHtml(b.path("type").asText())).append("\"><h2>")
              .append(Str.safeHtml(b.path("title").asText())).append("</h2><ul>");
            for (JsonNode l : b.path("links")) {
                sb.append("<li><a href=\"").append(Str.safeHtml(l.path("url").asText())).append("\">")
                  .append(Str.safeHtml(l.path("label").asText())).append("</a></li>");
            }
            sb.append("</ul></div>\n");
        }
        return sb.toString();
    } %>
<% JsonNode cfg = new ObjectMapper().readTree(ctx.getS("HOME_cfg"));
   StringBuilder grid = new StringBuilder();
   for (JsonNode b : cfg.path("infoBoxes")) { grid.append(grid.length() == 0 ? "" : ",").append(b.path("type").asText()); } %>
<div class="home-grid"><%= boxes(cfg.path("infoBoxes")) %></div>
<% if (cfg.path("hasAdministrativeAccess").asBoolean()) { %>
<div class="home-admin"><%= boxes(cfg.path("administrationInfoBoxes")) %></div>
<% } %>
<form id="home-grid" method="post" action="SaveInfoBoxData.do" onsubmit="this.parameters.value = JSON.stringify({infoBoxData: this.grid.value})">
<p><label><%= Str.safeHtml(dec.k("home_grid")) %> <input name="grid" size="60" value="<%= Str.safeHtml(grid.toString()) %>"></label>
<input type="hidden" name="parameters"> <input type="submit" value="<%= Str.safeHtml(dec.k("home_grid_save")) %>"></p>
<p class="home-error" hidden></p>
</form>
<p class="home-available"><%= Str.safeHtml(dec.k("home_available")) %>
<% for (JsonNode b : cfg.path("availableInfoBoxes")) { %> <span><%= Str.safeHtml(b.path("type").asText()) %></span><% } %></p>
<%@ include file="inc_foot.jsp" %>
