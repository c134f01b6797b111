package it.garlevan.app.queuemetrics.asterisk.logs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentQSession;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentSession;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Lookups on the queue table DATI_code (0 nome_coda, 1 composizione_coda, 2 id_coda,
 * 3 visibility_key, 4 q_direction, ...) and on the result tables of an analysis.
 */
public class logCodeLib {

    static final int CODE_NAME = 0;
    static final int CODE_COMPOSITION = 1;
    static final int CODE_DIRECTION = 4;

    /**
     * The names of the simple queues, by their composition: the atomic queue a call carries
     * (e.g. "300") gives its queue name. Queue sets (compositions with "|") are left out; when two
     * queues share a composition, the first one wins.
     */
    public static Map<String, String> ottieneNomiCodeSemplici(LTable ltCode) {
        Map<String, String> hm = new HashMap<>();
        if (ltCode == null) return hm;
        for (int r = 0; r < ltCode.numRows(); r++) {
            String comp = ltCode.getS(r, CODE_COMPOSITION).trim();
            if (comp.isEmpty() || comp.contains("|") || hm.containsKey(comp)) continue;
            hm.put(comp, ltCode.getS(r, CODE_NAME));
        }
        return hm;
    }

    /**
     * The first row whose column col equals the value, or -1.
     */
    public static int tableFindRow(LTable lt, int col, String value) {
        return lt.find(col, value);
    }

    /**
     * How many rows hold a value in the column (an empty cell is not counted).
     */
    public static int getNumLt(LTable lt, int col) {
        int n = 0;
        if (lt == null) return n;
        for (int r = 0; r < lt.numRows(); r++) {
            if (!lt.getS(r, col).isEmpty()) n++;
        }
        return n;
    }

    /**
     * The name of the queue with that composition; the composition itself when unknown.
     */
    public static String trovaNomeCoda(String composition, LTable ltCode) {
        int r = tableFindRow(ltCode, CODE_COMPOSITION, composition);
        return r < 0 ? composition : ltCode.getS(r, CODE_NAME);
    }

    /**
     * The direction of the queue with that composition (inbound/outbound); "" when unknown.
     */
    public static String trovaTipoCoda(String composition, LTable ltCode) {
        int r = tableFindRow(ltCode, CODE_COMPOSITION, composition);
        return r < 0 ? "" : ltCode.getS(r, CODE_DIRECTION);
    }

    /**
     * The live calls (REALTIME_calls, see LtCallsRealtime) that an agent has taken: those still
     * waiting in the queue are left out.
     */
    public static LTable filtraChiamateNonInCorso(LTable ltCalls) {
        LTable out = new LTable();
        if (ltCalls == null) return out;
        for (int r = 0; r < ltCalls.numRows(); r++) {
            if (LtCallsRealtime.STATUS_TALKING.equals(ltCalls.getS(r, 4))) {
                out.addLtRow(ltCalls, r);
            }
        }
        return out;
    }

    /**
     * The realtime summary by queue (the RTRiassunto / WallRiassunto blocks of RealtimeDO): one row
     * per queue watched and, with addAll, a last row for all of them together, labelled allLabel.
     * Columns: 0 queue (its composition; allLabel on the last row), 1 agents logged on to it,
     * 2 ready, 3 on pause, 4 calls waiting, 5 agents talking on an inbound call of it, 6 on an
     * outbound call, 7 and 8 not used (0), 9 busy (talking on a call of another queue watched),
     * 10 unknown (idle, but their session was not opened by a logon: it was inferred from a call
     * or a ring-no-answer, so whether they are still there is not known). Each agent of a row
     * counts in one of 2, 3, 5, 6, 9, 10: pause first, then the call, then the session.
     *
     * <p>The queues watched are the atomic queues of the page's queue (row 0 of queueParams,
     * REALTIME_datiCode), those with a row of their own there, and those of the live calls. With
     * sub-queues (subQueuesParent: "sales.north" -> "sales", empty when the mode is off) a
     * sub-queue is counted in its parent's row, unless atomicQueuesToShow lists it ("show all
     * sub-queues"); a sub-queue shown on its own row also counts the agents logged on to its
     * parent, as sessions keep the main queue only. Agents logged on to all queues ("*ALL*")
     * count everywhere. A call is outbound when it says so (LtCallsRealtime, 28) or its queue is
     * (q_direction; a queue with no row of its own takes that of row 0).</p>
     *
     * @param realtimeCalls REALTIME_calls (see LtCallsRealtime)
     * @param callbackAgents REALTIME_callbackAgents (see LtLiveAgents)
     */
    public static LTable tabRiassuntivaRealtime(LTable realtimeCalls, LTable callbackAgents,
            LTitledTable queueParams, boolean addAll, String allLabel,
            ArrayList<?> atomicQueuesToShow, HashMap<?, ?> subQueuesParent) {
        Riassunto r = new Riassunto(realtimeCalls, callbackAgents, queueParams, atomicQueuesToShow, subQueuesParent);
        LTable out = new LTable();
        for (String q : r.righe) {
            r.conta(out, r.etichette.get(q), Collections.singleton(q));
        }
        if (addAll) {
            r.conta(out, allLabel, r.righe);
        }
        return out;
    }

