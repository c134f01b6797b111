package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.caricamento.QA.savePopupData;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QM.qaformgrading: grades each selected call (its id, "callid" or "callid@server") on the form
 * named by inBookname (or its id), as the grading page saves it (savePopupData): handled by the
 * agent and queue of the filters, at the start of the period; the form fields map item codes to
 * values, and the multiple-choice data add "code=value" entries. The user needs QA_TRACK. A call
 * already graded on the form for that agent and queue is left as it is. Block QaFormGrading:
 * CallId, Status (OK, or why it was not saved). The flags are not used.
 */
public class QmQaFormGradingService extends QmQaService {

    public Map qaformgrading(String inUserfield, String inMidnightTS, String inStartTS, String inEndTS,
                             String inQueueFilter, String inAgentFilter, String inFlags, String inBookname,
                             Map inFormFields, List inSelectedCalls, List inMultichoiceData) {
        return answer(a -> {
            logOnUserfield(inUserfield, "QA_TRACK");
            LTitledTable f = select(conn, "SELECT form_id FROM qa_forms WHERE nome_form = ? OR form_id = ?", inBookname, inBookname);
            if (f.numRows() == 0) {
                throw new TechException("Unknown QA form: " + inBookname);
            }
            LContext c = getContext();
            for (Object k : inFormFields.keySet()) {
                c.putS("QAE_item_" + k, String.valueOf(inFormFields.get(k)));
            }
            for (Object o : inMultichoiceData) {
                String[] kv = String.valueOf(o).split("=", 2);
                if (kv.length == 2) {
                    c.putS("QAE_item_" + kv[0].trim(), kv[1].trim());
                }
            }
            c.putI("QAE_formId", f.getI(0, 0));
            c.putS("QAE_mode", "I");
            c.putS("QAE_agent", inAgentFilter);
            c.putS("QAE_queue", inQueueFilter);
            c.putI("QAE_call_tst", from(inMidnightTS, inStartTS));
            List<List<String>> r = rows(new String[]{"CallId", "Status"});
            for (Object call : inSelectedCalls) {
                c.putS("QAE_astclid", String.valueOf(call));
                new savePopupData().doRun(request, servletContext, conn);
                String msg = c.getS("QAE_FORM_ALREADY_FILLED_MSG");
                r.add(new ArrayList<>(List.of(String.valueOf(call), msg.isEmpty() ? "OK" : msg)));
            }
            a.put("QaFormGrading", r);
        });
    }
}
