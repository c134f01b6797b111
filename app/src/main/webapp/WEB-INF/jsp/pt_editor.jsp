<%--
  The page of the paged editors (it.garlevan.tpf.transaction.db.PagedTransactor): the list of the
  records (PT_MODE "list") or the form of one record (PT_MODE "edit"), from the context's PT_* keys.
  Links: <list verb>.do?PG:n / SO:key / DL:id, <edit verb>.do?id / CL:id; the search posts PT_QUERY
  to <list verb>.do?Q, the form posts the record's context keys to <edit verb>.do?S.
  The tables below say what differs between editors: the pages under a list's rows (reached with
  the row's id, as the editor under it reads TPF_XPAR1), the lists that edit nothing, the fields
  chosen from a list the editor prepares, and the keys ticked from the catalogue (several values
  of a field are posted together, the servlet joins them with "|").
--%>
<%!
    /** list verb, link text, verb reached with the row's id */
    static final String[][] ROW_LINKS = {
        {"qm_cfg2_amo_campaigns_list", "Lists", "qm_cfg2_amo_lists_list"},
        {"qm_cfg2_amo_lists_list", "Numbers", "qm_cfg2_amo_numbers_list"},
        {"qm_cfg2_qa_forms_list", "Layout", "mostraPaginaQAFormsItems"},
    };
    /** the lists of editors that have no form (the AMO campaigns are the queues with AMO on), and their menu label */
    static final String[][] LIST_ONLY = {{"qm_cfg2_amo_campaigns_list", "hdr_amo"}};
    /** field, the editor's table in the context, value column, label columns[, "multiple": values "|"-joined] */
    static final String[][] SELECTS = {
        {"TABUSERS_classe", "ADM2_CLASSI_carica_combo_ricerca", "0", "1"},
        {"TABAGENTI_NOTI_location", "DATI_locations_agenti", "0", "1"},
        {"TABAGENTI_NOTI_group_by", "DATI_agentgroups_agenti", "0", "1"},
        {"TABAGENTI_NOTI_supervised_by", "DATI_supervisors", "0", "1 2"},
        {"TABCUSTOM_BLOCKS_block_provider", "DATI_customblocks_providers", "0", "1"},
        {"TABCUSTOM_BLOCKS_graph_provider", "DATI_customblocks_graph_providers", "0", "1"},
        {"TABCALL_FEATURES_isGoal", "TABCALL_FEATURES_goalyesno", "0", "1"},
        {"TABCALL_FEATURES_relev_outcomes", "DATI_call_status", "0", "1", "multiple"},
    };
    /** field of keys, the catalogue (JSON as SecKeyConfigParser gives it), the classes' keys (JSON), the class field */
    static final String[][] KEY_LISTS = {{"TABUSERS_chiavi_utente", "TABUSERS_keyConfig", "TABUSERS_keyClasses", "TABUSERS_classe"}};

    static String[] find(String[][] t, String key) {
        for (String[] r : t) {
            if (r[0].equals(key)) {
                return r;
            }
        }
        return null;
    }

    static boolean isKeyListSource(String key) {
        for (String[] r : KEY_LISTS) {
            if (r[1].equals(key) || r[2].equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A select of the table's rows; a value the table lacks stays as an option of its own. A multiple
     * one comes after an empty value of its name, so that choosing none is posted too.
     */
    static String select(String name, String cur, LTable t, int valCol, String labelCols, boolean multi) {
        String n = Str.safeHtml(name);
        StringBuilder sb = new StringBuilder(multi ? "<input type=\"hidden\" name=\"" + n + "\" value=\"\"><select multiple name=\"" + n + "\">"
                : "<select name=\"" + n + "\">");
        java.util.List<String> have = new java.util.ArrayList<>(java.util.Arrays.asList(multi ? cur.split("\\|") : new String[] {cur.trim()}));
        for (int i = 0; i < t.numRows(); i++) {
            String v = t.getS(i, valCol);
            StringBuilder label = new StringBuilder();
            for (String c : labelCols.split(" ")) {
                String l = t.getS(i, Integer.parseInt(c));
                label.append(label.length() > 0 && !l.isEmpty() ? " - " : "").append(l);
            }
            boolean sel = have.remove(v);
            sb.append("<option value=\"").append(Str.safeHtml(v)).append("\"").append(sel ? " selected" : "").append(">")
              .append(Str.safeHtml(label.toString())).append("</option>");
        }
        for (String v : have) {
            if (!v.trim().isEmpty()) {
                sb.append("<option value=\"").append(Str.safeHtml(v)).append("\" selected>#").append(Str.safeHtml(v)).append("</option>");
            }
        }
        return sb.append("</select>").toString();
    }

    /**
     * The catalogue's keys as boxes to tick, by category (the keys of the record's class marked),
     * then a text box for the keys the catalogue lacks.
     */
    static String keyList(LContext c, String[] kl) {
        java.util.Set<String> have = new java.util.LinkedHashSet<>();
        for (String k : c.getS(kl[0]).split("[\\s|,]+")) {
            if (!k.isEmpty()) {
                have.add(k);
            }
        }
        java.util.Set<String> ofClass = new java.util.HashSet<>();
        StringBuilder sb = new StringBuilder();
        String name = Str.safeHtml(kl[0]);
        try {
            com.fasterxml.jackson.databind.ObjectMapper om = new com.fasterxml.jackson.databind.ObjectMapper();
            for (com.fasterxml.jackson.databind.JsonNode cl : om.readTree(c.getS(kl[2])).path("classes")) {
                if (cl.path("id").asText().equals(c.getS(kl[3]).trim())) {
                    for (com.fasterxml.jackson.databind.JsonNode k : cl.path("keys")) {
                        ofClass.add(k.asText());
                    }
                }
            }
            for (com.fasterxml.jackson.databind.JsonNode cat : om.readTree(c.getS(kl[1])).path("categories")) {
                sb.append("<fieldset><legend>").append(Str.safeHtml(cat.path("description").asText())).append("</legend>");
                for (com.fasterxml.jackson.databind.JsonNode k : cat.path("keys")) {
                    String key = k.path("name").asText();
                    sb.append("<label><input type=\"checkbox\" name=\"").append(name).append("\" value=\"").append(Str.safeHtml(key))
                      .append("\"").append(have.remove(key) ? " checked" : "").append("> ").append(Str.safeHtml(key)).append(" ")
                      .append(Str.safeHtml(k.path("description").asText())).append(ofClass.contains(key) ? " (class)" : "")
                      .append("</label><br>");
                }
                sb.append("</fieldset>");
            }
        } catch (java.io.IOException e) {
            sb.setLength(0);
        }
        return sb.append("Other keys: <input type=\"text\" name=\"").append(name).append("\" value=\"")
                 .append(Str.safeHtml(String.join(" ", have))).append("\" size=\"60\">").toString();
    }
%>
<%
    it.garlevan.tpf.common.containers.LContext ptC = (it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO");
    String[] listOnlyRow = find(LIST_ONLY, ptC.getS("PT_VERB_LIST"));
    request.setAttribute("title", listOnlyRow == null ? ptC.getS("PT_TABLE")
            : ((it.garlevan.tpf.common.containers.LDecoder) session.getAttribute("TPF_DECODER")).k(listOnlyRow[1]));
%>
<%@ include file="inc_head.jsp" %>
<%
    LContext oC = ctx;
    String vList = Str.safeHtml(oC.getS("PT_VERB_LIST")) + ".do";
    String vEdit = Str.safeHtml(oC.getS("PT_VERB_EDIT")) + ".do";
    String msg = oC.getS("PT_MESSAGE");
    String[] rowLink = find(ROW_LINKS, oC.getS("PT_VERB_LIST"));
    boolean listOnly = listOnlyRow != null;
%>
<% if (msg.equals("saved")) { %><p class="pt-message">The record was saved.</p><% } %>
<% if (msg.equals("deleted")) { %><p class="pt-message">The record was deleted.</p><% } %>
<% if (msg.equals("clone")) { %><p class="pt-message">A copy of the record: save it to create it.</p><% } %>
<%
    if (oC.getS("PT_MODE").equals("list")) {
        LTable lt = oC.getLt("PT_LIST");
        int pk = oC.getI("PT_LIST_PK_COL");
        int pageNo = oC.getI("PT_PAGE");
        LTable sorts = oC.getLt("PT_SORTINGS");
%>
<form method="post" action="<%= vList %>?Q">
  <input type="text" name="PT_QUERY" value="<%= Str.safeHtml(oC.getS("PT_QUERY")) %>">
  <input type="submit" value="Search">
  <%= Str.safeHtml(oC.getS("PT_QUERY_DES")) %>
</form>
<% if (sorts.numRows() > 0) { %>
<p>Sort by:
<% for (int i = 0; i < sorts.numRows(); i++) {
       String k = sorts.getS(i, 0);
       String mark = k.equals(oC.getS("PT_SORT")) ? (oC.getS("PT_SORT_DESC").equals("1") ? " &darr;" : " &uarr;") : ""; %>
  <a href="<%= vList %>?SO:<%= Str.safeHtml(Str.urlencode(k)) %>"><%= Str.safeHtml(k) %></a><%= mark %>
<% } %>
</p>
<% } %>
<% if (!listOnly) { %><p><a href="<%= vEdit %>">New record</a></p><% } %>
<table border="1">
<tr><th></th>
<% for (int c = 0; c < lt.nCols(); c++) { %><th><%= lt instanceof LTitledTable ? Str.safeHtml(((LTitledTable) lt).getColumnName(c)) : "" %></th><% } %>
</tr>
<% for (int r = 0; r < lt.numRows(); r++) {
       String id = Str.safeHtml(Str.urlencode(lt.getS(r, pk))); %>
<tr><td>
<% if (!listOnly) { %>
  <a href="<%= vEdit %>?<%= id %>">Edit</a>
  <a href="<%= vEdit %>?CL:<%= id %>">Clone</a>
  <a href="<%= vList %>?DL:<%= id %>" onclick="return confirm('Delete this record?')">Delete</a>
<% } %>
<% if (rowLink != null) { %>  <a href="<%= Str.safeHtml(rowLink[2]) %>.do?<%= id %>"><%= Str.safeHtml(rowLink[1]) %></a><% } %>
</td>
<% for (int c = 0; c < lt.nCols(); c++) { %><td><%= Str.safeHtml(lt.getS(r, c)) %></td><% } %>
</tr>
<% } %>
</table>
<p>
<% if (pageNo > 1) { %><a href="<%= vList %>?PG:<%= pageNo - 1 %>">Previous</a><% } %>
Page <%= pageNo %>
<% if (oC.getS("PT_HAS_NEXT").equals("1")) { %><a href="<%= vList %>?PG:<%= pageNo + 1 %>">Next</a><% } %>
</p>
<%
    } else {
        LTable f = oC.getLt("PT_FIELDS");
%>
<form method="post" action="<%= vEdit %>?S">
<table>
<% for (int i = 0; i < f.numRows(); i++) {
       String key = f.getS(i, 0);
       String kind = f.getS(i, 2);
       String val = Str.safeHtml(oC.getS(key));
       String name = Str.safeHtml(key);
       String[] sel = find(SELECTS, key);
       String[] keys = find(KEY_LISTS, key);
       if (isKeyListSource(key)) {
           continue;
       }
       if (kind.equals("hidden")) { %>
  <input type="hidden" name="<%= name %>" value="<%= val %>">
<%     } else { %>
  <tr><td><%= Str.safeHtml(f.getS(i, 1)) %></td><td>
<%         if (kind.equals("pk")) { %><%= val.isEmpty() ? "(new)" : val %><input type="hidden" name="<%= name %>" value="<%= val %>">
<%         } else if (kind.equals("info")) { %><%= val %>
<%         } else if (kind.equals("password")) { %><input type="password" name="<%= name %>" value="">
<%         } else if (sel != null) { %><%= select(key, oC.getS(key), oC.getLt(sel[1]), Integer.parseInt(sel[2]), sel[3], sel.length > 4) %>
<%         } else if (keys != null) { %><%= keyList(oC, keys) %>
<%         } else if (oC.getS(key).length() > 60 || oC.getS(key).contains("\n")) { %><textarea name="<%= name %>" rows="6" cols="60"><%= val %></textarea>
<%         } else { %><input type="text" name="<%= name %>" value="<%= val %>" size="60">
<%         } %>
  </td></tr>
<%     }
   } %>
</table>
<input type="submit" value="Save">
<a href="<%= vList %>">Back to the list</a>
</form>
<% } %>
<%@ include file="inc_foot.jsp" %>
