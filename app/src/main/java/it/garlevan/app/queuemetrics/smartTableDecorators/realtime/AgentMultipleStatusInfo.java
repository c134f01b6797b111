package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/**
 * The status of the agent of a row in one cell, read from columns of the same row: logged off
 * (no logon time), on pause (with the pause code, decoded, and how long), on a call (how long)
 * or free; then, when the agent has missed calls, how many, under the label given.
 * The texts are those of the live-status headings (rt_live_logoff, rt_live_pause,
 * rt_live_talking, rt_live_free).
 */
public class AgentMultipleStatusInfo extends InternationalizedDecor {

    private final String lostCallsKey;
    private final int colLost;
    private final int colLogon;
    private final int colPauseCode;
    private final int colPauseTst;
    private final int colOnCallTst;
    private final LTable ltPauseCodes;

    /**
     * @param lostCallsKey the label key of the missed calls
     * @param colLost      the number of missed calls
     * @param colLogon     the logon of the session in progress (0: logged off)
     * @param colPauseCode the code of the pause in progress
     * @param colPauseTst  the start of the pause in progress (0: none)
     * @param colOnCallTst the start of the call in progress (0: none)
     * @param ltPauseCodes the pause codes (0 code, 1 description)
     */
    public AgentMultipleStatusInfo(String lostCallsKey, int colLost, int colLogon, int colPauseCode,
                                   int colPauseTst, int colOnCallTst, LTable ltPauseCodes) {
        this.lostCallsKey = lostCallsKey;
        this.colLost = colLost;
        this.colLogon = colLogon;
        this.colPauseCode = colPauseCode;
        this.colPauseTst = colPauseTst;
        this.colOnCallTst = colOnCallTst;
        this.ltPauseCodes = ltPauseCodes == null ? new LTable() : ltPauseCodes;
    }

    @Override
    public String decorate(LTable lt, int row, int col, String width) throws TechException {
        long now = new Date().getTime() / 1000;
        String status;
        String css;
        if (lt.getI(row, colLogon) <= 0) {
            status = k("rt_live_logoff");
            css = "L-tertiary-text";
        } else if (lt.getI(row, colPauseTst) > 0) {
            String code = lt.getS(row, colPauseCode);
            status = k("rt_live_pause") + (code.isEmpty() ? "" : " " + Str.safeHtml(pauseName(code)))
                    + " " + dtl.getHMSduration((int) Math.max(now - lt.getI(row, colPauseTst), 0));
            css = "L-error";
        } else if (lt.getI(row, colOnCallTst) > 0) {
            status = k("rt_live_talking") + " " + dtl.getHMSduration((int) Math.max(now - lt.getI(row, colOnCallTst), 0));
            css = "L-warning";
        } else {
            status = k("rt_live_free");
            css = "L-success";
        }
        String out = "<span class='" + css + "'>" + status + "</span>";
        int lost = lt.getI(row, colLost);
        if (lost > 0) {
            out += "<br><span class='L-error'>" + lost + " " + k(lostCallsKey) + "</span>";
        }
        return "  <td class='stData' style='width: " + width + ";'>" + out + "</td>\n";
    }

    private String k(String key) {
        return Str.safeHtml(oLDec == null ? key : oLDec.k(key));
    }

    /**
     * The description of a pause code; "#code" when unknown.
     */
    private String pauseName(String code) {
        for (int i = 0; i < ltPauseCodes.numRows(); i++) {
            if (ltPauseCodes.getS(i, 0).equalsIgnoreCase(code)) {
                return ltPauseCodes.getS(i, 1);
            }
        }
        return "#" + code;
    }
}
