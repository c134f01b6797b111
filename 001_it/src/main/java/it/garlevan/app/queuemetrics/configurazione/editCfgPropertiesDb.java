package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics._tpf_staging.Htmx;
import it.garlevan.app.queuemetrics._tpf_staging.HtmxVerb;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.app.queuemetrics.html.SvgIcons;
import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration properties - use the database table for keeping all the settings.
 * See <PropsCache>
 */
public class editCfgPropertiesDb extends HtmxVerb {

    public static final Logger logger = LoggerFactory.getLogger(editCfgPropertiesDb.class);

    @Override
    public Logger currLogger() {
        return logger;
    }

    /**
     * Runs one command from the request; anything unrecognised is treated as DEFAULT. Search and
     * sort are copied back after every command.
     */
    public String process() throws TechException, UserException {
        String nextPage = "DEFAULT";

        String cmd      = reqParam();
        String aSearch  = oC.getS("ED_search");
        String aItem    = oC.getS("ED_item");
        String aValue   = oC.getS("ED_text");
        String aSort    = oC.getS("ED_sort");
        String aNote    = oC.getS("ED_comment");

        switch (cmd) {
            case "SAVE":
                saveValue(aValue, aNote);
                nextPage = "EDITORSAVED";
                break;
            case "CHANGE":
                loadEditorForProp(aItem);
                nextPage = "EDITOR";
                break;
            case "DETAIL":
                loadDetailForProp(aItem);
                nextPage = "DETAIL";
                break;
            case "LIST":
                loadList(aSearch, aSort);
                nextPage = "LIST";
                break;
            case "EXPORT":
                String allAsTextFile = propsAsTextFile();
                FA.downloadText(oC, allAsTextFile, "configuration_properties.txt");
                nextPage = "DEFAULT";
                break;
            case "DEFAULT":
            default:
                // Drops all ED_ fields from the context, so the search and sort copied back below
                // are empty on a fresh page.
                oC.eliminaPrefisso("ED_");
                loadPage();
                sysLog().logCfgPropsViewed(conn);
                nextPage = "DEFAULT";
                break;
        }
        Htmx.copyS(request, oC, "ED_search", "ED_sort");
        return nextPage;
    }

    /**
     * Initial page load: get the full list
     * @throws TechException
     */
    public void loadPage() throws TechException {
        loadList("", "");
    }

    /**
     * Save updated property value. Format: one property per line in the form property=value
     * @param aValues - param
     * @param aNote - comment
     * @throws TechException
     */
    private void saveValue(String aValues, String aNote) throws TechException {
        // Split in pairs, and at the end invoke the setter
        List<TupS> lAll = Str.split(aValues, "\n")
                .stream()
                .filter(x->x.contains("="))
                .map(x-> Str.splitInTwo(x.trim(), "="))
                .collect(Collectors.toList());

        // Lines without '=' were dropped; each remaining pair is committed and logged on its own,
        // in input order.
        for (TupS t : lAll) {
            PropsCache.commitProperty(conn, t.first, t.last, aNote, oU);
            sysLog().logCfgPropsSet(conn, t.first, t.last);
        }
        // The reset comes after all commits, so later reads do not get the cached values from
        // before the save.
        PropsCache.getInstance().reset();
    }

    /**
     * Detail: get all the values for this property
     * @param aItem - item
     * @throws TechException
     */
    private void loadDetailForProp(String aItem) throws TechException {
        // Row 0 is shown as the current value; rows from 1 on become the history list.
        LTitledTable ltt = PropsCache.detailsForProperty(conn, aItem);
        boolean isHidden = PropsCache.isHiddenProperty(aItem);
        String pNote = ltt.getS(0, "prop_comment");
        String pValue = ltt.getS(0, "prop_value");
        // Hidden values are masked here and in each history row, so no full value reaches the
        // page.
        if (isHidden) pValue = FA.partiallyHideWithStars(pValue);
        String pUser = ltt.getS(0, "login");
        String pDate = ltt.getS(0, "sys_dt_creazione");

        LTable items = new LTable();
        for (int i=1; i<ltt.numRows(); i++) {
            int r = items.numRows();
            String iv = ltt.getS(i, "prop_value");
            if (isHidden) iv = FA.partiallyHideWithStars(iv);
            items.putS(r,0, iv);
            items.putS(r,1, ltt.getS(i, "prop_comment"));
            items.putS(r,2, userAndDate(ltt.getS(i, "login"), ltt.getS(i, "sys_dt_creazione")));
        }

        Htmx.put(request, "item", aItem);
        Htmx.put(request, "item_value", pValue);
        Htmx.put(request, "item_comment", pNote);
        Htmx.put(request, "user_info", userAndDate(pUser, pDate));
        Htmx.put(request, "item_ltt_history",items);
    }

    private String userAndDate(String pUser, String pDate) {
        // Stored dates are parsed as yyyy-MM-dd HH:mm:ss and shown in the user's complete date
        // format.
        String date = U.gtData(oDec.k("dateformat_complete"), U.stringToDate(pDate, "yyyy-MM-dd HH:mm:ss"));
        return date + ", "+ pUser;
    }

    /**
     * Editor: prefill with "name=value", leaving the value blank for hidden properties
     * @param aItem - item
     * @throws TechException
     */
    private void loadEditorForProp(String aItem) throws TechException {
        String text = "";
        if (!aItem.isEmpty()) {
            String pValue = PropsCache.detailsForProperty(conn, aItem).getS(0, "prop_value");
            // A hidden property is prefilled as "name=" with no value, so its stored value is
            // never sent to the editor.
            if (PropsCache.isHiddenProperty(aItem)) pValue = "";
            text = Str.str(aItem, "=", pValue, "\n");
        }
        Htmx.put(request, "text", text);
    }

