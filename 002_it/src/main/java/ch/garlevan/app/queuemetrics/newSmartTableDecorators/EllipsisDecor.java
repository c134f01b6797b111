/*
 * Wraps a cell's text in a <td> holding a div with class "ellipsis", putting the same escaped text
 * both inside the div and in its title attribute.
 */
package ch.garlevan.app.queuemetrics.newSmartTableDecorators;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

public class EllipsisDecor extends BaseDecor {
    
    String cssClassName;
    
    public EllipsisDecor( String className ) {
        cssClassName = className;
    }
    
    public EllipsisDecor() {
    }
    
    @Override
    public String decorate(LTable tabella, int riga, int colonna, String width) throws TechException {
        // The escaping covers the double quote too, which matters because the text also sits
        // inside title="..."; a value like a"b becomes a&quot;b.
        String t = escapeHtml(tabella.getS(riga,colonna));
        String td = new String(
                //note: the ellipsis and div tag is for wrapping div.ellipsis
                "<td class='stData' style='width: "+width+";'><div title=\""+t+"\" class=\"ellipsis\">"+t+"</div> </td>\n"
                );
        return td;
    }

    /**
     * Replaces & < > " and ' with entities and copies every other char; null in gives null out.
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
