/*
 * Collects report search criteria in one mutable object and turns them into two other forms. build
 * reads each criterion from CODA_* keys of an LContext, and reset passes those same keys, plus the
 * SLA and hourly-slot ones, to eliminaPrefisso. toParams renders the criteria as a flat
 * name-to-string map that keeps only non-empty strings and positive numbers. asFilter nests them
 * as TokenizedFilter nodes under a filter the caller supplies, using the same context key names.
 * The nested NonContig holds the day string and two hour ranges, and it must be set, as build
 * does, before toParams or asFilter reads it.
 */
package it.garlevan.app.queuemetrics.DO;

import ch.garlevan.app.queuemetrics.reports.filters.PF_InfoRecord;
import ch.garlevan.app.queuemetrics.reports.filters.parser.TokenizedFilter;

import it.garlevan.app.queuemetrics.caricamento.caricaCodaFast;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ritorna un oggetto SearchQuery (DB Agnostic) a partire
 * da un repository di parametri.
 */
public class SearchQuery implements it.garlevan.app.queuemetrics.DO.DataObject<SearchQuery> {

    /**
     * Not set by build; only toString reads it.
     */
    public String nameOfQuery = "";

    public int queueId = 0;

    public String queuesIn = "";

    /**
     * build puts 0 here whatever the context holds.
     */
    public int reportId = 0;

    public Date dtFrom;

    public Date dtTo;

    public String file = "";

    /**
     * Left empty by build; toParams sends it as one pipe-joined value, e.g. ["101","102"] becomes
     * "101|102".
     */
    public List<String> agents = new ArrayList<>();

    public String agent = "";

    public int locationId = 0;

    public int agentGroupId = 0;

    public String outcome = "";

    public String asteriskCallId = "";

    public String callerId = "";

    /**
     * In the duration, position and attempt bounds below, 0 means no bound: toParams and range
     * drop any value that is not positive.
     */
    public int waitDurMin = 0;

    public int waitDurMax = 0;

    public int callDurMin = 0;

    public int callDurMax = 0;

    public String disconnectionCause = "";

    public int enterPosMin = 0;

    public int enterPosMax = 0;

    public int minAttempts = 0;

    public int maxAttempts = 0;

    public String dnis = "";

    public String ivrChoice = "";

    public String server = "";

    /**
     * True only when CODA_F_supervision reads exactly 1; toParams sends it as "1" or leaves it
     * out.
     */
    public boolean mySupervision = false;

    public int supervisorId = 0;

    public String shortWait = "";

    public String shortTalk = "";

    public String shortAtt = "";

    public String calltag = "";

    public String callfeature = "";

    public String callskillentries = "";

    public String variables = "";

    public String popup_atomicQ = "";

    public String popup_normalizedNo = "";

    /**
     * Parsed with U.cint from the CODA_offset_orario string, unlike the other numeric fields,
     * which use getI.
     */
    public int timeZoneOffset = 0;

    public boolean joinMultiStintCalls = false;

    /**
     * Null on a fresh instance and replaced by build; toParams and asFilter read its fields
     * directly, so set it before calling them.
     */
    public NonContig nonContigTime = null;

    /**
     * Copied from CODA_composizione and CODA_agentSet; toParams emits them as queueSet and
     * agentSet, and asFilter does not use them.
     */
    public String calcCodaComposizione = "";
    public String calcAgentiCorrenti = "";

    /**
     * Days-of-week string and two hour ranges, all kept as text; timeRange compares the hours as
     * strings, so they must share one fixed-width format to order correctly.
     */
    public static class NonContig {
        String dows = "";
        String minHour1 = "";
        String maxHour1 = "";
        String minHour2 = "";
        String maxHour2 = "";

        /**
         * Copies the five strings as given; they must be non-null because timeRange calls isEmpty
         * on the hour values.
         */
        public static NonContig build(String dows, String minHour1, String maxHour1, String minHour2, String maxHour2) {
            NonContig n = new NonContig();
            n.dows = dows;
            n.minHour1 = minHour1;
            n.maxHour1 = maxHour1;
            n.minHour2 = minHour2;
            n.maxHour2 = maxHour2;

            return n;
        }
    }