    /**
     * Get the full existing config as the content of a text file.
     * @return the text file content
     * @throws TechException
     */
    private String propsAsTextFile() throws TechException {
        // true selects the same ordering that loadList uses when the sort is not DATE.
        LTitledTable ltt = PropsCache.loadAllActiveProperties(conn, "", true);
        StringBuilder sb = new StringBuilder();

        sb.append("# Created by ").append("QueueMetrics").append(" ").append("24.11.12").append("\n")
            .append("# ").append(new java.util.Date().toString()).append("\n\n");
        for (int i=0; i<ltt.numRows(); i++) {
            String pName = ltt.getS(i,"prop_name");
            String pValue = ltt.getS(i,"prop_value");
            String pNote = ltt.getS(i,"prop_comment");
            // Hidden values are masked in the exported file too.
            if (PropsCache.isHiddenProperty(pName)) pValue = FA.partiallyHideWithStars(pValue);
            // A non-empty note is written as a # comment line, after a blank line, above its
            // property.
            if(!Str.isEmpty(pNote)) sb.append("\n").append("# ").append(pNote).append("\n");
            sb.append(pName).append("=").append(pValue).append("\n");
        }
        sb.append("\n");

        return sb.toString();
    }

    /**
     * Load all currently valid properties + note + button tray
     * @param aSearch - search string
     * @param aSort - sort by name or by changeddate
     * @throws TechException
     */
    private void loadList(String aSearch, String aSort) throws TechException {
        String aSearchLC = Str.lc(aSearch);
        LTable items = new LTable();
        // Only "DATE", in any case, selects the date ordering; any other value, including empty,
        // uses the other one.
        LTitledTable ltt = PropsCache.loadAllActiveProperties(conn, aSearch, !aSort.equalsIgnoreCase("DATE"));
        for (int i=0; i<ltt.numRows(); i++) {
            String iName = ltt.getS(i,"prop_name");
            String iValue = ltt.getS(i,"prop_value");
            boolean isHidden = PropsCache.isHiddenProperty(iName);
            // Masking happens before highlighting, so the search is marked within the masked text.
            if (isHidden) iValue = FA.partiallyHideWithStars(iValue);
            iName = asMarkedHtml(iName, aSearchLC);
            iValue = asMarkedHtml(iValue, aSearchLC);
            String iNote = asMarkedHtml(ltt.getS(i,"prop_comment"), aSearchLC);
            // Buttons take the raw name, not the highlighted HTML, and URL-encode it into the
            // links.
            String iButtons = buttons(ltt.getS(i,"prop_name"));
            int nR = items.numRows();
            items.putS(nR, 0, iName);
            items.putS(nR, 1, iValue);
            items.putS(nR, 2, iNote);
            items.putS(nR, 3, iButtons);
            items.putS(nR, 4, isHidden ? "HIDDEN" : "");
        }
        Htmx.put(request, "current_properties", items);
    }

    /**
     * Create a line of buttons for the specified property
     * @param prop - name
     * @return html
     */
    private String buttons(String prop) {
        return Str.str("<a href=\"#\" style=\"margin-right: 16px;\" hx-trigger=\"click\"\n" +
                "    hx-get=\"./qm_props_editor.do?TPF_XPAR1=DETAIL&amp;ED_item=", Esc.urlencode(prop), "\"\n" +
                "    hx-target=\"#page-modal-content\"\n" +
                "    hx-swap=\"innerHTML\"\n" +
                "    _=\"on htmx:afterOnLoad openPageModal()\"\n" +
                "    class=\"\">", SvgIcons.history(), "</a>",
                "<a href=\"#\" hx-get=\"./qm_props_editor.do?TPF_XPAR1=CHANGE&amp;ED_item=", Esc.urlencode(prop), "\"\n" +
                "       hx-target=\"#page-modal-content\"\n" +
                "       _=\"on htmx:afterOnLoad openPageModal()\"\n" +
                "       >", SvgIcons.pencil(), "</a>"
            );
    }

    /**
     * If a search string is applied, highlight the matches in MARK,. Otherwise, return the plain text
     * @param txt - text
     * @param aSearchLC - search string, or empty
     * @return html
     */
    protected static String asMarkedHtml(String txt, String aSearchLC) {
        // Each part is escaped on its own, so the inserted mark tags stay intact. Only the first case-insensitive
        // match is marked, and it keeps its original case: "FooBar" searched as "bar" gives
        // "Foo<mark>Bar</mark>".
        if (aSearchLC.isEmpty()) return Str.safeHtml(txt);

        // Case-insensitive match: select the subsegment out
        int pos = Str.lc(txt).indexOf(aSearchLC);
        if (pos>-1) {
            return Str.str(
                    Str.safeHtml(Str.sub(txt, 0, pos)), "<mark>",
                    Str.safeHtml(Str.sub(txt, pos, pos+aSearchLC.length())), "</mark>",
                    Str.safeHtml(Str.sub(txt, pos+aSearchLC.length(), 999999)));
        }
        else return Str.safeHtml(txt);
    }

    /**
     * Get SysLog object for text
     * @return SysLog object
     */
    private SysLog sysLog() {
        // If building the log object fails, a plain one is used, so the command still completes.
        try {
            return SysLog.build(oU, null, null);
        } catch (Exception e) {
            return new SysLog();
        }
    }

}
