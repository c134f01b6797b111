package it.garlevan.app.queuemetrics.caricamento.QA;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.QAFormData;
import it.garlevan.app.queuemetrics.configurazione.QAFormInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The QA report of the QA menu (qm_qa_report_calc_show, and qm_qa_report_detail for the agent its
 * tables link): the gradings (qa_data) of the form QAR_formId (one of QAR_ltFormsReports, which
 * findPossibleQAForms fills; the first when none is chosen) over the period QAR_dtInizio ..
 * QAR_dtFine, by call date (QAR_date_cftype 1) or grading date (2), of the agent QAR_agenteFiltro
 * ("" = all), worked out into the QAR_* tables that QualityAssessmentDO ("QualAssDO") and QAFormDO
 * ("QualAssFormDO") draw.
 * <p>
 * A grading's score is the sum of its section scores (score_n, each the sum of its items' value
 * times weight) and its average that sum over the sum of the section weights, as the grading page
 * (QAPopupDO) works them out; both are 0 when a shortcut item is graded in the lowest band. A
 * group of gradings (agent, queue, agent group, grader, form) shows the mean of their averages; an
 * item the mean of its values (N/A left out); a section the mean of its averages (score_n /
 * sectionweight_n) where it has a weight. The band columns count the scoring items graded in each
 * rating band (rating_1..rating_3 being the upper bounds of the first three).
 */
public class computeQaReport implements TpfProcessorInterface {

    private static final int N_SECTIONS = 10;
    private static final int MAX_ITEMS = 130;

