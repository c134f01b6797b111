package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QM.qareport: the calls graded in the period (see QmQaService); the user needs QA_REPORT. Block
 * QaReport: Id, CallId, CallTime (epoch seconds), Agent, Queue, Form, Score, GradedBy, GradedOn.
 * The flags are not used.
 */
public class QmQaReportService extends QmQaService {

    public Map qareport(String inUserfield, String inMidnightTS, String inStartTS, String inEndTS, String inQueueFilter,
                        String inAgentFilter, String inFlags, String inBookName, List responses) {
        return answer(a -> {
            logOnUserfield(inUserfield, "QA_REPORT");
            LTitledTable g = gradings(inMidnightTS, inStartTS, inEndTS, inQueueFilter, inAgentFilter, inBookName);
            List<List<String>> r = rows(new String[]{"Id", "CallId", "CallTime", "Agent", "Queue", "Form", "Score", "GradedBy", "GradedOn"});
            for (int i = 0; i < g.numRows(); i++) {
                r.add(new ArrayList<>(List.of(g.getS(i, "qadata_id"), g.getS(i, "call_id"), g.getS(i, "call_tst"),
                        g.getS(i, "call_agent"), g.getS(i, "call_queue"), g.getS(i, "nome_form"), fmt(score(g, i)),
                        g.getS(i, "grader"), g.getS(i, "sys_dt_creazione"))));
            }
            if (wanted(responses, "QaReport")) {
                a.put("QaReport", r);
            }
        });
    }
}
