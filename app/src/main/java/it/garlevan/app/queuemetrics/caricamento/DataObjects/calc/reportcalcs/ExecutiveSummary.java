package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Collections;
import java.util.List;

/**
 * The headline figures of a report, one per row: 0 the translated label, 1 the value, 2 how
 * VerticalTableFormatter shows the row ("t,n" a number, "t,h" a duration).
 * Lost calls are those of class LostCall, every other call is taken. A taken call is short when
 * its talk time is below the short-call limit (seconds).
 */
public class ExecutiveSummary implements DOItem {

    List<? extends BasicCall> calls = Collections.emptyList();
    int shortCallsLimit = 0;
    LDecoder oDec = null;

    public void setup(List<? extends BasicCall> calls, int shortCallsLimit, LDecoder oDec) {
        this.calls = calls == null ? Collections.<BasicCall>emptyList() : calls;
        this.shortCallsLimit = shortCallsLimit;
        this.oDec = oDec;
    }

    @Override
    public LTable calcReport() {
        int nTaken = 0, nLost = 0, nShort = 0;
        long totWait = 0, totTalk = 0;
        int maxWait = 0;

        for (BasicCall c : calls) {
            totWait += c.getWaitLen();
            maxWait = Math.max(maxWait, c.getWaitLen());
            if (c instanceof LostCall) {
                nLost++;
            } else {
                nTaken++;
                totTalk += c.getCallLen();
                if (c.getCallLen() < shortCallsLimit) nShort++;
            }
        }
        int nAll = nTaken + nLost;

        LTable lt = new LTable();
        add(lt, "exs_offered", nAll, "n");
        add(lt, "exs_taken", nTaken, "n");
        add(lt, "exs_lost", nLost, "n");
        add(lt, "exs_short", nShort, "n");
        add(lt, "exs_avg_wait", nAll == 0 ? 0 : (int) (totWait / nAll), "h");
        add(lt, "exs_max_wait", maxWait, "h");
        add(lt, "exs_avg_talk", nTaken == 0 ? 0 : (int) (totTalk / nTaken), "h");
        add(lt, "exs_tot_talk", (int) totTalk, "h");
        return lt;
    }

    private void add(LTable lt, String key, int value, String fmt) {
        int r = lt.numRows();
        lt.putS(r, 0, oDec == null ? key : oDec.k(key));
        lt.putI(r, 1, value);
        lt.putS(r, 2, "t," + fmt);
    }
}
