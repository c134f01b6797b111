/*
 * Reports, for each QA item, how many gradings in the period gave it a value and their average.
 * Gradings from QmQaService.gradings are grouped by form. Each form's item list is loaded through
 * QAFormData, and each item is matched to its itemval_<item id> column in every grading of that
 * form. A form with no grading in the period gives no rows.
 */
package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * QM.qaformreport: the items of the forms graded in the period (see QmQaService), with the
 * gradings that gave them a value (N/A left out) and their average; the user needs QA_REPORT.
 * Block QaFormReport: Form, Item, Description, Graded, Average. The flags are not used.
 */
public class QmQaFormReportService extends QmQaService {

    public HashMap qaformreport(String inUserfield, String inMidnightTS, String inStartTS, String inEndTS,
                                String inQueueFilter, String inAgentFilter, String inFlags, String inBookName,
                                java.util.ArrayList inResponses) {
        return answer(a -> {
            logOnUserfield(inUserfield, "QA_REPORT");
            LTitledTable g = gradings(inMidnightTS, inStartTS, inEndTS, inQueueFilter, inAgentFilter, inBookName);
            Map<Integer, List<Integer>> byForm = new LinkedHashMap<>();
            for (int i = 0; i < g.numRows(); i++) {
                // LinkedHashMap keeps forms in the order of their first grading, which gradings()
                // sorts by call time; each list holds row indexes into g, not copies of the rows.
                byForm.computeIfAbsent(g.getI(i, "form_id"), k -> new ArrayList<>()).add(i);
            }
            List<List<String>> r = rows(new String[]{"Form", "Item", "Description", "Graded", "Average"});
            for (Map.Entry<Integer, List<Integer>> f : byForm.entrySet()) {
                QAFormData form = new QAFormData();
                form.init(conn, f.getKey(), -1, false);
                LTable items = form.getFormItemsData();
                for (int it = 0; it < items.numRows(); it++) {
                    // Column 0 of the item table is the item id that names the grading's value
                    // column, as in itemval_12.
                    String col = "itemval_" + items.getI(it, 0);
                    int n = 0;
                    double sum = 0;
                    for (int row : f.getValue()) {
                        // An empty value marks the item as N/A in that grading, so it counts in
                        // neither n nor the sum: values 4, empty, 2 give Graded 2 and Average
                        // 3.00.
                        if (!g.getS(row, col).isEmpty()) {
                            n++;
                            sum += g.getI(row, col);
                        }
                    }
                    // Every list holds at least one row index, so the form name comes from its
                    // first grading; with n of 0 the average is 0.00 instead of a division by
                    // zero.
                    r.add(new ArrayList<>(List.of(g.getS(f.getValue().get(0), "nome_form"), items.getS(it, 1),
                            items.getS(it, 2), "" + n, fmt(n == 0 ? 0 : sum / n))));
                }
            }
            if (wanted(inResponses, "QaFormReport")) {
                a.put("QaFormReport", r);
            }
        });
    }
}
