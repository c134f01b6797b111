package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.SkillsCalc;
import it.garlevan.app.queuemetrics.smartTableDecorators.GroupingDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.List;
import java.util.Map;

/**
 * Blocks on the taken calls (ltOK, see LtCallsOK), and on the skills the calls asked for.
 */
public class CallOkDO extends BasicDO {

    public static final String THIS_DO = "OkDO";

    /** taken calls by DNIS */
    public static final String DNIS_OK = "DnisOk";
    /** the report details on top of each exported page */
    public static final String HEADER = "HDRRpt";
    /** the calls (taken, lost and IVR-only) by the skills they asked for (SkillsCalc) */
    public static final String SKILLS = "Skills";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(DNIS_OK)) return computeDnisOk();
        else if (sMethod.equals(HEADER)) return computeReportDetails();
        else if (sMethod.equals(SKILLS)) return computeSkills();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * One row per DNIS the taken calls came in on, most calls first: 0 DNIS, 1 its description
     * (DATI_decode_dnis; "untracked" for calls without one), 2 calls, 3 share of the taken calls,
     * 4 average wait, 5 average talk time.
     */
    private SmartTable computeDnisOk() {
        initBasicDO();
        LTable lt = new LTable();
        for (Map.Entry<String, List<Integer>> e : groupRows(ltOK, 16).entrySet()) {
            List<Integer> rows = e.getValue();
            int r = lt.numRows();
            lt.putS(r, 0, e.getKey());
            lt.putS(r, 1, dnisLabel(e.getKey()));
            lt.putI(r, 2, rows.size());
            lt.putD(r, 3, (double) rows.size() / ltOK.numRows());
            lt.putI(r, 4, sumOf(ltOK, rows, 3) / rows.size());
            lt.putI(r, 5, sumOf(ltOK, rows, 4) / rows.size());
        }
        lt.sortI(2, false);

        T = new SmartTable("T_" + DNIS_OK, lt);
        T.setDecoder(oDec);
        T.addColumn(oDec.k("clok_nbsp"), 0, "15", new GroupingDecor(THIS_DO + "." + DNIS_OK, 0));
        T.withCol("clok_dnis", oDec.k("clok_dnis"), 1, "200", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("clok_n_calls", oDec.k("clok_n_calls"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clok_percent", oDec.k("clok_percent"), 3, "60", DataColumn.as(Cell.Contents.PERCENTAGE), null);
        T.withCol("clok_avg_wait", oDec.k("clok_avg_wait"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("clok_avg_talk", oDec.k("clok_avg_talk"), 5, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        return T;
    }

    /**
     * One row per skill the calls carry, by the skill's description (DATI_skills): the calls that
     * asked for it, the lowest, average and highest level asked, their average wait and talk
     * time (SkillsCalc).
     */
    private SmartTable computeSkills() {
        initBasicDO();
        SkillsCalc calc = new SkillsCalc();
        calc.init(FA.takenAsList(ltOK), FA.lostAsList(ltKO), FA.ivrAsList(ltIR));
        calc.setKnownSkills(oC.getLt("DATI_skills"));
        LTable lt = calc.calcReport();

        T = new SmartTable("T_" + SKILLS, lt);
        T.setDecoder(oDec);
        T.withCol("clok_skill_name", oDec.k("clok_skill_name"), 1, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("clok_n_calls", oDec.k("clok_n_calls"), 2, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clok_skill_minlevel", oDec.k("clok_skill_minlevel"), 3, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clok_skill_avglevel", oDec.k("clok_skill_avglevel"), 5, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clok_skill_maxlevel", oDec.k("clok_skill_maxlevel"), 4, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("clok_skill_avgwait", oDec.k("clok_skill_avgwait"), 7, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("clok_skill_avgtalk", oDec.k("clok_skill_avgtalk"), 8, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        return T;
    }
}