    /**
     * Build the object from LContext
     * @param tpfCxt the context
     * @return a valid SearchQuery object
     */
    public static SearchQuery build(LContext tpfCxt) {

        // Each getI or getS call maps one context key to one field, and every key read here also
        // appears in reset.
        SearchQuery q = new SearchQuery();

        q.queueId = tpfCxt.getI("CODA_input");
        q.queuesIn = tpfCxt.getS("CODA_queuesIn");
        q.reportId = 0;

        q.file = tpfCxt.getS("CODA_file");

        // A named period wins over explicit dates: it is resolved to a start and an end, and both
        // are written back to CODA_dtInizio and CODA_dtFine so later readers of the context see
        // the same bounds as this object.
        if (tpfCxt.defined("CODA_dtPeriod")) {
            caricaCodaFast.TimePeriod p = caricaCodaFast.solveTimePeriod(tpfCxt.getS("CODA_dtPeriod"));
            q.dtFrom = p.dtInizio;
            q.dtTo = p.dtFine;
            tpfCxt.putS("CODA_dtInizio", U.gtData("yyyy-MM-dd HH:mm:ss", q.dtFrom));
            tpfCxt.putS("CODA_dtFine", U.gtData("yyyy-MM-dd HH:mm:ss", q.dtTo));
        } else {
            // Without a period the dates are parsed from the explicit strings, in the same
            // yyyy-MM-dd HH:mm:ss pattern that the other branch writes.
            q.dtFrom = U.stringToDate(tpfCxt.getS("CODA_dtInizio"), "yyyy-MM-dd HH:mm:ss");
            q.dtTo = U.stringToDate(tpfCxt.getS("CODA_dtFine"), "yyyy-MM-dd HH:mm:ss");
        }

        q.timeZoneOffset = U.cint(tpfCxt.getS("CODA_offset_orario"));

        // Flags are true only for the exact integer 1; any other value gives false.
        q.mySupervision = tpfCxt.getI("CODA_F_supervision") == 1;
        q.locationId = tpfCxt.getI("CODA_F_idLocation");
        q.agentGroupId = tpfCxt.getI("CODA_F_idAgentGroup");
        q.supervisorId = tpfCxt.getI("CODA_F_supervisionID");
        q.agent = tpfCxt.getS("CODA_F_agenteFiltro");

        q.joinMultiStintCalls = tpfCxt.getI("CODA_multistint") == 1;
        q.outcome = tpfCxt.getS("CODA_F_outcome");
        q.server = tpfCxt.getS("CODA_F_server");
        q.disconnectionCause = tpfCxt.getS("CODA_F_disconnection");
        q.asteriskCallId = tpfCxt.getS("CODA_F_asteriskid");
        q.callerId = tpfCxt.getS("CODA_F_caller");
        q.dnis = tpfCxt.getS("CODA_F_dnis");
        q.ivrChoice = tpfCxt.getS("CODA_F_ivr");

        q.waitDurMin = tpfCxt.getI("CODA_F_wait_min");
        q.waitDurMax = tpfCxt.getI("CODA_F_wait_max");

        q.callDurMin = tpfCxt.getI("CODA_F_calldur_min");
        q.callDurMax = tpfCxt.getI("CODA_F_calldur_max");

        q.enterPosMin = tpfCxt.getI("CODA_F_enterpos_min");
        q.enterPosMax = tpfCxt.getI("CODA_F_enterpos_max");

        q.minAttempts = tpfCxt.getI("CODA_F_attempts_min");
        q.maxAttempts = tpfCxt.getI("CODA_F_attempts_max");

        q.shortWait = tpfCxt.getS("CODA_F_shortcall_wait");
        q.shortTalk = tpfCxt.getS("CODA_F_shortcall_talk");
        q.shortAtt = tpfCxt.getS("CODA_F_shortcall_attempt");

        // A NonContig is built even when all five strings are empty; timeRanges later treats two
        // empty ranges as no time restriction.
        q.nonContigTime = NonContig.build(
                tpfCxt.getS("CODA_F_noncont_days"),
                tpfCxt.getS("CODA_F_noncont_r1_from"),
                tpfCxt.getS("CODA_F_noncont_r1_to"),
                tpfCxt.getS("CODA_F_noncont_r2_from"),
                tpfCxt.getS("CODA_F_noncont_r2_to"));

        q.calcAgentiCorrenti = tpfCxt.getS("CODA_agentSet");
        q.calcCodaComposizione = tpfCxt.getS("CODA_composizione");

        q.calltag = tpfCxt.getS("CODA_F_calltags");
        q.callfeature = tpfCxt.getS("CODA_F_features");
        q.callskillentries = tpfCxt.getS("CODA_F_callskills");

        q.popup_atomicQ = tpfCxt.getS("CODA_F_atomicQueueFilter");
        q.popup_normalizedNo = tpfCxt.getS("CODA_F_nrm_caller");

        q.variables = tpfCxt.getS("CODA_F_variables");

        return q;
    }

