package it.garlevan.app.queuemetrics.xmlrpc.services;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the QA calls (QM.qareport, qaformreport, qaformsummary, qacallstograde, qaformgrading)
 * share: the caller in a "login:password" user field, the period (epoch seconds from inStartTS to
 * inEndTS; without them, the day that starts at inMidnightTS), the queue and agent filters ("|"-
 * separated; empty: all) and the form (its name; "" or "unknown": all forms).
 */
abstract class QmQaService extends AnyService {

    LUser logOnUserfield(String userfield, String... keys) throws TechException {
        int p = userfield.indexOf(':');
        return logOn(p < 0 ? userfield : userfield.substring(0, p), p < 0 ? "" : userfield.substring(p + 1), keys);
    }

    static int from(String midnight, String start) {
        return start.trim().isEmpty() ? epoch(midnight) : epoch(start);
    }

    static int to(String midnight, String start, String end) {
        return end.trim().isEmpty() ? from(midnight, start) + 86399 : epoch(end);
    }

    static boolean allForms(String book) {
        return book.trim().isEmpty() || book.equalsIgnoreCase("unknown");
    }

    /** Whether the block is asked for (no block asked: all). */
    static boolean wanted(List<?> responses, String block) {
        return responses == null || responses.isEmpty() || responses.contains(block);
    }

    /**
     * The gradings (qa_data rows, with the form's name as nome_form and the grader's login as
     * grader) of the calls of the period, queues, agents and form, by call time.
     */
    LTitledTable gradings(String midnight, String start, String end, String queues, String agents, String book)
            throws TechException {
        List<Object> p = new ArrayList<>(List.of(from(midnight, start), to(midnight, start, end)));
        StringBuilder sql = new StringBuilder("SELECT D.*, F.nome_form, U.login AS grader FROM qa_data D"
                + " JOIN qa_forms F ON F.form_id = D.form_id LEFT JOIN arch_users U ON U.user_id = D.sys_user_creazione"
                + " WHERE D.call_tst BETWEEN ? AND ?");
        in(sql, p, "D.call_queue", queues);
        in(sql, p, "D.call_agent", agents);
        if (!allForms(book)) {
            sql.append(" AND F.nome_form = ?");
            p.add(book);
        }
        return select(conn, sql.append(" ORDER BY D.call_tst, D.qadata_id").toString(), p.toArray());
    }

    private static void in(StringBuilder sql, List<Object> p, String field, String values) {
        List<String> l = new ArrayList<>();
        for (String v : U.split(values, "|")) {
            if (!v.trim().isEmpty()) {
                l.add(v.trim());
            }
        }
        if (!l.isEmpty()) {
            sql.append(" AND ").append(field).append(" IN (").append(String.join(",", java.util.Collections.nCopies(l.size(), "?"))).append(")");
            p.addAll(l);
        }
    }

    /**
     * The grading's score as the grading page works it out: the sum of its section scores (each
     * already the sum of its items' value times weight) over the sum of the sections' weights (0
     * without weights).
     */
    static double score(LTitledTable g, int r) {
        double sum = 0;
        int weights = 0;
        for (int s = 1; s <= 10; s++) {
            sum += g.getI(r, "score_" + s);
            weights += g.getI(r, "sectionweight_" + s);
        }
        return weights == 0 ? 0 : sum / weights;
    }

    static String fmt(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }
}
