<%@ include file="inc_head.jsp" %>
<%@ page import="it.garlevan.app.queuemetrics.configurazione.cfg2.confkeyhelper.*" %>
<%-- The properties wizard (EditCfgPropertiesWizard): the properties of CONFIG_CONFTREEINFO by
     category and feature, each with its current value; the form posts them as item_<name, dots as
     underscores> to qm_props_editor_wizard.do?S. CONFIG_error / CONFIG_comment: the outcome. --%>
<%
    ConfKeyConfig tree = (ConfKeyConfig) ctx.get("CONFIG_CONFTREEINFO");
%>
<p class="tpf-error"><%= Str.safeHtml(ctx.getS("CONFIG_error")) %></p>
<p class="saved"><%= Str.safeHtml(ctx.getS("CONFIG_comment")) %></p>
<form method="post" action="qm_props_editor_wizard.do?S">
<input type="hidden" name="CONFIG_CONFIGOPTILOCK" value="<%= Str.safeHtml(ctx.getS("CONFIG_CONFIGOPTILOCK")) %>">
<% for (ConfKeyCategory cat : tree.getCategories()) { %>
<h2><%= Str.safeHtml(cat.getDescription()) %></h2>
<%   for (ConfKeyFeature feat : cat.getFeatures()) { %>
<h3><%= Str.safeHtml(feat.getDescription()) %></h3>
<table>
<%     for (ConfKey k : feat.getKeys()) {
           String field = "item_" + k.getName().replace(".", "_");
           String cur = k.getCurrentVal();
           String range = !k.getMinVal().isEmpty() && !k.getMaxVal().isEmpty() ? " (" + k.getMinVal() + "-" + k.getMaxVal() + ")" : ""; %>
<tr><td><%= Str.safeHtml(k.getDescription()) %></td><td><code><%= Str.safeHtml(k.getName()) %></code></td><td>
<%       if (k.getOptionValues().isEmpty()) { %><input name="<%= field %>" value="<%= Str.safeHtml(cur) %>" size="40"><%= Str.safeHtml(range) %>
<%       } else { %><select name="<%= field %>">
<%         for (String o : k.getOptionValues()) { %><option value="<%= Str.safeHtml(o) %>"<%= o.equalsIgnoreCase(cur) ? " selected" : "" %>><%= Str.safeHtml(o) %></option>
<%         } %></select>
<%       } %>
</td></tr>
<%     } %>
</table>
<%   }
   } %>
<input type="submit" value="<%= Str.safeHtml(dec.k("usradmin_save")) %>">
</form>
<%@ include file="inc_foot.jsp" %>
