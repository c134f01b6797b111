/*
 * Renders a text cell as an HTML-escaped <td> aligned by left(), which gives "left" while the base
 * flag is true and "right" when it is false.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class StringDecor extends BaseDecor {
    
    public StringDecor() {
        super();
    }

    public StringDecor( boolean bRight ) {
        super(bRight);
    }

    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        // Escaping runs before wrapping, so only the cell text changes and not the markup around
        // it; "R&D" becomes R&amp;D.
        String t = escapeHtml(tabella.getS(riga,colonna));
        t = Str.str("  <td class='stData' style='width: ", width, ";' align=", left(),"> ", t, " </td>\n");
        return t;
    }

    /**
     * Maps & < > " ' to entities and copies all other chars; null in gives null out.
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
