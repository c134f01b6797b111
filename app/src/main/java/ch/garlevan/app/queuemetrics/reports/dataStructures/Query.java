package ch.garlevan.app.queuemetrics.reports.dataStructures;

import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The query of a report: its period, its queues (ids of code_possibili), the filter on the calls
 * (the filter-engine text "(and (CODA_F_... value) ...)", or the same with [ ] as the reports
 * page writes it; "" for none) and the report settings (null fields: the system defaults).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Query implements Serializable {

    public TimeRange timeRange = new TimeRange();
    public List<String> queues = new ArrayList<>();
    public String filters = "";
    public Settings settings = new Settings();

    /**
     * The result of reading a recipe.
     */
    public static class FromRecipe {
        public Query query;
    }

    /**
     * Today, no queues, no filter, the settings of the properties.
     */
    public static Query buildDefaultQuery(LProperties props) {
        Query q = new Query();
        q.settings = Settings.buildWithDefaults(props);
        return q;
    }

    /**
     * Reads a query recipe, the URL query string of context keys that DirectLinkCoder writes
     * (keys that are no query item, such as "report", are skipped). CODA_dtInizio and CODA_dtFine make a FIXED period (without both it
     * is today); CODA_queuesIn holds the queues separated by "|"; the keys of the settings (hourly
     * slot, SLA, short calls, supervision, data source, multi-stint) override the defaults; every
     * other CODA_F_ key that has a value becomes a condition of the filter, in the recipe's order.
     */
    public static FromRecipe buildQueryFromRecipe(String recipe, LProperties props) {
        Map<String, String> m = Esc.urldecodeMap(recipe == null ? "" : recipe);
        Query q = buildDefaultQuery(props);
        Settings s = q.settings;
        String from = Str.s(m.get("CODA_dtInizio"));
        String to = Str.s(m.get("CODA_dtFine"));
        if (!from.isEmpty() && !to.isEmpty()) {
            q.timeRange = TimeRange.build(TimeRange.FIXED, from, to);
        }
        for (String queue : Str.split(Str.s(m.get("CODA_queuesIn")), "|")) {
            if (!queue.trim().isEmpty()) {
                q.queues.add(queue.trim());
            }
        }
        TokenizedFilter f = TokenizedFilter.And();
        boolean anyFilter = false;
        for (Map.Entry<String, String> e : m.entrySet()) {
            String k = e.getKey();
            String v = e.getValue();
            if (v.isEmpty()) {
                continue;
            }
            switch (k) {
                case "CODA_hourly_slot": s.setHourlySlot(U.cint(v)); break;
                case "CODA_sla_initial_int": s.setSlaInitialInterval(U.cint(v)); break;
                case "CODA_sla_int": s.setSlaInterval(U.cint(v)); break;
                case "CODA_sla_initial_max": s.setSlaMaxInitialDelay(U.cint(v)); break;
                case "CODA_sla_max": s.setSlaMaxMonitoredDelay(U.cint(v)); break;
                case "CODA_F_shortcall_wait": s.setShortcallWaitLimit(U.cint(v)); break;
                case "CODA_F_shortcall_talk": s.setShortcallTalkLimit(U.cint(v)); break;
                case "CODA_F_shortcall_attempt": s.setShortcallAttemptWaitLimit(U.cint(v)); break;
                case "CODA_F_supervision": s.setSupervised(U.cint(v)); break;
                case "CODA_file": s.setDataSource(v); break;
                case "CODA_multistint": s.setMultiStint(U.cint(v)); break;
                default:
                    if (k.startsWith("CODA_F_")) {
                        f.add(TokenizedFilter.build(k, v));
                        anyFilter = true;
                    }
            }
        }
        q.filters = anyFilter ? f.toString() : "";
        FromRecipe r = new FromRecipe();
        r.query = q;
        return r;
    }

    /**
     * The parameters of a data block given as "KEY=value" items separated by "&amp;" or by line
     * ends, URL-encoded (a grouping: GROUPING_REQUESTOR, GROUPING_PARM1, GROUPING_PARM2).
     */
    public static Map<String, String> getParameterMapFromParameterString(String s) {
        return Esc.urldecodeMap(Str.s(s).replaceAll("[\\r\\n]+", "&"));
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public List<String> getQueues() {
        return queues;
    }

    public void setQueues(List<String> queues) {
        this.queues = queues;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        return "Query{timeRange=" + timeRange + ", queues=" + queues + ", filters='" + filters + "', settings=" + settings + "}";
    }
}
