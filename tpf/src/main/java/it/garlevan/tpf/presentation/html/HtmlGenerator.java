package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.List;

/**
 * Form controls as HTML strings. A control named like a context key shows that key's value, so
 * the form posts it back under the same name. Buttons run the page's
 * {@code startTransaction(verb, status)} script.
 */
public class HtmlGenerator {

    private final LContext oC;
    private final LDecoder oDec;

    public HtmlGenerator(LContext oC, LDecoder oDec) {
        this.oC = oC;
        this.oDec = oDec;
    }

    /**
     * A text box holding the context value of the field.
     */
    public String textBox(String fieldName, boolean enabled, String style, int maxChar) {
        return "<INPUT TYPE='text' NAME=\"" + fieldName + "\" ID=\"" + fieldName + "\""
                + " VALUE=\"" + XssFilter.encodeToHtml(oC.getS(fieldName)) + "\""
                + " MAXLENGTH='" + maxChar + "'"
                + styleClause(style) + (enabled ? "" : " disabled=''") + ">";
    }

    /**
     * A drop-down list from a lookup list of the decoder (see {@link LDecoder#load}).
     */
    public String combo(String fieldName, boolean enabled, String style, String filler, String def) {
        return drawCombo(fieldName, enabled, style, oDec.keysAsArrayList(filler), oDec.valuesAsArrayList(filler), def);
    }

    /**
     * A drop-down list with one option per table row: column idx1 is posted, column idx2 shown.
     * The option equal to the field's context value is selected; when that is blank, the one
     * equal to def.
     */
    public String combo(String fieldName, boolean enabled, String style, LTable tab, int idx1, int idx2, String def) {
        List<String> keys = tab.getColumnS(idx1);
        List<String> values = tab.getColumnS(idx2);
        return drawCombo(fieldName, enabled, style, keys, values, def);
    }

    /**
     * A button whose caption is fieldName; it starts the verb "message" with the given status.
     */
    public String button(String fieldName, boolean enabled, String style, String message, String status) {
        return "<INPUT TYPE='button' VALUE=\"" + XssFilter.encodeToHtml(fieldName) + "\""
                + " onClick=\"startTransaction('" + message + "', '" + status + "');\""
                + styleClause(style) + (enabled ? "" : " disabled=''") + ">";
    }

    /**
     * A hidden field holding the context value of the field.
     */
    public String hidden(String name) {
        return "<INPUT TYPE='hidden' NAME=\"" + name + "\" ID=\"" + name + "\" VALUE=\""
                + XssFilter.encodeToHtml(oC.getS(name)) + "\">";
    }

    public String img(String src, String alt, String clazz, String style) {
        return "<IMG SRC=\"" + src + "\" ALT=\"" + XssFilter.encodeToHtml(alt) + "\" TITLE=\""
                + XssFilter.encodeToHtml(alt) + "\" BORDER='0'"
                + (clazz.isEmpty() ? "" : " CLASS='" + clazz + "'") + styleClause(style) + ">";
    }

    private String drawCombo(String fieldName, boolean enabled, String style, List<String> keys, List<String> values, String def) {
        String value = oC.getS(fieldName);
        if (value.trim().isEmpty()) {
            value = def;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<SELECT NAME=\"").append(fieldName).append("\" ID=\"").append(fieldName).append("\"")
                .append(styleClause(style)).append(enabled ? "" : " disabled=''").append(">\n");
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            sb.append("  <OPTION VALUE=\"").append(XssFilter.encodeToHtml(key)).append("\"")
                    .append(key.equalsIgnoreCase(value) ? " SELECTED" : "").append(">")
                    .append(XssFilter.encodeToHtml(values.get(i))).append("</OPTION>\n");
        }
        sb.append("</SELECT>\n");
        if (!enabled) {
            // a disabled control is not posted
            sb.append("<INPUT TYPE='hidden' NAME=\"").append(fieldName).append("\" VALUE=\"")
                    .append(XssFilter.encodeToHtml(value)).append("\">\n");
        }
        return sb.toString();
    }

    private static String styleClause(String style) {
        return style == null || style.isEmpty() ? "" : " STYLE=\"" + style + "\"";
    }
}
