/*
 * Renders a cell holding a DNIS code as a right-aligned HTML td. It shows the name that FA.decLt
 * returns for the code from the definitions table, escaped for HTML.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class DNISDecor extends InternationalizedDecor {

    /**
     * The empty default is replaced in the constructor, so decorate uses the table that was passed
     * in.
     */
    private LTable ltDNISDefinitions = new LTable();

    public DNISDecor(final LTable pDNISDefs) {
        ltDNISDefinitions = pDNISDefs;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {
        String ris = "";

        final String dnisCode = lt.getS(r, c);

        ris += "  <td class='stData' style='width: " + width + ";' align=right>";
        String dnisName = FA.decLt(ltDNISDefinitions, dnisCode);
        // The trailing &nbsp; keeps a non-breaking gap between the name and the cell's right edge.
        ris += " " + escapeHtml(dnisName) + " &nbsp; ";
        ris += "</td>\n";

        return ris;
    }

    /**
     * Replaces the five characters < > & " ' with entities and copies all others. For example,
     * "A&B" becomes "A&amp;B", and null comes back as null.
     */
    private static String escapeHtml(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (final char ch : s.toCharArray()) {
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

}
