package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.accs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.OutcomesCalcHelper;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The figures of the calls under one key: taken and lost calls, waits and talk times, the calls
 * whose outcome is a contact or a sale, those with a goal feature, and the agents who took them.
 */
public class AccAG13 implements Accumulator<StringKey, InfoRecord> {

    public int nTaken, nLost, totWait, totTalk, nContacts, nSales, nGoals;
    public int avgWait, avgTalk;
    /** the agents of the taken calls, by their description */
    public Set<String> agents = new TreeSet<>();

    private Map<String, OutcomesCalcHelper.OutcomeInfo> outcomes = Collections.emptyMap();
    private Set<String> goalFeatures = Collections.emptySet();
    private Map<String, String> agentInfo = Collections.emptyMap();

    /** The outcomes, goal features and agent descriptions the figures are read with. */
    public void configure(Map<String, OutcomesCalcHelper.OutcomeInfo> outcomes, Set<String> goalFeatures,
                          Map<String, String> agentInfo) {
        this.outcomes = outcomes;
        this.goalFeatures = goalFeatures;
        this.agentInfo = agentInfo;
    }

    @Override
    public void reduce(StringKey key, InfoRecord item) {
        if (item instanceof TakenCall) {
            TakenCall c = (TakenCall) item;
            nTaken++;
            totWait += c.getWaitLen();
            totTalk += c.getCallLen();
            String a = c.getAgent() == null ? "" : c.getAgent();
            agents.add(agentInfo.getOrDefault(a.toLowerCase(), a));
        } else if (item instanceof LostCall) {
            nLost++;
            totWait += ((LostCall) item).getWaitLen();
        } else {
            return;
        }
        OutcomesCalcHelper.OutcomeInfo oi = outcomes.get(((BasicCall) item).getComplCode());
        if (oi != null && oi.isContact) nContacts++;
        if (oi != null && oi.isSale) nSales++;
        Map<String, String> f = item.getFeatures();
        if (f != null && f.keySet().stream().anyMatch(goalFeatures::contains)) nGoals++;
    }

    @Override
    public void consolidate(StringKey key) {
        int n = nTaken + nLost;
        avgWait = n == 0 ? 0 : totWait / n;
        avgTalk = nTaken == 0 ? 0 : totTalk / nTaken;
    }
}
