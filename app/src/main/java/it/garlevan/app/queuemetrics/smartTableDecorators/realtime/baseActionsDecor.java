package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the realtime decorators that show, in a cell, the actions a user may take on the row
 * (monitor an agent, pause him, remove him from a queue...). Each action is a link to a
 * JavaScript function of the realtime page that gets the row's values.
 * <p>
 * The actions are kept in two groups: actions.get(0) for monitoring (VNC, instant messages),
 * actions.get(1) for PBX commands. A subclass calls init(user, table) and then adds the actions
 * the user may take; a cell shows the first group, then the second.
 */
public class baseActionsDecor extends InternationalizedDecor {

    /** The user looking at the page; null until init. */
    protected LUser oU = null;

    /** The known agents (DATI_agenti), for actions that need more of an agent than the row holds. */
    protected LTable ltAgenti = null;

    /** The two groups of actions; null until init. */
    protected List<List<ActionInfo>> actions = null;

    /**
     * An action: the JavaScript function the link calls, its icon (a garlevan-icon name), and the
     * decoder keys of its label and tooltip.
     */
    public static class ActionInfo {
        protected final String jsFunction;
        protected final String iconName;
        protected final String labelKey;
        protected final String tooltipKey;

        public ActionInfo(String aJsFunction, String aIconName, String aLabelKey, String aTooltipKey) {
            jsFunction = aJsFunction;
            iconName = aIconName;
            labelKey = aLabelKey;
            tooltipKey = aTooltipKey;
        }

        /**
         * The link's target: href="javascript:fn('value')" with the cell's value, URL-encoded so
         * that it can sit in the single-quoted JavaScript string. E.g. "agent/101" gives
         * href="javascript:fn('agent%2F101')".
         */
        public String renderAnchorTarget(LTable lt, int iRow, int iCol) {
            String s = purgeSlash(lt.getS(iRow, iCol));
            return Str.str("href=\"javascript:", jsFunction, "('", Str.urlencode(s), "')\"");
        }

        /**
         * The whole link, an icon with the tooltip; texts through the decoder (the keys
         * themselves when there is none).
         */
        public String render(LTable lt, int iRow, int iCol, LDecoder dec) {
            String label = dec == null ? labelKey : dec.k(labelKey);
            String tooltip = dec == null ? tooltipKey : dec.k(tooltipKey);
            return Str.str("<a ", renderAnchorTarget(lt, iRow, iCol),
                    " garlevan-icon='", Str.safeHtml(iconName), "'",
                    " title='", Str.safeHtml(tooltip), "'",
                    " aria-label='", Str.safeHtml(label), "'></a>");
        }

        /**
         * A value of the row with its backslashes dropped: the page's functions get agent codes
         * and channels such as "agent/101" or "SIP/201", never a backslash escape. null gives "".
         */
        protected static String purgeSlash(String s) {
            return Str.s(s).replace("\\", "");
        }
    }

    /**
     * Sets the user and the agents' table, and empties both groups of actions.
     */
    public void init(LUser ou, LTable lt) {
        oU = ou;
        ltAgenti = lt;
        actions = new ArrayList<>();
        actions.add(new ArrayList<ActionInfo>());
        actions.add(new ArrayList<ActionInfo>());
    }

    /**
     * The links of the actions, for a row whose cell is not empty; an empty cell otherwise, or
     * when there is no action (or no init).
     */
    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        StringBuilder sb = new StringBuilder();
        if (actions != null && !Str.s(lt.getS(row, col)).trim().isEmpty()) {
            for (List<ActionInfo> group : actions) {
                if (group == null || group.isEmpty()) {
                    continue;
                }
                sb.append("<span class='L-row L-gap-8'>");
                for (ActionInfo a : group) {
                    sb.append(a.render(lt, row, col, oLDec)).append(' ');
                }
                sb.append("</span>");
            }
        }
        if (sb.length() == 0) {
            sb.append("&nbsp;");
        }
        return "  <td class='stData' style='width: " + width + ";'><div class='L-row L-gap-8'>" + sb + "</div></td>\n";
    }
}
