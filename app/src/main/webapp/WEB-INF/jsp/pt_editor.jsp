<%--
  The page of the paged editors (it.garlevan.tpf.transaction.db.PagedTransactor): the list of the
  records (PT_MODE "list") or the form of one record (PT_MODE "edit"), from the context's PT_* keys.
  Links: <list verb>.do?PG:n / SO:key / DL:id, <edit verb>.do?id / CL:id; the search posts PT_QUERY
  to <list verb>.do?Q, the form posts the record's context keys to <edit verb>.do?S.
--%>
<%
    request.setAttribute("title", ((it.garlevan.tpf.common.containers.LContext) session.getAttribute("TPF_CONTESTO")).getS("PT_TABLE"));
%>
<%@ include file="inc_head.jsp" %>
<%
    LContext oC = ctx;
    String vList = Str.safeHtml(oC.getS("PT_VERB_LIST")) + ".do";
    String vEdit = Str.safeHtml(oC.getS("PT_VERB_EDIT")) + ".do";
    String msg = oC.getS("PT_MESSAGE");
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
<p><a href="<%= vEdit %>">New record</a></p>
<table border="1">
<tr><th></th>
<% for (int c = 0; c < lt.nCols(); c++) { %><th><%= lt instanceof LTitledTable ? Str.safeHtml(((LTitledTable) lt).getColumnName(c)) : "" %></th><% } %>
</tr>
<% for (int r = 0; r < lt.numRows(); r++) {
       String id = Str.safeHtml(Str.urlencode(lt.getS(r, pk))); %>
<tr><td>
  <a href="<%= vEdit %>?<%= id %>">Edit</a>
  <a href="<%= vEdit %>?CL:<%= id %>">Clone</a>
  <a href="<%= vList %>?DL:<%= id %>" onclick="return confirm('Delete this record?')">Delete</a>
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
       if (kind.equals("hidden")) { %>
  <input type="hidden" name="<%= name %>" value="<%= val %>">
<%     } else { %>
  <tr><td><%= Str.safeHtml(f.getS(i, 1)) %></td><td>
<%         if (kind.equals("pk")) { %><%= val.isEmpty() ? "(new)" : val %><input type="hidden" name="<%= name %>" value="<%= val %>">
<%         } else if (kind.equals("info")) { %><%= val %>
<%         } else if (kind.equals("password")) { %><input type="password" name="<%= name %>" value="">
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
