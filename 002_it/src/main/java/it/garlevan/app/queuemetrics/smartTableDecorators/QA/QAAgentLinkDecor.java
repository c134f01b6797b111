/*
 * Renders a QA report cell holding an agent's name as a link to that agent's QA detail page,
 * preceded by the agent's group icon when one is known. The constructor scans a table once and
 * maps the code in column 0 of each row to the icon name in column 9. decorate later looks up the
 * code found in the decorated cell, so both tables must use the same agent codes.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;

/**
 * Adds a link to agent details and renders the agent name. Needs to know the code of the agent icon to show.
 * As such, it requires the full row.
 */
public class QAAgentLinkDecor extends InternationalizedDecor {
    /**
     * Mapping agent to icon. Will be computed by constructor.
     */
    private HashMap agentToGroupIcon = null;

    public QAAgentLinkDecor(LTable lt) {
        agentToGroupIcon = new HashMap();
        for (int i = 0 ; i < lt.numRows() ; i++) {
            String sAgentCode = lt.getS(i, 0);
            String sGrpIcon = lt.getS(i,9);
            // A repeated agent code keeps the icon of its last row, since put replaces the earlier
            // entry.
            agentToGroupIcon.put(sAgentCode, sGrpIcon);
        }
    }

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {
        String sAgentCode = oLT.getS(nR, nCol);
        // The cell right after the code supplies the visible link text.
        String sTemp = oLT.getS(nR, nCol + 1);
        String sGrpIcon = (String)agentToGroupIcon.get(sAgentCode);
        // Agents missing from the map, or with an empty icon name, get no image at all.
        if (sGrpIcon==null || sGrpIcon.length()==0) {
            sGrpIcon="";
        } else {
            sGrpIcon="<IMG SRC=\"../img/agent_groups/" + htmlText(sGrpIcon) + "\" ALT=\"\" TITLE=\"\" BORDER='0' > ";
        }
        // The agent code is URL-encoded for the query string and then HTML-escaped for the
        // single-quoted href attribute.
        sTemp = sGrpIcon + "<a href='qm_qa_report_detail.do?QAR_agenteFiltro=" + htmlText(Str.urlencode(sAgentCode)) + "&cachebrk=" + U.getRandomString(9) + "'>" + htmlText(sTemp) + "</a>";

        return "  <td class='stData' style='width: " + sPerc + ";'>" + sTemp + "</td>\n";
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
}
