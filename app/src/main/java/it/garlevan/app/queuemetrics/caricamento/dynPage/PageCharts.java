package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphType;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts drawn beside the data blocks of the report pages.
 */
public class PageCharts {

    /** No chart. */
    public static final String PROVIDER_NONE = "NONE";
    /** A chart drawn in the browser from the block's table. */
    public static final String PROVIDER_REACT = "REACT";

    /**
     * The chart of one block. The page holds a div "pic" + the related table id; the script
     * asks the page's drawQmChart(divId, tableId, types) to draw the table into it.
     */
    public static class QmPageChart {

        private String provider = "";
        private String parms = "";
        private String relatedTableId = "";

        /**
         * The chart for a provider (REACT; any other value, NONE included, draws nothing) and its
         * parameters (the chart types, see {@link #chartTypes}).
         */
        public static QmPageChart factory(String provider, String parms) {
            QmPageChart c = new QmPageChart();
            c.provider = provider == null ? "" : provider.trim();
            c.parms = parms == null ? "" : parms;
            return c;
        }

        public void setRelatedTableId(String relatedTableId) {
            this.relatedTableId = relatedTableId;
        }

        /**
         * The script that draws the chart; "" when there is none to draw. Characters that can't
         * be in a table id are left out of the id.
         */
        public String getJavaScript() {
            if (!provider.equalsIgnoreCase(PROVIDER_REACT)) {
                return "";
            }
            StringBuilder types = new StringBuilder();
            for (ReactGraphType t : chartTypes(parms)) {
                types.append(types.length() == 0 ? "" : ", ").append("'").append(t.name()).append("'");
            }
            String id = relatedTableId == null ? "" : relatedTableId.replaceAll("[^A-Za-z0-9_.-]", "");
            return "drawQmChart('pic" + id + "', '" + id + "', [" + types + "]);\n";
        }
    }

    /**
     * The chart types a chart's parameters name: the words (separated by spaces, commas or
     * semicolons, any case) that are a {@link ReactGraphType}, in their order; other words (the
     * columns to draw) are skipped. Parameters naming no type give a bar chart.
     */
    public static List<ReactGraphType> chartTypes(String parms) {
        List<ReactGraphType> res = new ArrayList<>();
        for (String w : (parms == null ? "" : parms).trim().split("[\\s,;]+")) {
            for (ReactGraphType t : ReactGraphType.values()) {
                if (t.name().equalsIgnoreCase(w) && !res.contains(t)) {
                    res.add(t);
                }
            }
        }
        if (res.isEmpty()) {
            res.add(ReactGraphType.BAR);
        }
        return res;
    }
}
