/*
 * Renders a cell as a centred <td> whose content is the constructor's template with its #DIR#
 * marker filled through U.subst.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class QueueDirDecor extends BaseDecor {

    /**
     * Markup template expected to contain #DIR#, filled once per cell.
     */
    String stImageBase = "";

    public QueueDirDecor( String base ) {
        stImageBase = base;
    }
    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        String s = tabella.getS(riga, colonna);
        String stSrc = "&nbsp;";
        // Only values of two or more chars are used; an empty or one-char value such as "I" fills
        // the marker with "undefined".
        if ( s.length() > 1) {
            stSrc = U.subst(stImageBase, "#DIR#", escapeHtml(s));
        } else {
            stSrc = U.subst(stImageBase, "#DIR#", "undefined");
        }
        String stRet = "  <td class='stData' style='width: " + width + "; text-align: center;'> " +
                stSrc + " </td>\n";

        return stRet;
    }

    /**
     * Replaces & < > " and ' with entities before the value enters the template; null in gives
     * null out.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