    /**
     * Passes every key that build reads to eliminaPrefisso, plus CODA_qmreport and the SLA and
     * hourly-slot keys that build does not read; a key added to build needs a matching line here
     * to be cleared as well.
     */
    public static void reset(LContext tpfCxt) {
        tpfCxt.eliminaPrefisso("CODA_input");
        tpfCxt.eliminaPrefisso("CODA_queuesIn");
        tpfCxt.eliminaPrefisso("CODA_qmreport");
        tpfCxt.eliminaPrefisso("CODA_file");
        tpfCxt.eliminaPrefisso("CODA_dtInizio");
        tpfCxt.eliminaPrefisso("CODA_dtFine");
        tpfCxt.eliminaPrefisso("CODA_dtPeriod");
        tpfCxt.eliminaPrefisso("CODA_offset_orario");
        tpfCxt.eliminaPrefisso("CODA_F_supervision");
        tpfCxt.eliminaPrefisso("CODA_F_idLocation");
        tpfCxt.eliminaPrefisso("CODA_F_idAgentGroup");
        tpfCxt.eliminaPrefisso("CODA_F_supervisionID");
        tpfCxt.eliminaPrefisso("CODA_F_agenteFiltro");
        tpfCxt.eliminaPrefisso("CODA_multistint");
        tpfCxt.eliminaPrefisso("CODA_F_outcome");
        tpfCxt.eliminaPrefisso("CODA_F_server");
        tpfCxt.eliminaPrefisso("CODA_F_disconnection");
        tpfCxt.eliminaPrefisso("CODA_F_asteriskid");
        tpfCxt.eliminaPrefisso("CODA_F_caller");
        tpfCxt.eliminaPrefisso("CODA_F_dnis");
        tpfCxt.eliminaPrefisso("CODA_F_ivr");
        tpfCxt.eliminaPrefisso("CODA_F_wait_min");
        tpfCxt.eliminaPrefisso("CODA_F_wait_max");
        tpfCxt.eliminaPrefisso("CODA_F_calldur_min");
        tpfCxt.eliminaPrefisso("CODA_F_calldur_max");
        tpfCxt.eliminaPrefisso("CODA_F_enterpos_min");
        tpfCxt.eliminaPrefisso("CODA_F_enterpos_max");
        tpfCxt.eliminaPrefisso("CODA_F_attempts_min");
        tpfCxt.eliminaPrefisso("CODA_F_attempts_max");
        tpfCxt.eliminaPrefisso("CODA_F_callskills");
        tpfCxt.eliminaPrefisso("CODA_F_calltags");
        tpfCxt.eliminaPrefisso("CODA_F_features");
        tpfCxt.eliminaPrefisso("CODA_F_noncont_days");
        tpfCxt.eliminaPrefisso("CODA_F_noncont_r1_from");
        tpfCxt.eliminaPrefisso("CODA_F_noncont_r1_to");
        tpfCxt.eliminaPrefisso("CODA_F_noncont_r2_from");
        tpfCxt.eliminaPrefisso("CODA_F_noncont_r2_to");
        tpfCxt.eliminaPrefisso("CODA_F_shortcall_wait");
        tpfCxt.eliminaPrefisso("CODA_F_shortcall_talk");
        tpfCxt.eliminaPrefisso("CODA_F_shortcall_attempt");
        tpfCxt.eliminaPrefisso("CODA_F_atomicQueueFilter");
        tpfCxt.eliminaPrefisso("CODA_F_nrm_caller");
        tpfCxt.eliminaPrefisso("CODA_F_variables");

        tpfCxt.eliminaPrefisso("CODA_agentSet");
        tpfCxt.eliminaPrefisso("CODA_composizione");

        tpfCxt.eliminaPrefisso("CODA_sla_initial_max");
        tpfCxt.eliminaPrefisso("CODA_sla_initial_int");
        tpfCxt.eliminaPrefisso("CODA_sla_max");
        tpfCxt.eliminaPrefisso("CODA_sla_int");
        tpfCxt.eliminaPrefisso("CODA_hourly_slot");
    }

