package it.garlevan.tpf.presentation.html;

/**
 * Makes text safe to write into HTML, as element text or as a quoted attribute value.
 */
public class XssFilter {

    private XssFilter() {
    }

    /**
     * Replaces {@code & < > " '} with their entities; null gives "".
     */
    public static String encodeToHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
