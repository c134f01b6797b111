/*
 * Renders an agent cell as an HTML <td>. The cell holds a TaggedText: its value becomes the
 * caption, escaped by escapeHtml, and, once withLink() has been called, its AGENTCODE tag, escaped
 * by escapeJs, becomes the argument of an openPopUpDatiAg call in an anchor wrapped around the
 * caption.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import ch.garlevan.app.queuemetrics.datablocks.arch.tbl.TaggedText;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class AgentsDecor extends BaseDecor {
    
    /**
     * Off by default; only withLink() sets it, and that method returns this so it can be chained
     * after the constructor.
     */
    boolean boLink = false;

    public AgentsDecor() {
        super();
    }
    
    public AgentsDecor( boolean bRight ) {
        super(bRight);
    }
    
    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        TaggedText t = (TaggedText) tabella.getObject(riga, colonna);
        String caption = t.getValue();
        String agentCode = t.getTag(TaggedText.Tag.AGENTCODE);
        
        caption = escapeHtml(caption);
        if ( boLink ) {
            caption = "<a href=\"javascript:openPopUpDatiAg('" + escapeJs(agentCode) + "')\">" + caption + "</a>";
        }
        String stRet = "  <td class='stData' style='width: " + width + ";'> " +
                caption + " </td>\n";
        return stRet;
    }
    
    public AgentsDecor withLink() {
        boLink = true;
        return this;
    }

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

    private static String escapeJs(String s) {
        String src = String.valueOf(s);
        StringBuilder sb = new StringBuilder(src.length());
        for (char c : src.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.' || c == '@') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
