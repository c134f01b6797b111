package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.At04_AttAQ;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeAgent;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeQueue;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocks on the lost calls (ltKO, see LtCallsKO), alone or beside the taken ones.
 */
public class CallKoDO extends BasicDO {

    public static final String THIS_DO = "KoDO";

    /** lost calls by DNIS */
    public static final String DNIS_KO = "DnisKo";
    /** taken and lost calls by DNIS */
    public static final String DNIS_OK_KO = "DnisOkKo";
    /** the attempts that agents failed to answer, per agent and queue (At04_AttAQ) */
    public static final String AGENT_ATTEMPTS = "AgentAttempts";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(DNIS_KO)) return computeDnisKo();
        else if (sMethod.equals(DNIS_OK_KO)) return computeDnisOkKo();
        else if (sMethod.equals(AGENT_ATTEMPTS)) return computeAgentAttempts();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row per DNIS the lost calls came in on, most calls first: 0 DNIS, 1 its description,
     * 2 calls, 3 share of the lost calls, 4 average wait.
     */
    private SmartTable computeDnisKo() {
        initBasicDO();
        LTable lt = new LTable();
        for (Map.Entry<String, List<Integer>> e : groupRows(ltKO, 15).entrySet()) {
            List<Integer> rows = e.getValue();
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey());
            lt.putS(r, 1, dnisLabel(e.getKey()));
            lt.putI(r, 2, rows.size());
            lt.putD(r, 3, (double) rows.size() / ltKO.numRows());
            lt.putI(r, 4, sumOf(ltKO, rows, 5) / rows.size());
        }
        lt.sortI(2, false);

        T = new SmartTable("T_" + DNIS_KO, lt);
        T.setDecoder(oDec);
        T.addColumn(oDec.k("clko_nbsp"), 0, "15", new GroupingDecor(THIS_DO + "." + DNIS_KO, 0));
        T.withCol("clko_dnis", oDec.k("clko_dnis"), 1, "200", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("clko_n_calls", oDec.k("clko_n_calls"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clko_percent", oDec.k("clko_percent"), 3, "60", DataColumn.as(Cell.Contents.PERCENTAGE), null);
        T.withCol("clko_avg_wait", oDec.k("clko_avg_wait"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        return T;
    }

    /**
     * Taken and lost calls side by side, one row per DNIS: 0 DNIS, 1 its description, 2 taken,
     * 3 lost, 4 all, 5 share taken. The first row is always the calls without a DNIS (also when
     * there are none); the other DNIS follow by number of calls, most first.
     */
    private SmartTable computeDnisOkKo() {
        initBasicDO();
        Map<String, int[]> counts = new LinkedHashMap<>();
        counts.put("", new int[2]);
        for (Map.Entry<String, List<Integer>> e : groupRows(ltOK, 16).entrySet()) {
            counts.computeIfAbsent(e.getKey(), k -> new int[2])[0] = e.getValue().size();
        }
        for (Map.Entry<String, List<Integer>> e : groupRows(ltKO, 15).entrySet()) {
            counts.computeIfAbsent(e.getKey(), k -> new int[2])[1] = e.getValue().size();
        }

        LTable lt = new LTable();
        for (Map.Entry<String, int[]> e : counts.entrySet()) {
            int[] n = e.getValue();
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey());
            lt.putS(r, 1, dnisLabel(e.getKey()));
            lt.putI(r, 2, n[0]);
            lt.putI(r, 3, n[1]);
            lt.putI(r, 4, n[0] + n[1]);
            lt.putD(r, 5, n[0] + n[1] == 0 ? 0 : (double) n[0] / (n[0] + n[1]));
        }
        LTable tracked = new LTable();
        for (int r = 1; r < lt.numRows(); r++) {
            tracked.addLtRow(lt, r);
        }
        tracked.sortI(4, false);
        LTable sorted = new LTable();
        sorted.addLtRow(lt, 0);
        sorted.concat(tracked);

        T = new SmartTable("T_" + DNIS_OK_KO, sorted);
        T.setDecoder(oDec);
        T.addColumn(oDec.k("clko_nbsp"), 0, "15", new GroupingDecor(THIS_DO + "." + DNIS_OK_KO, 0));
        T.withCol("clko_dnis", oDec.k("clko_dnis"), 1, "200", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("clko_n_taken", oDec.k("clko_n_taken"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clko_n_lost", oDec.k("clko_n_lost"), 3, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clko_n_calls", oDec.k("clko_n_calls"), 4, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clko_percent_taken", oDec.k("clko_percent_taken"), 5, "60", DataColumn.as(Cell.Contents.PERCENTAGE), null);
        return T;
    }

    /**
     * The ring attempts that agents let go, on taken and lost calls alike, one row per agent and
     * queue, the latest first: 0 queue, 1 agent, 2 last failed attempt, 3 failed attempts.
     */
    private SmartTable computeAgentAttempts() {
        initBasicDO();
        List<TakenCall> taken = new ArrayList<>();
        for (BasicCall c : unifiedCallList(true, false)) taken.add((TakenCall) c);
        List<LostCall> lost = new ArrayList<>();
        for (BasicCall c : unifiedCallList(false, true)) lost.add((LostCall) c);
        LTable lt = At04_AttAQ.init(taken, lost).calcReport();

        T = new SmartTable("T_" + AGENT_ATTEMPTS, lt);
        T.setDecoder(oDec);
        T.withCol("cld_queue", oDec.k("cld_queue"), 0, "150", new DecodeQueue(oC.getLt("DATI_code")), null);
        T.withCol("cld_agent", oDec.k("cld_agent"), 1, "150", new DecodeAgent(oC.getLt("DATI_agenti")), null);
        T.withCol("clko_last_attempt", oDec.k("clko_last_attempt"), 2, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("cld_attempts", oDec.k("cld_attempts"), 3, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        return T;
    }
}
