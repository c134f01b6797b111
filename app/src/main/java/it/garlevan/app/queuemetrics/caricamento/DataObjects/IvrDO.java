package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrCase;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrMenu;
import it.garlevan.app.queuemetrics.caricamento.ivr.BO.IvrTree;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.DataColumn;

import java.util.Map;

/**
 * Blocks on the IVR paths of the calls.
 */
public class IvrDO extends BasicDO {

    public static final String THIS_DO = "IvrDO";

    /** the IVR menus the calls went through and the digits pressed in each (IvrTree) */
    public static final String IVR_TREE = "IvrTree";

    @Override
    public SmartTable dispatch(String sMethod, String sParams) throws TechException {
        if (sMethod.equals(IVR_TREE)) return computeIvrTree();
        else throw new TechException("Class " + THIS_DO + ": unknown graph '" + sMethod + "'");
    }

    /**
     * The tree of the taken, lost and IVR-only calls: one row per menu (its path, "/main/sales")
     * and digit pressed there, by path and digit: 0 path, 1 digit, 2 where it led (the next menu,
     * "Q:queue" or "G:goal"), 3 times pressed, 4-6 average, shortest and longest time in the menu,
     * 7-9 the same from the start of the call, 10 calls that then reached a goal, 11 calls lost
     * after it in the IVR.
     */
    private SmartTable computeIvrTree() {
        initBasicDO();
        IvrTree tree = new IvrTree();
        tree.traceAll(ltOK, ltKO, ltIR);
        Map<String, IvrMenu> menus = tree.getTree();
        LTable lt = new LTable();
        for (String path : FA.sortKeys(menus)) {
            Map<String, IvrCase> digits = menus.get(path).destinations;
            for (String digit : FA.sortKeys(digits)) {
                IvrCase ic = digits.get(digit);
                int r = lt.numRows();
                lt.putS(r, 0, path);
                lt.putS(r, 1, digit);
                lt.putS(r, 2, ic.getNextAsString());
                lt.putI(r, 3, ic.currIvr.getHits());
                lt.putI(r, 4, ic.currIvr.getAvg());
                lt.putI(r, 5, ic.currIvr.getMin());
                lt.putI(r, 6, ic.currIvr.getMax());
                lt.putI(r, 7, ic.totIvr.getAvg());
                lt.putI(r, 8, ic.totIvr.getMin());
                lt.putI(r, 9, ic.totIvr.getMax());
                lt.putI(r, 10, ic.nGoalsAfter);
                lt.putI(r, 11, ic.nLostAfter);
            }
        }

        T = new SmartTable("T_" + IVR_TREE, lt);
        T.setDecoder(oDec);
        T.withCol("ivrt_menu", oDec.k("ivrt_menu"), 0, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("ivrt_digit", oDec.k("ivrt_digit"), 1, "40", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("ivrt_next", oDec.k("ivrt_next"), 2, "150", DataColumn.as(Cell.Contents.TEXT), null);
        T.withCol("ivrt_n_calls", oDec.k("ivrt_n_calls"), 3, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ivrt_avg_step", oDec.k("ivrt_avg_step"), 4, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_min_step", oDec.k("ivrt_min_step"), 5, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_max_step", oDec.k("ivrt_max_step"), 6, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_avg_total", oDec.k("ivrt_avg_total"), 7, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_min_total", oDec.k("ivrt_min_total"), 8, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_max_total", oDec.k("ivrt_max_total"), 9, "60", DataColumn.as(Cell.Contents.HMS_DURATION), null);
        T.withCol("ivrt_n_goals", oDec.k("ivrt_n_goals"), 10, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        T.withCol("ivrt_n_lost", oDec.k("ivrt_n_lost"), 11, "60", DataColumn.as(Cell.Contents.NUMBER), null);
        return T;
    }
}