    /** 
     * Turn the search query into an HTTP pars structure
     */

    public Map<String, String> toParams() {

        // Parameter names differ from the context keys, e.g. CODA_F_wait_min becomes waitDurMin;
        // an unset criterion leaves no key at all rather than an empty one.
        Map<String, String> parms = new HashMap<>();

        addParm(parms, "queues", queuesIn);
        addParm(parms, "dtFrom", U.gtData("yyyy-MM-dd HH:mm:ss", dtFrom));
        addParm(parms, "dtTo", U.gtData("yyyy-MM-dd HH:mm:ss", dtTo));
        // An empty agent list joins to "", which addParm then drops.
        addParm(parms, "agents", joinList(agents, "|"));
        addParm(parms, "agent", agent);
        addParm(parms, "locationId", locationId);
        addParm(parms, "agentGroupId", agentGroupId);
        addParm(parms, "outcome", outcome);
        addParm(parms, "callId", asteriskCallId);
        addParm(parms, "callerId", callerId);
        // With waitDurMin 0 and waitDurMax 30, only waitDurMax=30 is emitted, because addParm
        // drops the zero bound.
        addInterval(parms, "waitDur", waitDurMin, waitDurMax);
        addInterval(parms, "callDur", callDurMin, callDurMax);
        addParm(parms, "disconnection", disconnectionCause);
        addInterval(parms, "enterPos", enterPosMin, enterPosMax);
        addInterval(parms, "attempts", minAttempts, maxAttempts);
        addParm(parms, "dnis", dnis);
        addParm(parms, "ivr", ivrChoice);
        addParm(parms, "server", server);
        // Booleans become "1" when true and an empty string when false, which addParm then omits.
        addParm(parms, "supervisionOnly", mySupervision ? "1" : "");
        addParm(parms, "supervisorId", supervisorId);
        addParm(parms, "tzOffset", timeZoneOffset);
        addParm(parms, "joinMultiStint", joinMultiStintCalls ? "1" : "");
        // Reads nonContigTime directly, so it must be non-null here.
        addParm(parms, "nonContig_dow", nonContigTime.dows);

        addInterval(parms, "nonContig_range1", nonContigTime.minHour1, nonContigTime.maxHour1);
        addInterval(parms, "nonContig_range2", nonContigTime.minHour2, nonContigTime.maxHour2);

        addParm(parms, "shortwait", shortWait);
        addParm(parms, "shorttalk", shortTalk);
        addParm(parms, "shortatt", shortAtt);
        addParm(parms, "calltag", calltag);
        addParm(parms, "callftr", callfeature);
        addParm(parms, "skills", callskillentries);

        addParm(parms, "queueSet", calcCodaComposizione);
        addParm(parms, "agentSet", calcAgentiCorrenti);

        return parms;
    }

    /**
     * Omits empty strings; v must be non-null because length() is called on it.
     */
    private void addParm(Map<String, String> p, String name, String v) {
        if (v.length() > 0) {
            p.put(name, v);
        }
    }

    /**
     * Omits zero and negative numbers, e.g. supervisorId 0 adds nothing while 7 adds "7".
     */
    private void addParm(Map<String, String> p, String name, int v) {
        if (v > 0) {
            p.put(name, Integer.toString(v));
        }
    }

    /**
     * The sum test skips the pair only as a whole; each bound is still checked on its own by
     * addParm, so min 0 and max 45 yields only nameMax=45.
     */
    private void addInterval(Map<String, String> p, String name, int min, int max) {
        if (min + max > 0) {
            addParm(p, name + "Min", min);
            addParm(p, name + "Max", max);
        }
    }

    /**
     * Enters when either string is non-empty; e.g. min "08:00" with max "" adds only nameMin,
     * because addParm drops the empty one.
     */
    private void addInterval(Map<String, String> p, String name, String min, String max) {
        if ((min.length() + max.length()) > 0) {
            addParm(p, name + "Min", min);
            addParm(p, name + "Max", max);
        }
    }

