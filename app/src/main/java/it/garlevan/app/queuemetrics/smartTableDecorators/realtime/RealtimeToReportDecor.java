package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A link from a realtime row to the report (qm_mostra_coda) of what the row shows: the report's
 * search fields (CODA_*) are set by the link, each either from a column of the row
 * ({@link #filterByColumn}) or a fixed value ({@link #filterByValue}); empty values are left out.
 * <p>
 * With the queue list ({@link #addQueueListInfo}) a CODA_input taken from a column, which holds a
 * queue (composition), becomes the id of that queue in the list, or else the default queue id.
 * The link can be kept off rows that can't give a report: {@link #enableCheckByQueue} (the row's
 * queue must be a queue of the list, or a part of the default queue) and
 * {@link #enableCheckByColumnValue} (a column must not hold a value).
 */
public class RealtimeToReportDecor implements TpfCellDecoratorInterface {

    public static final String REPORT_VERB = "qm_mostra_coda.do";

    /** DATI_code: 1 composizione_coda, 2 id_coda */
    static final int CODE_COMPOSITION = 1;
    static final int CODE_ID = 2;

    private final HtmlGeneratorEx hg;
    private LTable ltCode = null;
    private int queueCol = -1;
    private String defaultQueueId = "";
    private boolean checkByQueue = false;
    private int checkCol = -1;
    private String checkValue = "";
    /** key, column (or null), value */
    private final List<Object[]> filters = new ArrayList<>();

    public RealtimeToReportDecor(HtmlGeneratorEx hg) {
        this.hg = hg;
    }

    /**
     * The queues (DATI_code), the column of the row with the queue, and the queue id that the
     * page shows.
     */
    public RealtimeToReportDecor addQueueListInfo(LTable ltCode, int queueCol, String defaultQueueId) {
        this.ltCode = ltCode;
        this.queueCol = queueCol;
        this.defaultQueueId = Str.s(defaultQueueId);
        return this;
    }

    /**
     * No link for a row whose queue has no report (see the class).
     */
    public RealtimeToReportDecor enableCheckByQueue() {
        checkByQueue = true;
        return this;
    }

    /**
     * No link for a row whose column holds the value.
     */
    public RealtimeToReportDecor enableCheckByColumnValue(int col, String value) {
        checkCol = col;
        checkValue = Str.s(value);
        return this;
    }

    /**
     * The search field takes the value of a column of the row.
     */
    public RealtimeToReportDecor filterByColumn(String key, int col) {
        filters.add(new Object[]{key, col, null});
        return this;
    }

    /**
     * The search field takes a fixed value.
     */
    public RealtimeToReportDecor filterByValue(String key, String value) {
        filters.add(new Object[]{key, null, Str.s(value)});
        return this;
    }

    /**
     * The id of the queue whose composition is the one given; else the default queue id when the
     * default queue holds it; else "".
     */
    String queueId(String composition) {
        if (ltCode == null || composition.isEmpty()) {
            return "";
        }
        int r = ltCode.find(CODE_COMPOSITION, composition);
        if (r >= 0) {
            return ltCode.getS(r, CODE_ID);
        }
        int d = ltCode.find(CODE_ID, defaultQueueId);
        if (d >= 0 && U.split(ltCode.getS(d, CODE_COMPOSITION), "|").contains(composition)) {
            return defaultQueueId;
        }
        return "";
    }

    /**
     * The link of a row; "" when the row gets none.
     */
    public String buildUrl(LTable lt, int row) {
        if (checkCol >= 0 && lt.getS(row, checkCol).equals(checkValue)) {
            return "";
        }
        if (checkByQueue && queueId(lt.getS(row, queueCol)).isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(REPORT_VERB);
        String sep = "?";
        for (Object[] f : filters) {
            String key = (String) f[0];
            String v;
            if (f[1] != null) {
                v = lt.getS(row, (Integer) f[1]);
                if (key.equals("CODA_input") && ltCode != null) {
                    String id = queueId(v);
                    v = id.isEmpty() ? defaultQueueId : id;
                }
            } else {
                v = (String) f[2];
            }
            if (!v.isEmpty()) {
                sb.append(sep).append(Str.urlencode(key)).append('=').append(Str.urlencode(v));
                sep = "&";
            }
        }
        return sb.toString();
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        String url = buildUrl(lt, row);
        String link = url.isEmpty() ? "" : hg.drawActiveLabelLink(IconLib.imgIcon(IconLib.I_REPORT, "Report"), true, Str.safeHtml(url));
        return "  <td class='stData' style='width: " + width + "; text-align: center;'>" + link + "</td>\n";
    }
}
