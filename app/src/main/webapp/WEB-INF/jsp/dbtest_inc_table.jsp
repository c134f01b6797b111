<%-- Shared by the dbtest_*.jsp views (included after inc_head.jsp): a table of the context as HTML,
     escaped; the header is the given names, else the column names of a titled table. --%>
<%!
    static String dbtestTable(String id, LTable t, String... heads) {
        StringBuilder sb = new StringBuilder("<table id=\"" + id + "\" border=\"1\">\n");
        if (heads.length == 0 && t instanceof LTitledTable) {
            heads = new String[t.nCols()];
            for (int c = 0; c < heads.length; c++) {
                heads[c] = ((LTitledTable) t).getColumnName(c);
            }
        }
        sb.append("<tr>");
        for (String h : heads) {
            sb.append("<th>").append(Str.safeHtml(h)).append("</th>");
        }
        sb.append("</tr>\n");
        int nCols = Math.max(t.nCols(), heads.length);
        for (int r = 0; r < t.numRows(); r++) {
            sb.append("<tr>");
            for (int c = 0; c < nCols; c++) {
                sb.append("<td>").append(Str.safeHtml(t.getS(r, c))).append("</td>");
            }
            sb.append("</tr>\n");
        }
        return sb.append("</table>\n").toString();
    }
%>
