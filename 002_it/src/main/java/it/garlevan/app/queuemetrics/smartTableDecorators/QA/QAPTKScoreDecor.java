/*
 * Renders a score cell for a QA agent report, escaping the score and adding a tooltip taken from a
 * fixed title column of the same row. Calling withLink after construction turns the score into a
 * javascript: link that passes the row's agent value to openCallDetailFiltered; without it the
 * score is plain text.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Returns the TD for a QA agent report - renders the weighed score and adds a TITLE=""
 * tooltip. Requires the position of the title column.
 */
public class QAPTKScoreDecor extends InternationalizedDecor {
    // The title column
    private int titleColumn = 0;
    /**
     * Read only when boLink has been set by withLink.
     */
    private int agentColumn = 0;

    private boolean boLink = false;

    public QAPTKScoreDecor(int titleColumn) {
        this.titleColumn = titleColumn;
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public QAPTKScoreDecor withLink(int agentColumn) {
        this.boLink = true;
        this.agentColumn = agentColumn;
        return this;
    }

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {

            String sTemp = oLT.getS(nR, nCol);
            String sTitle = oLT.getS(nR,this.titleColumn);
            if (this.boLink) {
                // Build a link that opens the call detail
                String sAgent = oLT.getS(nR, this.agentColumn);
                // jsText output needs no HTML escaping here: it holds only letters, digits and
                // backslashes, none of which ends the double-quoted attribute or the single-quoted
                // script string.
                sTemp = "<a href=\"javascript:openCallDetailFiltered('" + jsText(sAgent) + "')\">" + htmlText(sTemp) + "</a>";
            } else {
                sTemp = htmlText(sTemp);
            }
            return " <td class='stData' style='width: " + sPerc + ";' title=\"" + htmlText(sTitle) + "\">" + sTemp + "</td>\n";
        }

    private static String htmlText(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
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

    private static String jsText(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}