    /**
     * Puts the separator only between items: ["a","b","c"] gives "a|b|c", one item gives just that
     * item, and an empty list gives "".
     */
    private String joinList(List<String> l, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(l.get(i));
        }
        return sb.toString();
    }

    /**
     * Everything is ANDed with the caller's txt filter. Leaf nodes are named after the context
     * keys that build reads, so each filter name matches its CODA_F_* source. Ranges, time windows
     * and variables go through range, timeRanges and multipleVariables, and skills go through
     * PF_InfoRecord.toSkill.
     */
    public TokenizedFilter asFilter(TokenizedFilter txt) {

        TokenizedFilter f = TokenizedFilter.And();
        f.add(txt);

        f.add(TokenizedFilter.build("CODA_F_outcome", outcome));
        f.add(TokenizedFilter.build("CODA_F_asteriskid", asteriskCallId));
        f.add(TokenizedFilter.build("CODA_F_caller", callerId));

        // Range nodes hold only positive bounds; two zero bounds leave an "and" node with no
        // conditions.
        f.add(range("CODA_F_wait_min", waitDurMin, "CODA_F_wait_max", waitDurMax));
        f.add(range("CODA_F_calldur_min", callDurMin, "CODA_F_calldur_max", callDurMax));
        f.add(TokenizedFilter.build("CODA_F_disconnection", disconnectionCause));

        f.add(range("CODA_F_enterpos_min", enterPosMin, "CODA_F_enterpos_max", enterPosMax));
        f.add(range("CODA_F_attempts_min", minAttempts, "CODA_F_attempts_max", maxAttempts));

        f.add(TokenizedFilter.build("CODA_F_dnis", dnis));
        f.add(TokenizedFilter.build("CODA_F_ivr", ivrChoice));

        f.add(TokenizedFilter.build("CODA_F_server", server));

        f.add(TokenizedFilter.build("CODA_F_calltags", calltag));
        f.add(TokenizedFilter.build("CODA_F_features", callfeature));
        f.add(PF_InfoRecord.toSkill(callskillentries));

        f.add(TokenizedFilter.build("CODA_F_atomicQueueFilter", popup_atomicQ));
        f.add(TokenizedFilter.build("CODA_F_nrm_caller", popup_normalizedNo));

        // The day filter and the hour windows are added as separate AND members, both read from
        // nonContigTime.
        f.add(TokenizedFilter.build("CODA_F_noncont_days", nonContigTime.dows));
        f.add(timeRanges(nonContigTime));
        f.add(TokenizedFilter.build("CODA_F_shortcall_wait", shortWait));
        f.add(TokenizedFilter.build("CODA_F_shortcall_talk", shortTalk));
        f.add(multipleVariables(variables));
        return f;

    }

    /**
     * Starts the token list with "and" and adds a bound only when it is positive; e.g. minV 0 and
     * maxV 60 give an AND holding just b with 60, and two zero bounds give an AND with no
     * conditions.
     */
    protected TokenizedFilter range(String a, int minV, String b, int maxV) {
        TokenizedFilter t = new TokenizedFilter();
        t.add("and");

        if (minV > 0) {
            t.add(TokenizedFilter.build(a, minV));
        }
        if (maxV > 0) {
            t.add(TokenizedFilter.build(b, maxV));
        }

        return t;
    }

    /**
     * Str.splitAttributes turns txt into key/value pairs. Copying them into a TreeMap sorts the
     * keys, so variables come out in alphabetical key order whatever order txt used. Each pair
     * becomes one CODA_F_variables node, and all are combined with "and".
     */
    protected TokenizedFilter multipleVariables(String txt) {

        Map<String, String> m = new TreeMap<>(Str.splitAttributes(txt));

        TokenizedFilter t = new TokenizedFilter();
        t.add("and");

        for (String k : m.keySet()) {
            t.add(TokenizedFilter.build("CODA_F_variables", k, m.get(k)));
        }
        return t;
    }

    // "=t=" marks an empty range, "=invalid=" a range that cannot be used
    protected TokenizedFilter timeRange(String h1, String h2) {
        // Exactly one empty bound falls through to "=invalid=" at the end; only two empty bounds
        // give "=t=".
        boolean empty1 = h1.isEmpty();
        boolean empty2 = h2.isEmpty();

        if (empty1 && empty2) {
            return TokenizedFilter.build("=t=", "");
        }

        if (!empty1 && !empty2) {
            // Compares the hours as strings, so "10:00" after "09:00" passes but "10:00" after
            // "9:00" is rejected, because '1' sorts before '9'; an end equal to the start is also
            // rejected.
            if (!empty1 && !empty2 && h2.compareTo(h1) <= 0) {
                return TokenizedFilter.build("=invalid=", "");
            } else {
                TokenizedFilter t = TokenizedFilter.And();
                if (!h1.isEmpty()) {
                    t.add(TokenizedFilter.build("CODA_F_noncont_r1_from", h1));
                }
                if (!h2.isEmpty()) {
                    t.add(TokenizedFilter.build("CODA_F_noncont_r1_to", h2));
                }
                return t;
            }
        }
        return TokenizedFilter.build("=invalid=", "");
    }

    /**
     * Combines the two windows. Any "=invalid=" result drops the whole time restriction by
     * returning an empty AND, and two "=t=" results also give an empty AND. One "=t=" returns the
     * other window alone, and two real windows are joined with OR. E.g. 08:00-12:00 and
     * 14:00-18:00 give OR(range1, range2), while 08:00-12:00 with the second pair blank gives
     * range1 alone.
     */
    protected TokenizedFilter timeRanges(NonContig nonContigTime) {
        TokenizedFilter t1 = timeRange(nonContigTime.minHour1, nonContigTime.maxHour1);
        TokenizedFilter t2 = timeRange(nonContigTime.minHour2, nonContigTime.maxHour2);

        boolean isTrue_1 = t1.getName().equals("=t=");
        boolean isTrue_2 = t2.getName().equals("=t=");

        if (t1.getName().equals("=invalid=") || t2.getName().equals("=invalid=")) {
            return TokenizedFilter.And();
        }

        if (isTrue_1 && isTrue_2) {
            return TokenizedFilter.And();
        }

        if (isTrue_1 && !isTrue_2) {
            return t2;
        }

        if (!isTrue_1 && isTrue_2) {
            return t1;
        }

        TokenizedFilter t = TokenizedFilter.Or();
        t.add(t1);
        t.add(t2);
        return t;
    }

    @Override
    public String toString() {
        // NonContig defines no toString, so nonContigTime prints with Object's inherited form and
        // its hours do not appear.
        return "SearchQuery{"
                + "nameOfQuery='" + nameOfQuery + '\''
                + ", queueId=" + queueId
                + ", queuesIn='" + queuesIn + '\''
                + ", reportId=" + reportId
                + ", dtFrom=" + dtFrom
                + ", dtTo=" + dtTo
                + ", file='" + file + '\''
                + ", agents=" + agents
                + ", agent='" + agent + '\''
                + ", locationId=" + locationId
                + ", agentGroupId=" + agentGroupId
                + ", outcome='" + outcome + '\''
                + ", asteriskCallId='" + asteriskCallId + '\''
                + ", callerId='" + callerId + '\''
                + ", waitDurMin=" + waitDurMin
                + ", waitDurMax=" + waitDurMax
                + ", callDurMin=" + callDurMin
                + ", callDurMax=" + callDurMax
                + ", disconnectionCause='" + disconnectionCause + '\''
                + ", enterPosMin=" + enterPosMin
                + ", enterPosMax=" + enterPosMax
                + ", minAttempts=" + minAttempts
                + ", maxAttempts=" + maxAttempts
                + ", dnis='" + dnis + '\''
                + ", ivrChoice='" + ivrChoice + '\''
                + ", server='" + server + '\''
                + ", mySupervision=" + mySupervision
                + ", supervisorId=" + supervisorId
                + ", shortWait='" + shortWait + '\''
                + ", shortTalk='" + shortTalk + '\''
                + ", shortAtt='" + shortAtt + '\''
                + ", calltag='" + calltag + '\''
                + ", callfeature='" + callfeature + '\''
                + ", callskillentries='" + callskillentries + '\''
                + ", variables='" + variables + '\''
                + ", popup_atomicQ='" + popup_atomicQ + '\''
                + ", popup_normalizedNo='" + popup_normalizedNo + '\''
                + ", timeZoneOffset=" + timeZoneOffset
                + ", joinMultiStintCalls=" + joinMultiStintCalls
                + ", nonContigTime=" + nonContigTime
                + ", calcCodaComposizione='" + calcCodaComposizione + '\''
                + ", calcAgentiCorrenti='" + calcAgentiCorrenti + '\''
                + '}';
    }
}
