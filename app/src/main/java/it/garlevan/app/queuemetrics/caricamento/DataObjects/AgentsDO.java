package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.columns.DecodeAgent;
import it.garlevan.app.queuemetrics.caricamento.overlaps.AgentOverlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Overlaps;
import it.garlevan.app.queuemetrics.caricamento.overlaps.Period;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Blocks on the agents. Its pause-time rule is used by the agent tables' decorators.
 */
public class AgentsDO extends BasicDO {

    public static final String THIS_DO = "AgentsDO";

    /** the taken calls of an agent that overlap in time (AgentOverlaps) */
    public static final String CALL_OVERLAPS = "AgentCallOverlaps";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(CALL_OVERLAPS)) return computeCallOverlaps();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row per pair of taken calls of the same agent whose talk times overlap, by agent and
     * start: 0 agent, 1 start of the first call's talk, 2 its length, 3 start of the other call's
     * talk, 4 its length, 5 seconds the two share. A call's talk starts when it entered the queue
     * plus its wait (AgentOverlaps.buildFromOK).
     */
    private SmartTable computeCallOverlaps() {
        initBasicDO();
        AgentOverlaps ao = AgentOverlaps.buildFromOK(ltOK);
        Set<String> agents = new LinkedHashSet<>();
        for (int r = 0; r < ltOK.numRows(); r++) {
            agents.add(ltOK.getS(r, 6));
        }
        LTable lt = new LTable();
        for (String agent : agents) {
            Overlaps o = ao.byAgent(agent);
            List<Period> periods = new ArrayList<>();
            for (Object p : o.getSortedCollection()) {
                if (p instanceof Period) periods.add((Period) p);
            }
            Map<Period, Integer> pos = new IdentityHashMap<>();
            for (Period p : periods) pos.put(p, pos.size());
            for (Period p : periods) {
                for (Object m : o.matching(p)) {
                    Period q = (Period) m;
                    // each pair once: with the call that comes later
                    if (pos.get(q) > pos.get(p)) {
                        int r = lt.numRows();
                        lt.putS(r, 0, agent);
                        lt.putI(r, 1, p.getStartsAt());
                        lt.putI(r, 2, p.getDuration());
                        lt.putI(r, 3, q.getStartsAt());
                        lt.putI(r, 4, q.getDuration());
                        lt.putI(r, 5, p.overlaps(q));
                    }
                }
            }
        }

        T = new SmartTable("T_" + CALL_OVERLAPS, lt);
        T.setDecoder(oDec);
        T.withCol("ovl_agent", oDec.k("ovl_agent"), 0, "150", new DecodeAgent(oC.getLt("DATI_agenti")), null);
        T.withCol("ovl_start", oDec.k("ovl_start"), 1, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("ovl_talk", oDec.k("ovl_talk"), 2, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ovl_other_start", oDec.k("ovl_other_start"), 3, "150", DataColumn.as(Cell.Contents.DATE_TIME), null);
        T.withCol("ovl_other_talk", oDec.k("ovl_other_talk"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ovl_overlap", oDec.k("ovl_overlap"), 5, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        return T;
    }

    /**
     * The time (seconds) of the pauses of a session that are billable, or of those that are not.
     * hmBillable maps a pause code to its isBillable flag (DATI_pause_codes column 2, "1" billable);
     * pauses without a code, or with a code not in the map, are not billable.
     *
     * @param pa the pauses of the session (null: none)
     */
    public static int computePauseTime(Pauses pa, boolean boIsBillable, Map hmBillable) {
        int tot = 0;
        if (pa == null) return tot;
        for (AgentPause p : pa.getPauseList()) {
            Object flag = p.getPauseCode() == null || hmBillable == null ? null : hmBillable.get(p.getPauseCode());
            boolean billable = flag != null && "1".equals(flag.toString().trim());
            if (billable == boIsBillable) {
                tot += p.getDuration();
            }
        }
        return tot;
    }
}