    @Override
    public void doRun(HttpServletRequest request, ServletContext context, Connection con)
            throws UserException, OptiLockException, TechException {
        HttpSession session = request.getSession();
        LContext l = (LContext) session.getAttribute("TPF_CONTESTO");

        LTable forms = l.getLt("QAR_ltFormsReports");
        int formId = U.cint(l.getS("QAR_formId").trim());
        if (formId == 0 && forms.numRows() > 0) {
            formId = forms.getI(0, 0);
        }
        List<Object> formIds = new ArrayList<>();
        for (int r = 0; r < forms.numRows(); r++) {
            formIds.add(forms.getI(r, 0));
        }
        if (!formIds.contains(formId)) {
            throw new UserException("The QA form " + formId + " is not available for this user.");
        }
        l.putI("QAR_formId", formId);

        List<Object> p = new ArrayList<>();
        LTitledTable g = QAFormInfo.selectLtt(con, "SELECT D.*, U.login AS grader FROM qa_data D"
                + " LEFT JOIN arch_users U ON U.user_id = D.sys_user_creazione" + filter(l, formIds, p)
                + " ORDER BY D.call_tst, D.qadata_id", p.toArray());

        Map<Integer, Form> loaded = new TreeMap<>();
        Map<Integer, Acc> byForm = new TreeMap<>();
        for (int r = 0; r < g.numRows(); r++) {
            int id = g.getI(r, "form_id");
            Form f = loaded.get(id);
            if (f == null) {
                f = new Form(con, id);
                loaded.put(id, f);
            }
            byForm.computeIfAbsent(id, k -> new Acc(loaded.get(k))).add(g, r);
        }
        Form f = loaded.containsKey(formId) ? loaded.get(formId) : new Form(con, formId);

        // the chosen form's gradings, by agent, queue, agent group and grader
        Acc all = new Acc(f);
        Map<String, Acc> byAgent = new TreeMap<>(), byQueue = new TreeMap<>(), byGroup = new TreeMap<>(),
                byGrader = new TreeMap<>();
        List<Integer> rows = new ArrayList<>();
        for (int r = 0; r < g.numRows(); r++) {
            if (g.getI(r, "form_id") != formId) {
                continue;
            }
            rows.add(r);
            all.add(g, r);
            byAgent.computeIfAbsent(g.getS(r, "call_agent"), k -> new Acc(f)).add(g, r);
            byQueue.computeIfAbsent(g.getS(r, "call_queue"), k -> new Acc(f)).add(g, r);
            byGroup.computeIfAbsent(g.getS(r, "call_agent_group_id"), k -> new Acc(f)).add(g, r);
            byGrader.computeIfAbsent(g.getS(r, "sys_user_creazione"), k -> new Acc(f)).add(g, r);
        }

        LTable agents = l.getLt("DATI_agenti");
        LTable queues = l.getLt("DATI_code");
        LTable ltTrk = new LTable(), ltTrkQ = new LTable(), ltTrkG = new LTable(), ltGraders = new LTable();
        LTitledTable ltAvg = f.avgTable(), ltAvgQ = f.avgTable();
        for (Map.Entry<String, Acc> e : byAgent.entrySet()) {
            String name = FA.decodificaDaLTable(e.getKey(), agents, 0, 1, true);
            e.getValue().counts(ltTrk, ltTrk.numRows(), e.getKey(), name.isEmpty() ? e.getKey() : name);
            e.getValue().averages(ltAvg, ltAvg.numRows(), e.getKey(), name.isEmpty() ? e.getKey() : name);
        }
        for (Map.Entry<String, Acc> e : byQueue.entrySet()) {
            String name = FA.trovaNomeCoda(e.getKey(), queues);
            e.getValue().counts(ltTrkQ, ltTrkQ.numRows(), e.getKey(), name);
            e.getValue().averages(ltAvgQ, ltAvgQ.numRows(), e.getKey(), name);
        }
        LTable groups = QAFormInfo.selectLtt(con, "SELECT id_group, group_name, group_icon FROM agent_groups");
        for (Map.Entry<String, Acc> e : byGroup.entrySet()) {
            int r = ltTrkG.numRows();
            e.getValue().counts(ltTrkG, r, e.getKey(), "");
            ltTrkG.putS(r, 9, FA.decodificaDaLTable(e.getKey(), groups, 0, 1, false));
            ltTrkG.putS(r, 10, FA.decodificaDaLTable(e.getKey(), groups, 0, 2, false));
            if (ltTrkG.getS(r, 9).isEmpty()) {
                ltTrkG.putS(r, 9, "-");
            }
        }
        for (Map.Entry<String, Acc> e : byGrader.entrySet()) {
            int r = ltGraders.numRows();
            String login = g.getS(e.getValue().first, "grader");
            ltGraders.putS(r, 0, e.getKey());
            ltGraders.putS(r, 1, login.isEmpty() ? "#" + e.getKey() : login);
            ltGraders.putI(r, 2, e.getValue().n);
            ltGraders.putS(r, 4, e.getValue().average());
        }
        l.putLt("QAR_ltTrackedCalls", ltTrk);
        l.putLt("QAR_ltTrackedCallsQ", ltTrkQ);
        l.putLt("QAR_ltTrackedCallsByAgentGroup", ltTrkG);
        l.putLt("QAR_ltCallTrackers", ltGraders);
        l.putLt("QAR_ltAvgByItems", ltAvg);
        l.putLt("QAR_ltAvgByItemsQ", ltAvgQ);

        // the form: its bands, items and sections
        for (int r = 0; r < 4; r++) {
            l.putS("QAR_r" + (r + 1), f.ratings.getS(r, 0));
            l.putS("QAR_r" + (r + 1) + "_label", f.ratings.getS(r, 1));
            l.putS("QAR_r" + (r + 1) + "_labelshort", f.ratings.getS(r, 2));
        }
        l.putLt("QAR_ltQAItemsAttributes", f.attributes);
        LTable ltNames = new LTable(), ltInfo = new LTable();
        for (int i = 0; i < f.items.numRows(); i++) {
            ltNames.putI(i, 0, f.section[i]);
            ltNames.putS(i, 1, f.items.getS(i, 2));
            ltNames.putI(i, 2, f.items.getI(i, 0));
            int no = f.items.getI(i, 0) - 1;
            ltInfo.putS(no, 0, f.items.getS(i, 1));
            ltInfo.putS(no, 1, f.items.getS(i, 2));
            ltInfo.putI(no, 2, f.items.getI(i, 7));
            ltInfo.putI(no, 3, f.items.getI(i, 7) * 100);
        }
        l.putLt("QAR_ltQAItemsNames", ltNames);
        l.putLt("QAR_ltQAItemsInfo", ltInfo);
        l.putLt("QAR_Avg_descriptor", f.descriptor);

        // each grading: the agent detail and the section values
        LTable ltDetail = new LTable(), ltValues = new LTable();
        for (int r : rows) {
            int d = ltDetail.numRows();
            Acc one = new Acc(f);
            one.add(g, r);
            ltDetail.putI(d, 0, g.getI(r, "call_tst"));
            ltDetail.putS(d, 1, g.getS(r, "call_id"));
            ltDetail.putS(d, 2, g.getS(r, "call_caller"));
            ltDetail.putS(d, 3, FA.trovaNomeCoda(g.getS(r, "call_queue"), queues));
            ltDetail.putS(d, 4, g.getS(r, "grader").isEmpty() ? "#" + g.getS(r, "sys_user_creazione") : g.getS(r, "grader"));
            ltDetail.putS(d, 5, g.getS(r, "sys_user_creazione"));
            ltDetail.putI(d, 6, FA.getTstsDataMysql(g.getS(r, "sys_dt_creazione")));
            ltDetail.putS(d, 7, g.getS(r, "call_agent"));
            ltDetail.putI(d, 8, f.score(g, r));
            ltDetail.putS(d, 9, one.average());
            for (int b = 0; b < 4; b++) {
                ltDetail.putI(d, 10 + b, one.bands[b]);
            }
            ltDetail.putS(d, 14, g.getS(r, "qadata_id"));

            ltValues.putS(d, 0, g.getS(r, "qadata_id"));
            ltValues.putS(d, 1, g.getS(r, "call_id"));
            ltValues.putS(d, 2, g.getS(r, "call_caller"));
            ltValues.putS(d, 3, g.getS(r, "call_agent"));
            ltValues.putS(d, 4, g.getS(r, "call_queue"));
            // as QAFormDO lays them out: the scores of the ten sections, then the items
            for (int s = 1; s <= N_SECTIONS; s++) {
                ltValues.putS(d, 4 + s, g.getS(r, "score_" + s));
            }
            for (int i = 1; i <= MAX_ITEMS; i++) {
                ltValues.putS(d, 14 + i, g.getS(r, "itemval_" + i));
            }
        }
        l.putLt("QAR_ltAgentDetail", ltDetail);
        l.putLt("QAR_SectionValues", ltValues);

        // the form summaries: every form's average, then the chosen form's items
        LTable ltOverall = new LTable();
        for (int r = 0; r < forms.numRows(); r++) {
            Acc a = byForm.get(forms.getI(r, 0));
            if (a != null) {
                int o = ltOverall.numRows();
                ltOverall.putS(o, 0, forms.getS(r, 0));
                ltOverall.putS(o, 1, forms.getS(r, 1));
                ltOverall.putI(o, 2, a.n);
                ltOverall.putS(o, 3, a.average());
            }
        }
        l.putLt("QAR_ltOverallAverageFormReport", ltOverall);
        l.putLt("QAR_ltScoringItemsFormReport", all.scoringItems());
        l.putLt("QAR_lTNonScoringsItemFormReport", all.nonScoringItems());

        l.putLt("QAR_FormStructure", f.structure());
        p = new ArrayList<>();
        l.putLt("QAR_FormComments", QAFormInfo.selectLtt(con, "SELECT C.comment_id, C.call_id, '' AS unused_2, C.form_comment,"
                + " C.sys_user_creazione, C.sys_dt_creazione, '' AS unused_6, U.login, C.item_code, C.qaform_id, F.nome_form"
                + " FROM qa_comments C LEFT JOIN arch_users U ON U.user_id = C.sys_user_creazione"
                + " LEFT JOIN qa_forms F ON F.form_id = C.qaform_id"
                + " WHERE C.enabled = 1 AND C.call_id IN (SELECT D.call_id FROM qa_data D"
                + filter(l, Collections.singletonList(formId), p) + ") ORDER BY C.call_id, C.comment_id", p.toArray()));
    }

