package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.fmrs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs.AccAG13;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * An FMR of calls into AccAG13 figures, the keys chosen by the subclass; the outcomes, goal
 * features and agents it is given go to each accumulator.
 */
public abstract class FmrAG13<A extends AccAG13> extends MultiFMR<InfoRecord, StringKey, A> {

    private Map<String, OutcomesCalcHelper.OutcomeInfo> outcomes = Collections.emptyMap();
    private Set<String> goalFeatures = Collections.emptySet();
    private Map<String, String> agentInfo = Collections.emptyMap();

    protected abstract A newAccumulatorInstance();

    public void setCallOutcomesInfo(Map<String, OutcomesCalcHelper.OutcomeInfo> m) {
        outcomes = m;
    }

    public void setFeaturesInfo(Set<String> goals) {
        goalFeatures = goals;
    }

    public void setAgentInfo(Map<String, String> m) {
        agentInfo = m;
    }

    @Override
    protected A getAccumulator(InfoRecord instance) {
        A a = newAccumulatorInstance();
        a.configure(outcomes, goalFeatures, agentInfo);
        return a;
    }

    /**
     * One row per key, in the order met: 0 key, 1 taken, 2 lost, 3 calls, 4 average wait,
     * 5 average talk, 6 contacts, 7 sales, 8 calls with a goal feature, 9 agents, 10 their names
     * (", "-separated).
     */
    public LTable getResultsAsLTable() {
        LTable lt = new LTable();
        for (Map.Entry<StringKey, A> e : getResults().entrySet()) {
            A a = e.getValue();
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey().getValue());
            lt.putI(r, 1, a.nTaken);
            lt.putI(r, 2, a.nLost);
            lt.putI(r, 3, a.nTaken + a.nLost);
            lt.putI(r, 4, a.avgWait);
            lt.putI(r, 5, a.avgTalk);
            lt.putI(r, 6, a.nContacts);
            lt.putI(r, 7, a.nSales);
            lt.putI(r, 8, a.nGoals);
            lt.putI(r, 9, a.agents.size());
            lt.putS(r, 10, String.join(", ", a.agents));
        }
        return lt;
    }
}
