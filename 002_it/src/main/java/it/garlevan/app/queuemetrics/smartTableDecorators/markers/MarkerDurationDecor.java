/*
 * Renders a right-aligned cell showing the row's duration as HH:MM:SS, with a title tooltip that
 * joins the row's title, its user decoded against ltUsers and its date reformatted for display.
 * The column indexes passed to the constructor must point at those values in every row decorated,
 * because each one is read on every call.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

/**
 * Presents a tooltip-enhanced duration value with HH:MM:SS format
 * including a cute popup explaining the meaning of the duration.
 */
public class MarkerDurationDecor extends InternationalizedDecor {

    private int userAddColumn = 0;
    private int dateAddColumn = 0;
    private int titleColumn = 0;
    private LTable ltUsers = null;
    private LDecoder oDec = null;

    public MarkerDurationDecor(LDecoder oDec, int userAddColumn, int dateAddColumn, int titleColumn, LTable userLTable) {
        this.userAddColumn = userAddColumn;
        this.dateAddColumn = dateAddColumn;
        this.titleColumn = titleColumn;
        this.ltUsers = userLTable;
        this.oDec = oDec;
    }

    @Override
    public String decorate(LTable ltTable, int iRow, int iColumn, String stWidth) throws TechException {
        int iDuration = ltTable.getI(iRow, iColumn);
        String stFormatDuration = dtl.getHMSduration(iDuration);
        String stTitle = ltTable.getS(iRow, titleColumn);
        String stDecodedUser = FA.decodificaDaLTable(ltTable.getS(iRow, userAddColumn), ltUsers, 0, 2, false);
        // The stored date text must follow the pattern yyyy-MM-dd HH:mm:ss to be parsed; it is
        // then written out with oDec.k("dateformat_completeshort") as the format.
        Date oDate = U.stringToDate(ltTable.getS(iRow, dateAddColumn), "yyyy-MM-dd HH:mm:ss");
        String stFormatDate = U.gtData(oDec.k("dateformat_completeshort"), oDate);
        // The three parts are joined with " - ". The escaping below replaces & first, so the
        // entities added by the later replacements are not escaped again; a title of a"b ends up
        // as a&quot;b.
        String stTooltip = stTitle + " - " + stDecodedUser + " - " + stFormatDate;
        // escape for use inside a double-quoted HTML attribute
        stTooltip = stTooltip.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        return "  <td class='stData'  style='width: " + stWidth + ";  text-align: right;'  title=\"" + stTooltip + "\">" + stFormatDuration + " </td>\n";
    }

}