    /**
     * The WHERE clause of the gradings of the forms, the period and the agent, its values added
     * to p.
     */
    private static String filter(LContext l, List<Object> formIds, List<Object> p) {
        StringBuilder w = new StringBuilder(" WHERE D.form_id IN (")
                .append(String.join(",", Collections.nCopies(formIds.size(), "?"))).append(")");
        p.addAll(formIds);
        if (l.getS("QAR_date_cftype").trim().equals("2")) {
            w.append(" AND D.sys_dt_creazione BETWEEN ? AND ?");
            p.add(l.getS("QAR_dtInizio"));
            p.add(l.getS("QAR_dtFine"));
        } else {
            w.append(" AND D.call_tst BETWEEN ? AND ?");
            p.add(FA.getTstsDataMysql(l.getS("QAR_dtInizio")));
            p.add(FA.getTstsDataMysql(l.getS("QAR_dtFine")));
        }
        String agent = l.getS("QAR_agenteFiltro").trim();
        if (!agent.isEmpty()) {
            w.append(" AND D.call_agent = ?");
            p.add(agent);
        }
        return w.toString();
    }

    static String fmt(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    /**
     * A QA form: its qa_forms row, its items in order (QAFormData: 0 item number, 1 code,
     * 2 description, 5 value type, 6 ranges, 7 weight, 8 shortcut, 9 mandatory, 10 section
     * shortcut), their sections, which do not score, the rating bands and the attributes.
     */
    private static class Form {
        final LTitledTable row;
        final LTable items;
        final LTable ratings;
        final LTable attributes = new LTable();
        final int[] section;
        final boolean[] nonScoring;
        /** QAR_Avg_descriptor: per section 0 name, 1 items, 2 section number, 3 first column, 4 average column */
        final LTable descriptor = new LTable();
        /** the column of each item in the average tables */
        final int[] column;

        Form(Connection con, int formId) throws TechException {
            row = QAFormInfo.selectLtt(con, "SELECT * FROM qa_forms WHERE form_id = ?", formId);
            QAFormData d = new QAFormData();
            d.init(con, formId, 0, false);
            items = d.getFormItemsData();
            ratings = d.getRatings();
            attributes.concat(d.getDependentRuleInfo());
            attributes.concat(d.getExtraScoreItemsInfo());
            attributes.concat(d.getNonScoringItemsInfo());
            QAFormInfo ns = new QAFormInfo();
            ns.loadItemsAttributes(d.getNonScoringItemsInfo(), "nonscoring");

            section = new int[items.numRows()];
            nonScoring = new boolean[items.numRows()];
            column = new int[items.numRows()];
            int i = 0, col = 3;
            for (int s = 0; s < N_SECTIONS; s++) {
                int len = d.getSectionLengths().getI(0, s);
                descriptor.putS(s, 0, row.numRows() > 0 ? row.getS(0, "section_" + (s + 1)) : "");
                descriptor.putI(s, 1, len);
                descriptor.putI(s, 2, s + 1);
                descriptor.putI(s, 3, len > 0 ? col : 0);
                for (int k = 0; k < len && i < items.numRows(); k++, i++) {
                    section[i] = s;
                    column[i] = col++;
                    String v = ns.fetchItemAttribute(items.getS(i, 1), "nonscoring");
                    nonScoring[i] = v.equals("1") || v.equalsIgnoreCase("true");
                }
                descriptor.putI(s, 4, len > 0 ? col++ : 0);
            }
        }

        /** The band of a value: 0 up to rating_1, 1 up to rating_2, 2 up to rating_3, else 3. */
        int band(int value) {
            for (int b = 0; b < 3; b++) {
                if (value <= ratings.getI(b, 0)) {
                    return b;
                }
            }
            return 3;
        }

        String value(LTitledTable g, int r, int i) {
            return g.getS(r, "itemval_" + items.getI(i, 0));
        }

        /** Whether a shortcut item (not a non-scoring one) of the grading is in the lowest band. */
        boolean shortcut(LTitledTable g, int r) {
            for (int i = 0; i < items.numRows(); i++) {
                String v = value(g, r, i);
                if (items.getI(i, 8) != 0 && !nonScoring[i] && !v.isEmpty() && U.cint(v) <= ratings.getI(0, 0)) {
                    return true;
                }
            }
            return false;
        }

        int score(LTitledTable g, int r) {
            int sum = 0;
            for (int s = 1; s <= N_SECTIONS; s++) {
                sum += g.getI(r, "score_" + s);
            }
            return shortcut(g, r) ? 0 : sum;
        }

        double average(LTitledTable g, int r) {
            int weights = 0;
            for (int s = 1; s <= N_SECTIONS; s++) {
                weights += g.getI(r, "sectionweight_" + s);
            }
            return weights == 0 ? 0 : (double) score(g, r) / weights;
        }

        /** The average tables by agent or queue: 0 code, 1 name, 2 gradings, the items and sections. */
        LTitledTable avgTable() {
            LTitledTable t = new LTitledTable();
            t.setColumnName("code", 0);
            t.setColumnName("name", 1);
            t.setColumnName("n", 2);
            for (int i = 0; i < items.numRows(); i++) {
                t.setColumnName(items.getS(i, 1), column[i]);
            }
            for (int s = 0; s < N_SECTIONS; s++) {
                if (descriptor.getI(s, 1) > 0) {
                    t.setColumnName("avg_" + (s + 1), descriptor.getI(s, 4));
                }
            }
            return t;
        }

        /**
         * QAR_FormStructure, as QAFormDO lays it out: 0 id, 1 name, 2 locked, the ten sections'
         * names and lengths (3..22), rating_1..rating_3 (23..25), item_n (25 + n).
         */
        LTable structure() {
            LTable t = new LTable();
            if (row.numRows() == 0) {
                return t;
            }
            t.putS(0, 0, row.getS(0, "form_id"));
            t.putS(0, 1, row.getS(0, "nome_form"));
            t.putS(0, 2, row.getS(0, "is_locked"));
            for (int s = 1; s <= N_SECTIONS; s++) {
                t.putS(0, 1 + 2 * s, row.getS(0, "section_" + s));
                t.putS(0, 2 + 2 * s, row.getS(0, "section_" + s + "_len"));
            }
            for (int b = 1; b <= 3; b++) {
                t.putS(0, 22 + b, row.getS(0, "rating_" + b));
            }
            for (int i = 1; i <= MAX_ITEMS; i++) {
                t.putS(0, 25 + i, row.getS(0, "item_" + i));
            }
            return t;
        }
    }

    /** What a group of gradings of one form adds up to. */
    private static class Acc {
        final Form f;
        int n = 0;
        /** the first grading's row */
        int first = -1;
        double sumAvg = 0;
        final int[] bands = new int[4];
        final double[] itemSum;
        final int[] itemN;
        final int[][] itemBands;
        final int[] itemShortcuts;
        final List<Map<Integer, Integer>> itemValues = new ArrayList<>();
        final double[] secSum = new double[N_SECTIONS];
        final int[] secN = new int[N_SECTIONS];

        Acc(Form f) {
            this.f = f;
            int k = f.items.numRows();
            itemSum = new double[k];
            itemN = new int[k];
            itemBands = new int[k][4];
            itemShortcuts = new int[k];
            for (int i = 0; i < k; i++) {
                itemValues.add(new TreeMap<>());
            }
        }

        void add(LTitledTable g, int r) {
            if (n++ == 0) {
                first = r;
            }
            sumAvg += f.average(g, r);
            for (int i = 0; i < f.items.numRows(); i++) {
                String v = f.value(g, r, i);
                if (v.isEmpty()) {
                    continue;
                }
                int val = U.cint(v);
                itemSum[i] += val;
                itemN[i]++;
                itemValues.get(i).merge(val, 1, Integer::sum);
                if (!f.nonScoring[i]) {
                    int b = f.band(val);
                    bands[b]++;
                    itemBands[i][b]++;
                    if (b == 0 && (f.items.getI(i, 8) != 0 || f.items.getI(i, 10) != 0)) {
                        itemShortcuts[i]++;
                    }
                }
            }
            for (int s = 0; s < N_SECTIONS; s++) {
                int w = g.getI(r, "sectionweight_" + (s + 1));
                if (w > 0) {
                    secSum[s] += (double) g.getI(r, "score_" + (s + 1)) / w;
                    secN[s]++;
                }
            }
        }

        String average() {
            return fmt(n == 0 ? 0 : sumAvg / n);
        }

        /** A row of the tracked-calls tables: 0 code, 1 name, 2 gradings, 3 average, 4..7 bands. */
        void counts(LTable lt, int r, String code, String name) {
            lt.putS(r, 0, code);
            lt.putS(r, 1, name);
            lt.putI(r, 2, n);
            lt.putS(r, 3, average());
            for (int b = 0; b < 4; b++) {
                lt.putI(r, 4 + b, bands[b]);
            }
        }

        /** A row of the average tables: the items' and the sections' averages ("" when none). */
        void averages(LTable lt, int r, String code, String name) {
            lt.putS(r, 0, code);
            lt.putS(r, 1, name);
            lt.putI(r, 2, n);
            for (int i = 0; i < itemN.length; i++) {
                lt.putS(r, f.column[i], itemN[i] == 0 ? "" : fmt(itemSum[i] / itemN[i]));
            }
            for (int s = 0; s < N_SECTIONS; s++) {
                if (f.descriptor.getI(s, 1) > 0) {
                    lt.putS(r, f.descriptor.getI(s, 4), secN[s] == 0 ? "" : fmt(secSum[s] / secN[s]));
                }
            }
        }

        /**
         * The scoring items, a title row (no code) before each section's: 0 code, 1 text,
         * 2 average ("-" when none), 3 values, 4..7 values in each band, 8 shortcuts hit.
         */
        LTable scoringItems() {
            LTable lt = new LTable();
            int lastSection = -1;
            for (int i = 0; i < itemN.length; i++) {
                if (f.nonScoring[i]) {
                    continue;
                }
                int r = lt.numRows();
                if (f.section[i] != lastSection) {
                    lastSection = f.section[i];
                    lt.putS(r, 0, "");
                    lt.putS(r, 1, f.descriptor.getS(lastSection, 0));
                    lt.putS(r, 2, "-");
                    r++;
                }
                lt.putS(r, 0, f.items.getS(i, 1));
                lt.putS(r, 1, f.items.getS(i, 2));
                lt.putS(r, 2, itemN[i] == 0 ? "-" : fmt(itemSum[i] / itemN[i]));
                lt.putI(r, 3, itemN[i]);
                for (int b = 0; b < 4; b++) {
                    lt.putI(r, 4 + b, itemBands[i][b]);
                }
                lt.putI(r, 8, itemShortcuts[i]);
            }
            return lt;
        }

        /**
         * The non-scoring items, a row for each value given: 0 code, 1 text, 2 average, 3 values,
         * 4 the value, 5 how many times, 6 values, 7 value type, 8 ranges, 9 mandatory.
         */
        LTable nonScoringItems() {
            LTable lt = new LTable();
            for (int i = 0; i < itemN.length; i++) {
                if (!f.nonScoring[i]) {
                    continue;
                }
                Map<Integer, Integer> values = new LinkedHashMap<>(itemValues.get(i));
                if (values.isEmpty()) {
                    values.put(null, 0);
                }
                for (Map.Entry<Integer, Integer> e : values.entrySet()) {
                    int r = lt.numRows();
                    lt.putS(r, 0, f.items.getS(i, 1));
                    lt.putS(r, 1, f.items.getS(i, 2));
                    lt.putS(r, 2, itemN[i] == 0 ? "-" : fmt(itemSum[i] / itemN[i]));
                    lt.putI(r, 3, itemN[i]);
                    lt.putS(r, 4, e.getKey() == null ? "" : "" + e.getKey());
                    lt.putI(r, 5, e.getValue());
                    lt.putI(r, 6, itemN[i]);
                    lt.putS(r, 7, f.items.getS(i, 5));
                    lt.putS(r, 8, f.items.getS(i, 6));
                    lt.putI(r, 9, f.items.getI(i, 9));
                }
            }
            return lt;
        }
    }
}
