package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.caricamento.QA.grader.performGraderSearch;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.validateGraderSearchInput;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QM.qacallstograde: the QA grader (performGraderSearch) on the answered calls of the period,
 * queues and agents (see QmQaService): up to ten calls with recordings, not yet graded on the
 * form, picked to meet the targets. The user data carry the grader page's fields (QAG_form,
 * QAG_AC_num / QAG_AC_min for all calls, QAG_AGX_num / QAG_AGX_min for each agent...); the user
 * needs QA_REPORT. Block QaCallsToGrade: Time, Queue, Caller, Agent, Wait, Talk, Outcome,
 * Recordings, CallId. The flags are not used.
 */
public class QmQaCallsToGradeService extends QmQaService {

    public Map qacallstograde(String inUserfield, String inMidnightTS, String inStartTS, String inEndTS,
                              String inQueueFilter, String inAgentFilter, String inFlags, Map inStructUserdata,
                              List responses) {
        return answer(a -> {
            logOnUserfield(inUserfield, "QA_REPORT");
            LContext c = getContext();
            for (Object k : inStructUserdata.keySet()) {
                if (String.valueOf(k).startsWith("QAG_")) {
                    c.putS(String.valueOf(k), String.valueOf(inStructUserdata.get(k)));
                }
            }
            c.putS("QAG_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", new java.util.Date(from(inMidnightTS, inStartTS) * 1000L)));
            c.putS("QAG_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", new java.util.Date(to(inMidnightTS, inStartTS, inEndTS) * 1000L)));
            c.putS("QAG_queuesIn", inQueueFilter);
            c.putS("QAG_agenteFiltro", inAgentFilter);
            c.putS("CODA_file", Props.defaultQueueLogFile(props));
            new validateGraderSearchInput().doRun(request, servletContext, conn);
            new performGraderSearch().doRun(request, servletContext, conn);
            LTable lt = c.getLt("QAG_grading_proposals");
            List<List<String>> r = rows(new String[]{"Time", "Queue", "Caller", "Agent", "Wait", "Talk", "Outcome", "Recordings", "CallId"});
            for (int i = 0; i < lt.numRows(); i++) {
                List<String> row = new ArrayList<>();
                for (int col : new int[]{performGraderSearch.CL_TIME, performGraderSearch.CL_QUEUE, performGraderSearch.CL_CALLER,
                        performGraderSearch.CL_AGENT, performGraderSearch.CL_WAIT, performGraderSearch.CL_TALK,
                        performGraderSearch.CL_OUTCOME, performGraderSearch.CL_AUDIO, performGraderSearch.CL_CALLID}) {
                    row.add(lt.getS(i, col));
                }
                r.add(row);
            }
            if (wanted(responses, "QaCallsToGrade")) {
                a.put("QaCallsToGrade", r);
            }
        });
    }
}
