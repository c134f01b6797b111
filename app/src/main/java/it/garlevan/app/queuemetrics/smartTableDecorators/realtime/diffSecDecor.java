package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.EspressioneAlgebrica;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Date;

/**
 * The seconds between two timestamps of a row (epoch seconds), as m:ss: from the one in the
 * reference column to the one in the cell, e.g. from entering the queue (RT_entered) to being
 * answered (RT_answered), or from the start of the call (RT_tstStart) to entering the queue.
 * <p>
 * A cell of 0 is a time still running: with the live clock ("T") it counts up to now, otherwise
 * it shows "-"; a reference of 0 or less shows "-". With the alarm on, a time that meets the red
 * expression gets the red background, else one that meets the yellow expression the yellow one.
 */
public class diffSecDecor implements TpfCellDecoratorInterface {

    String stClock = "";
    boolean boAlarm = false;
    int colRif = 0;
    EspressioneAlgebrica esprGiallo = new EspressioneAlgebrica();
    EspressioneAlgebrica esprRosso = new EspressioneAlgebrica();

    /**
     * @param stTipo             "T" when the page runs the live clock
     * @param espressioneGiallo  the yellow threshold (see EspressioneAlgebrica)
     * @param espressioneRosso   the red threshold
     * @param alarm              whether the thresholds are applied
     * @param colRiferimento     the column of the starting timestamp
     */
    public diffSecDecor(String stTipo, String espressioneGiallo, String espressioneRosso, boolean alarm, int colRiferimento) {
        this.stClock = stTipo;
        this.boAlarm = alarm;
        this.colRif = colRiferimento;
        // An unreadable threshold is left unset, so it never fires.
        try {
            esprGiallo.impostaEspr(espressioneGiallo, 0);
        } catch (TechException e) {
            esprGiallo = new EspressioneAlgebrica();
        }
        try {
            esprRosso.impostaEspr(espressioneRosso, 0);
        } catch (TechException e) {
            esprRosso = new EspressioneAlgebrica();
        }
    }

    @Override
    public String decorate(LTable lt, int iRiga, int iCol, String sWidth) throws TechException {
        String stOut = "-";
        String stClass = "stData";
        String stStyle = "";
        long from = lt.getI(iRiga, colRif);
        long to = lt.getI(iRiga, iCol);
        boolean running = to <= 0;
        if (running && stClock.equalsIgnoreCase("T")) {
            to = new Date().getTime() / 1000;
        }
        if (from > 0 && to > 0) {
            long secs = Math.max(to - from, 0);
            stOut = FA.minSec(secs);
            if (boAlarm && esprRosso.withVal(secs)) {
                stClass = "stDataRed";
                stStyle = "color: white;";
            } else if (boAlarm && esprGiallo.withVal(secs)) {
                stClass = "stDataYellow";
            }
        }
        return " <td class='" + stClass + "' style='width: " + sWidth + "; " + stStyle + "' align=left>" + stOut + "</td>\n";
    }
}