    /**
     * The inputs of tabRiassuntivaRealtime, read once. Queues are compared in lower case, as the rows
     * of the log give them; a row is labelled as its queue is first written (the configuration's
     * spelling).
     */
    private static class Riassunto {
        final LTable calls;
        final LTable agents;
        final LTitledTable params;
        final ArrayList<?> daMostrare;
        final HashMap<?, ?> padri;
        /** the rows (lower case), in order: the queues watched, sub-queues rolled into their parent */
        final Set<String> righe = new LinkedHashSet<>();
        /** row -> its label */
        final Map<String, String> etichette = new HashMap<>();
        /** the sub-queues (lower case) -> their parent */
        final Map<String, String> padriLc = new HashMap<>();
        final Set<String> daMostrareLc = new HashSet<>();
        /** agent -> row of the call they are talking on */
        final Map<String, Integer> inConversazione = new HashMap<>();

        Riassunto(LTable calls, LTable agents, LTitledTable params, ArrayList<?> daMostrare, HashMap<?, ?> padri) {
            this.calls = calls == null ? new LTable() : calls;
            this.agents = agents == null ? new LTable() : agents;
            this.params = params == null ? new LTitledTable() : params;
            this.daMostrare = daMostrare == null ? new ArrayList<>() : daMostrare;
            this.padri = padri == null ? new HashMap<>() : padri;
            this.padri.forEach((k, v) -> padriLc.put(lc(k.toString()), v.toString()));
            this.daMostrare.forEach(q -> daMostrareLc.add(lc(q.toString())));

            if (this.params.numRows() > 0) {
                int cComp = this.params.colIndex("composizione_coda");
                for (String q : U.split(this.params.getS(0, cComp), "|")) {
                    aggiungiRiga(q);
                }
                for (int i = 1; i < this.params.numRows(); i++) {
                    String q = this.params.getS(i, cComp);
                    if (!q.contains("|")) aggiungiRiga(q);
                }
            }
            for (int i = 0; i < this.calls.numRows(); i++) {
                aggiungiRiga(this.calls.getS(i, 0));
                String agent = this.calls.getS(i, 5);
                if (LtCallsRealtime.STATUS_TALKING.equals(this.calls.getS(i, 4)) && !agent.isEmpty()) {
                    inConversazione.put(agent, i);
                }
            }
        }

        private void aggiungiRiga(String q) {
            if (q.trim().isEmpty()) return;
            String padre = padriLc.get(lc(q.trim()));
            String riga = riga(q.trim());
            righe.add(riga);
            etichette.putIfAbsent(riga, padre != null && riga.equals(lc(padre)) ? padre : q.trim());
        }

        /** The row an atomic queue counts in: its parent when it is a sub-queue not shown alone. */
        String riga(String q) {
            String padre = padriLc.get(lc(q));
            return padre == null || daMostrareLc.contains(lc(q)) ? lc(q) : lc(padre);
        }

        private static String lc(String s) {
            return s.toLowerCase(Locale.ROOT);
        }

        boolean uscente(int callRow) {
            if (calls.getI(callRow, 28) == 1) return true;
            if (params.numRows() == 0) return false;
            int r = -1;
            for (int i = 0; r < 0 && i < params.numRows(); i++) {
                if (params.getS(i, "composizione_coda").equalsIgnoreCase(calls.getS(callRow, 0))) r = i;
            }
            return params.getS(r < 0 ? 0 : r, "q_direction").equalsIgnoreCase("outbound");
        }

        /**
         * Appends the row of label, counting the agents and calls of the rows in keys.
         */
        void conta(LTable out, String label, Set<String> keys) {
            // the queues of a session that count for these rows: theirs, and their parents
            Set<String> accettate = new HashSet<>(keys);
            for (String k : keys) {
                String padre = padriLc.get(k);
                if (padre != null) accettate.add(lc(padre));
            }
            int nAgenti = 0, pronti = 0, pausa = 0, entranti = 0, uscenti = 0, occupati = 0, ignoti = 0;
            for (int i = 0; i < agents.numRows(); i++) {
                boolean suCoda = false;
                for (String a : U.split(agents.getS(i, 0), ":")) {
                    if (a.equalsIgnoreCase(AgentQSession.ALL_QUEUES) || accettate.contains(lc(a)) || keys.contains(riga(a))) {
                        suCoda = true;
                        break;
                    }
                }
                if (!suCoda) continue;
                nAgenti++;
                Integer call = inConversazione.get(agents.getS(i, 1));
                String avvio = agents.getS(i, 12);
                if (agents.getI(i, 4) == 1) {
                    pausa++;
                } else if (call != null) {
                    if (!keys.contains(riga(calls.getS(call, 0)))) {
                        occupati++;
                    } else if (uscente(call)) {
                        uscenti++;
                    } else {
                        entranti++;
                    }
                } else if (!avvio.isEmpty() && !avvio.equals(AgentSession.StartType.NORMAL.name())) {
                    ignoti++;
                } else {
                    pronti++;
                }
            }
            int inAttesa = 0;
            for (int i = 0; i < calls.numRows(); i++) {
                if (LtCallsRealtime.STATUS_WAITING.equals(calls.getS(i, 4)) && keys.contains(riga(calls.getS(i, 0)))) {
                    inAttesa++;
                }
            }
            int r = out.numRows();
            out.putS(r, 0, label);
            out.putI(r, 1, nAgenti);
            out.putI(r, 2, pronti);
            out.putI(r, 3, pausa);
            out.putI(r, 4, inAttesa);
            out.putI(r, 5, entranti);
            out.putI(r, 6, uscenti);
            out.putI(r, 7, 0);
            out.putI(r, 8, 0);
            out.putI(r, 9, occupati);
            out.putI(r, 10, ignoti);
        }
    }
}
