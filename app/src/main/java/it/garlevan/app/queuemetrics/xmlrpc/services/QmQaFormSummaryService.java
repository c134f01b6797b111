/*
 * Summarises QA gradings per form and agent: each grading's score from QmQaService.score goes into
 * a list keyed by form name and agent. Each list then gives the count, average, minimum and
 * maximum, formatted to two decimals.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * QM.qaformsummary: the gradings of the period (see QmQaService) by form and agent; the user needs
 * QA_REPORT. Block QaFormSummary: Form, Agent, Graded, Average, Min, Max (scores). The flags are
 * not used.
 */
public class QmQaFormSummaryService extends QmQaService {

    public Map qaformsummary(String inUserfield, String inMidnightTS, String inStartTS, String inEndTS,
                             String inQueueFilter, String inAgentFilter, String inFlags, String inBookName, List responses) {
        return answer(a -> {
            logOnUserfield(inUserfield, "QA_REPORT");
            LTitledTable g = gradings(inMidnightTS, inStartTS, inEndTS, inQueueFilter, inAgentFilter, inBookName);
            // TreeMap on a "form<tab>agent" key sorts the rows by form name, then by agent.
            Map<String, List<Double>> by = new TreeMap<>();
            for (int i = 0; i < g.numRows(); i++) {
                by.computeIfAbsent(g.getS(i, "nome_form") + "\t" + g.getS(i, "call_agent"), k -> new ArrayList<>()).add(score(g, i));
            }
            List<List<String>> r = rows(new String[]{"Form", "Agent", "Graded", "Average", "Min", "Max"});
            for (Map.Entry<String, List<Double>> e : by.entrySet()) {
                List<Double> s = e.getValue();
                // Split with limit 2 gives back the form and agent; no list is empty, so orElse(0)
                // is never reached. Scores 0.5 and 0.75 give Graded 2, Average 0.63, Min 0.50, Max
                // 0.75.
                String[] k = e.getKey().split("\t", 2);
                r.add(new ArrayList<>(List.of(k[0], k[1], "" + s.size(),
                        fmt(s.stream().mapToDouble(d -> d).average().orElse(0)),
                        fmt(s.stream().mapToDouble(d -> d).min().orElse(0)), fmt(s.stream().mapToDouble(d -> d).max().orElse(0)))));
            }
            if (wanted(responses, "QaFormSummary")) {
                a.put("QaFormSummary", r);
            }
        });
    }
}
