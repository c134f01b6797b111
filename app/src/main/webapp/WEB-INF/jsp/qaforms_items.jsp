<%@ include file="inc_head.jsp" %>
<%-- Layout of a QA form (mostraPaginaQAFormsItems): ten sections (QFI_SEC_n names, editable), each
     item with its command combo (QFI_s_i_lt / _cmd) and attributes (rule, extra score, non-scoring);
     the last combos append an item (QFI_top_cmd / QFI_top_cv). Posted to editPaginaQAFormsItems. --%>
<%!
    /** A select over an LTable of (code, description), the current value selected; a description's leading
        &raquo; (a move to a section) is shown as the entity it is, the rest escaped. */
    static String combo(String name, LTable lt, String cur) {
        StringBuilder sb = new StringBuilder("<select name=\"" + name + "\">");
        for (int r = 0; r < lt.numRows(); r++) {
            String c = lt.getS(r, 0);
            sb.append("<option value=\"").append(Str.safeHtml(c)).append("\"").append(c.equals(cur) ? " selected" : "")
              .append(">").append(Str.safeHtml(lt.getS(r, 1)).replaceFirst("^&amp;raquo; ", "&raquo; ")).append("</option>");
        }
        return sb.append("</select>").toString();
    }
    static String text(String name, String value, int size) {
        return "<input name=\"" + name + "\" value=\"" + Str.safeHtml(value) + "\" size=\"" + size + "\">";
    }
%>
<p><%= Str.safeHtml(dec.k("qaforms_form")) %>: <%= Str.safeHtml(ctx.getS("QFI_formName")) %> (<%= ctx.getI("QFI_formId") %>)</p>
<form method="post" action="editPaginaQAFormsItems.do">
<table>
<% for (int s = 0; s < 10; s++) { %>
<tr><th colspan="5"><%= Str.safeHtml(dec.k("qaforms_section")) %> <%= s + 1 %>: <%= text("QFI_SEC_" + s, ctx.getS("QFI_SEC_" + s), 40) %></th></tr>
<%   for (int i = 0; i < ctx.getI("QFI_SEC_LEN_" + s); i++) {
         String p = "QFI_" + s + "_" + i; %>
<tr><td><%= Str.safeHtml(ctx.getS(p + "_cv")) %></td>
<td><%= combo(p + "_cmd", ctx.getLt(p + "_lt"), ctx.getS(p + "_cmd")) %></td>
<td><%= Str.safeHtml(dec.k("qaforms_rule")) %> <%= text(p + "_rule", ctx.getS(p + "_rule"), 15) %></td>
<td><%= Str.safeHtml(dec.k("qaforms_extrascore")) %> <%= text(p + "_extscore", ctx.getS(p + "_extscore"), 2) %></td>
<td><%= Str.safeHtml(dec.k("qaforms_nonscoring")) %> <%= text(p + "_nonscoring", ctx.getS(p + "_nonscoring"), 2) %></td></tr>
<%   } %>
<% } %>
</table>
<p><%= Str.safeHtml(dec.k("qaforms_add_item")) %>: <%= combo("QFI_top_cv", ctx.getLt("QFI_combo_items"), ctx.getS("QFI_top_cv")) %>
&raquo; <%= combo("QFI_top_cmd", ctx.getLt("QFI_top_lt"), ctx.getS("QFI_top_cmd")) %></p>
<input type="submit" value="<%= Str.safeHtml(dec.k("qaforms_save")) %>">
</form>
<%@ include file="inc_foot.jsp" %>
