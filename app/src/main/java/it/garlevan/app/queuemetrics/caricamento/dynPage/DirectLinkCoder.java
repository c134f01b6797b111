package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "recipe" of a query: the context keys that define a report or realtime query (report,
 * queues, filters...), written as one string that can be stored (saved queries, table
 * qm_queries) and later put back into a session's context.
 *
 * The string is a URL query string, "key=value&amp;key=value", keys and values URL-encoded as
 * UTF-8, in the order the items were added; items with an empty value are left out. For example
 * CODA_qmreport=12&amp;CODA_queuesIn=300%7C301&amp;CODA_dtInizio=2024-01-01+00%3A00%3A00.
 *
 * The period (CODA_dtInizio / CODA_dtFine) is not part of {@link #loadFromContext}: a caller that
 * wants to keep it adds it with {@link #addContextItem}.
 */
public class DirectLinkCoder {

    /**
     * The keys of a query, as the report and realtime pages and SearchQuery read them (not the
     * short-call limits: a classic search takes the defaults of the moment).
     */
    static final String[] QUERY_KEYS = {
            "CODA_qmreport", "CODA_input", "CODA_queuesIn", "CODA_file", "CODA_offset_orario",
            "CODA_agentSet", "CODA_composizione", "CODA_multistint", "CODA_hourly_slot",
            "CODA_sla_initial_max", "CODA_sla_initial_int", "CODA_sla_max", "CODA_sla_int",
            "CODA_F_supervision", "CODA_F_supervisionID", "CODA_F_idLocation", "CODA_F_idAgentGroup",
            "CODA_F_agenteFiltro", "CODA_F_outcome", "CODA_F_server", "CODA_F_disconnection",
            "CODA_F_asteriskid", "CODA_F_caller", "CODA_F_dnis", "CODA_F_ivr",
            "CODA_F_wait_min", "CODA_F_wait_max", "CODA_F_calldur_min", "CODA_F_calldur_max",
            "CODA_F_enterpos_min", "CODA_F_enterpos_max", "CODA_F_attempts_min", "CODA_F_attempts_max",
            "CODA_F_callskills", "CODA_F_calltags", "CODA_F_features",
            "CODA_F_noncont_days", "CODA_F_noncont_r1_from", "CODA_F_noncont_r1_to",
            "CODA_F_noncont_r2_from", "CODA_F_noncont_r2_to",
            "CODA_F_variables", "CODA_F_client", "CODA_F_case", "CODA_F_lostAttemptFor", "CODA_F_nrm_caller",
            "REALTIME_F_idLocation"
    };

    /**
     * The keys of the period; a recipe sets them or leaves them unset.
     */
    static final String[] DATE_KEYS = {"CODA_dtInizio", "CODA_dtFine", "CODA_dtPeriod"};

    private final Map<String, String> items = new LinkedHashMap<>();

    /**
     * The query keys the context holds.
     */
    public static DirectLinkCoder loadFromContext(LContext ctx) {
        DirectLinkCoder c = new DirectLinkCoder();
        for (String k : QUERY_KEYS) {
            c.addContextItem(ctx, k);
        }
        return c;
    }

    /**
     * Adds the context's value of the key (a text or a number; nothing when the context holds
     * none).
     */
    public DirectLinkCoder addContextItem(LContext ctx, String key) {
        Object v = ctx.get(key);
        if (v instanceof String || v instanceof Number) {
            items.put(key, v.toString());
        }
        return this;
    }

    /**
     * The recipe, after the prefix (e.g. the start of a link; "" for the recipe alone).
     */
    public String encodeShort(String prefix) {
        StringBuilder sb = new StringBuilder(Str.s(prefix));
        String sep = "";
        for (Map.Entry<String, String> e : items.entrySet()) {
            if (!e.getValue().isEmpty()) {
                sb.append(sep).append(Str.urlencode(e.getKey())).append('=').append(Str.urlencode(e.getValue()));
                sep = "&";
            }
        }
        return sb.toString();
    }

    /**
     * Puts the recipe into the context: first the query and period keys are removed (the period with
     * the fields of the search form, CODA_dtInizio_date...), so nothing
     * of an earlier query is left over (nor the mark of a query of the reports page, whose data
     * source the classic search drops), then each item of the recipe is set.
     *
     * @return the number of items set
     */
    public static int importInContext(LContext ctx, String recipe) {
        for (String k : QUERY_KEYS) {
            ctx.remove(k);
        }
        for (String k : DATE_KEYS) {
            ctx.eliminaPrefisso(k);
        }
        ctx.remove("CODA_infer_agent_set_from_filter");
        int n = 0;
        for (String item : Str.s(recipe).split("&")) {
            int eq = item.indexOf('=');
            String key = Str.urldecode(eq < 0 ? item : item.substring(0, eq)).trim();
            if (!key.isEmpty()) {
                ctx.putS(key, eq < 0 ? "" : Str.urldecode(item.substring(eq + 1)));
                n++;
            }
        }
        return n;
    }
}
