package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.RecentFinder;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.AttemptEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.CallTagEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.ConnectEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedFeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.DeletedVarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.FeatureEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.IvrEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.MohEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.SkillEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.callEvents.VarSetEvent;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtInfoRecords;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestore delle chiamate: the state machine that rebuilds calls from the queue_log rows that
 * AnalizzaLog hands over, one method for each verb.
 *
 * <p>A call is known by its call id. Before it reaches a queue, what is logged about it (DID,
 * INFO rows: IVR steps, variables, features, tags, skills) is kept in an InfoRecord. ENTERQUEUE
 * (or CALLOUTBOUND) opens a BasicCall that takes that record over; the agents rung are queued
 * on it as attempt events, CONNECT gives it its agent and wait. A closing verb turns it into a
 * TakenCall (COMPLETEAGENT, COMPLETECALLER, the transfers) or a LostCall (ABANDON, EXITWITH*,
 * and AGENTDUMP / SYSCOMPAT when they close calls), which keeps all the events, attempts
 * included. Calls still open at a queue start are closed there. Records that never reach a
 * queue are the info records.</p>
 *
 * <p>A closing row for a call that is not open (it entered before the analysed period) makes
 * the call from the row's own times, with "*" as caller; with double closures removed, such a
 * row is dropped when the same call id was closed within the call status timeout. CALLSTATUS
 * and INFO rows that come after the end of a call still reach it within the call status
 * timeout.</p>
 *
 * <p>Row data (verb: data1|data2|...):
 * ENTERQUEUE url|caller; CALLOUTBOUND url|number called; AGENTATTEMPT (the agent is rung);
 * CONNECT wait|bridged channel|ring time; RINGNOANSWER / RINGCANCELED ring time (ms);
 * COMPLETEAGENT / COMPLETECALLER wait|talk|entry position;
 * TRANSFER / BLINDTRANSFER extension|context|wait|talk|entry position;
 * ATTENDEDTRANSFER BRIDGE or APP|target|wait|talk|entry position, or LINK|channel|channel|wait|talk;
 * ABANDON / EXITWITHTIMEOUT / EXITEMPTY position|entry position|wait;
 * EXITWITHKEY key|position|entry position|wait; CALLSTATUS outcome code; DID number;
 * CALLERONHOLD music class; INFO kind|...: VAR|name|value, FTR|code|text, NOFTR|code,
 * TAG|code, SKILL|skill|level, IVRSTART|caller|menu, IVRDIGIT|digit|menu,
 * IVRALLDIGITS|digits|menu, IVRWAITONLY|menu, IVRGOAL|goal, IVRHANGUP, IVRAUTOHANGUP.</p>
 *
 * <p>Disconnection reasons: taken calls A (agent hung up), C (caller hung up), T (transferred),
 * O (still open when closed by a queue start); lost calls A (abandoned), T (timeout), K (exit
 * with key), E (exit empty), S (syscompat), D (agent dump), Q (still waiting when closed by a
 * queue start).</p>
 */
public class CallTracker {

    static final String OK_AGENT = "A";
    static final String OK_CALLER = "C";
    static final String OK_TRANSFER = "T";
    static final String OK_OPEN = "O";
    static final String KO_ABANDON = "A";
    static final String KO_TIMEOUT = "T";
    static final String KO_KEY = "K";
    static final String KO_EMPTY = "E";
    static final String KO_SYSCOMPAT = "S";
    static final String KO_AGENTDUMP = "D";
    static final String KO_OPEN = "Q";

    /** Caller of a call whose ENTERQUEUE was not seen (see TakenCall.isIncomplete). */
    static final String CALLER_UNKNOWN = "*";

    private boolean boUseEndingChannelNames = false;
    private StringFilter agentiAmmessi = StringFilter.emptyWithNone();
    private String serverId = "";
    private boolean boDnisAreTags = false;
    private int callStatusTimeout = 1800;
    private boolean removeDoubleClosures = false;
    private int minAnomalousWait = 0;
    private int minAnomalousTalk = 0;
    private int tstNow = 0;

    /** Calls in a queue, by call id, in the order they entered. */
    private final Map<String, BasicCall> openCalls = new LinkedHashMap<String, BasicCall>();
    /** What is known of calls not (yet) in a queue, by call id. */
    private final Map<String, InfoRecord> infoOnly = new LinkedHashMap<String, InfoRecord>();
    /** Closed calls, in the order they closed. */
    private final List<TakenCall> callsOk = new ArrayList<TakenCall>();
    private final List<LostCall> callsKo = new ArrayList<LostCall>();
    private final RecentFinder recent = new RecentFinder();
    private final VariableDecoder variableDecoder = VariableDecoder.build();

    /************************************************************************************************
     * SETTINGS
     ************************************************************************************************/

    /** True: the agent of a taken call is the one on its closing row, not on its CONNECT. */
    public void setUseEndingChannelNames(boolean v) {
        boUseEndingChannelNames = v;
    }

    /** The agents whose calls the results show; null lets all through. */
    public void setAgentiAmmessi(StringFilter agentiAmmessi) {
        this.agentiAmmessi = (agentiAmmessi == null) ? StringFilter.emptyWithNone() : agentiAmmessi;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** True: the DID rows carry call tags, not DNIS. */
    public void setDnisAreTags(boolean v) {
        boDnisAreTags = v;
    }

    /** Seconds after its end during which a call still takes CALLSTATUS and INFO rows. */
    public void setCallStatusTimeout(int sec) {
        callStatusTimeout = sec;
    }

    public void setRemoveDoubleClosures(boolean v) {
        removeDoubleClosures = v;
    }

    /**
     * Waits and talks longer than these (seconds) are anomalous: such calls are left out of the
     * realtime table, and a queue start closes them at the limit. 0 or less: no limit.
     */
    public void setAnomalousLimits(int minWait, int minTalk) {
        minAnomalousWait = minWait;
        minAnomalousTalk = minTalk;
    }

    /** The current time, for the calls still in progress. */
    public void setTstNow(int tst) {
        tstNow = tst;
    }

    /************************************************************************************************
     * VERBS
     ************************************************************************************************/

    /** ENTERQUEUE: the call enters a queue. */
    public void enterCall(RigaLog r) {
        BasicCall old = openCalls.get(r.getChannel());
        if (old != null) {
            if (old.getQueue().equals(r.getQueue())) {
                return; // the same entry logged twice
            }
            // it left its previous queue without a trace
            openCalls.remove(r.getChannel());
            closeOpen(old, r.getOra());
        }
        BasicCall bc = newCall(r, r.getOra());
        bc.setUrl(r.getPar1());
        if (given(r.getPar2()) || bc.getCaller().isEmpty()) {
            bc.setCaller(r.getPar2());
        }
        openCalls.put(r.getChannel(), bc);
    }

    /** CALLOUTBOUND: the agent places a call; it is open until it is closed like any other. */
    public BasicCall callOutbound(RigaLog r) {
        BasicCall old = openCalls.remove(r.getChannel());
        if (old != null) {
            closeOpen(old, r.getOra());
        }
        BasicCall bc = newCall(r, r.getOra());
        bc.setOutbound(true);
        bc.setAgent(r.getAgent());
        bc.setUrl(r.getPar1());
        bc.setCaller(r.getPar2());
        openCalls.put(r.getChannel(), bc);
        return bc;
    }

    /** AGENTATTEMPT: an agent is being rung. */
    public void attempt(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc != null) {
            AttemptEvent.closePrevAttemptAndQueueNewOne(bc, AttemptEvent.Type.RINGING, r.getAgent(), r.getOra(), 0);
            countAttempts(bc);
        }
    }

    /**
     * CONNECT: the agent answers. A call not open is made from the row (entered "wait" seconds
     * before), so that a call is always returned.
     */
    public BasicCall connect(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc == null) {
            bc = newCall(r, r.getOra() - U.cint(r.getPar1()));
            bc.setCaller(CALLER_UNKNOWN);
            openCalls.put(r.getChannel(), bc);
        }
        bc.setWaitLen(given(r.getPar1()) ? U.cint(r.getPar1()) : r.getOra() - bc.getTstEnter());
        bc.setAgent(r.getAgent());
        bc.setBridged(r.getPar2());
        AttemptEvent.fixLastAttemptOnSuccessfulCall(bc, r.getOra(), given(r.getPar3()) ? U.cint(r.getPar3()) : -1);
        bc.queue(ConnectEvent.build(r.getOra(), r.getAgent()));
        countAttempts(bc);
        return bc;
    }

    public TakenCall completeAgent(RigaLog r) {
        return closeTaken(r, OK_AGENT, r.getPar1(), r.getPar2(), r.getPar3(), "");
    }

    public TakenCall completeCaller(RigaLog r) {
        return closeTaken(r, OK_CALLER, r.getPar1(), r.getPar2(), r.getPar3(), "");
    }

    /** TRANSFER: the transfer goes to extension@context. */
    public TakenCall completeTransfer(RigaLog r) {
        return closeTaken(r, OK_TRANSFER, r.getPar3(), r.getPar4(), r.getPar5(), transferTarget(r.getPar1(), r.getPar2()));
    }

    public TakenCall completeBlindXfr(RigaLog r) {
        return completeTransfer(r);
    }

    /** ATTENDEDTRANSFER: to a bridge or an application, or LINK between two channels. */
    public TakenCall completeAtXfr(RigaLog r) {
        if (r.getPar1().equals("link")) {
            return closeTaken(r, OK_TRANSFER, r.getPar4(), r.getPar5(), "", r.getPar2() + "-" + r.getPar3());
        }
        return closeTaken(r, OK_TRANSFER, r.getPar3(), r.getPar4(), r.getPar5(), r.getPar2());
    }

    public LostCall exitAbandon(RigaLog r) {
        return exitLost(r, KO_ABANDON, r.getPar1(), r.getPar2(), r.getPar3(), "");
    }

    public void exitTimeout(RigaLog r) {
        exitLost(r, KO_TIMEOUT, r.getPar1(), r.getPar2(), r.getPar3(), "");
    }

    public void exitEmpty(RigaLog r) {
        exitLost(r, KO_EMPTY, r.getPar1(), r.getPar2(), r.getPar3(), "");
    }

    public void exitKey(RigaLog r) {
        exitLost(r, KO_KEY, r.getPar2(), r.getPar3(), r.getPar4(), r.getPar1());
    }

    /** AGENTDUMP that closes the call: the dumping is the agent's attempt, the call is lost. */
    public void exitAgentDump(RigaLog r) {
        agentDump(r);
        exitLost(r, KO_AGENTDUMP, "", "", "", "");
    }

    /** AGENTDUMP kept as a failed attempt of the agent only. */
    public void agentDump(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc != null) {
            endAttempt(bc, AttemptEvent.Type.AGENTDUMP, r.getAgent(), r.getOra(), 0);
        }
    }

    public void exitSysCompat(RigaLog r) {
        sysCompat(r);
        exitLost(r, KO_SYSCOMPAT, "", "", "", "");
    }

    /** SYSCOMPAT kept as a failed attempt of the agent only. */
    public void sysCompat(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc != null) {
            endAttempt(bc, AttemptEvent.Type.AGENTATTEMPT, r.getAgent(), r.getOra(), 0);
        }
    }

    /**
     * RINGNOANSWER: the agent did not answer. Returns when the ringing started, also for calls
     * not being tracked (the agent was there).
     */
    public int ringNoAnswer(RigaLog r) {
        return ringEnded(r, AttemptEvent.Type.NOANSWER);
    }

    /** RINGCANCELED: the ringing stopped because the caller went away. As ringNoAnswer. */
    public int ringCanceled(RigaLog r) {
        return ringEnded(r, AttemptEvent.Type.RINGCANCEL);
    }

    /** CALLSTATUS: the outcome code of the call, open or recently closed. */
    public void callStatus(RigaLog r) {
        InfoRecord ir = findRecord(r.getChannel(), r.getOra(), false);
        if (ir instanceof BasicCall) {
            ((BasicCall) ir).setComplCode(Interner.intern(r.getPar1()));
        }
    }

    public void callerOnHold(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc != null && bc.getMohSince() == 0) {
            bc.queue(MohEvent.build(r.getPar1(), r.getOra()));
        }
    }

    public void callerOffHold(RigaLog r) {
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc != null) {
            for (CallEvent ce : bc.getCallEvents()) {
                if (ce instanceof MohEvent && ((MohEvent) ce).isOpen()) {
                    ((MohEvent) ce).setMohEnd(r.getOra());
                }
            }
        }
    }

    /** DID: the number dialled (or, with DNIS as tags, a call tag). */
    public void callDid_rewritesRecord(RigaLog r) {
        InfoRecord ir = findRecord(r.getChannel(), r.getOra(), true);
        if (boDnisAreTags) {
            ir.queue(CallTagEvent.build(r.getOra(), r.getPar1()));
        } else {
            ir.setDnis(Interner.intern(r.getPar1()));
        }
    }

    /** INFO: what the dialplan or the agents log about the call (see the class notes). */
    public void callInfo(RigaLog r) {
        InfoRecord ir = findRecord(r.getChannel(), r.getOra(), true);
        int tst = r.getOra();
        if (ir.getQueue().isEmpty() && !r.getQueue().equals(StringFilter.NONE)) {
            ir.setQueue(r.getQueue());
        }
        String kind = r.getPar1();
        if (kind.equals("var")) {
            setVariable(ir, tst, r.getPar2(), r.getPar3());
        } else if (kind.equals("ftr")) {
            ir.queue(FeatureEvent.build(tst, r.getPar2(), r.getPar3()));
        } else if (kind.equals("noftr")) {
            FeatureEvent fe = activeFeature(ir, r.getPar2());
            if (fe != null) {
                ir.queue(DeletedFeatureEvent.build(tst, fe));
            }
        } else if (kind.equals("tag")) {
            ir.queue(CallTagEvent.build(tst, r.getPar2()));
        } else if (kind.equals("skill")) {
            ir.queue(SkillEvent.build(tst, r.getPar2(), U.cint(r.getPar3())));
        } else if (kind.equals("ivrstart")) {
            if (ir.getTstStart() == 0 || tst < ir.getTstStart()) {
                ir.setTstStart(tst);
            }
            if (ir.getCaller().isEmpty()) {
                ir.setCaller(r.getPar2());
            }
            ir.queue(IvrEvent.build(IvrEvent.Type.IVR_START, tst, "", r.getPar3(), 0));
        } else if (kind.equals("ivrdigit")) {
            ivrStep(ir, IvrEvent.Type.IVR_DIGIT, tst, r.getPar2(), r.getPar3());
        } else if (kind.equals("ivralldigits")) {
            ivrStep(ir, IvrEvent.Type.IVR_ALLDIGITS, tst, r.getPar2(), r.getPar3());
        } else if (kind.equals("ivrwaitonly")) {
            ivrStep(ir, IvrEvent.Type.IVR_WAITONLY, tst, "", r.getPar2());
        } else if (kind.equals("ivrgoal")) {
            ivrStep(ir, IvrEvent.Type.IVR_GOAL, tst, r.getPar2(), "");
        } else if (kind.equals("ivrhangup")) {
            ivrStep(ir, IvrEvent.Type.IVR_HANGUP, tst, "", "");
        } else if (kind.equals("ivrautohangup")) {
            ivrStep(ir, IvrEvent.Type.IVR_AUTOHANGUP, tst, "", "");
        }
    }

    /**
     * QUEUESTART (or the end of the analysis): every open call ends at tst, answered ones as
     * taken (reason O), the others as lost (reason Q); anomalous ones end at their limit.
     */
    public void closeAllCalls(int tst) {
        List<BasicCall> open = new ArrayList<BasicCall>(openCalls.values());
        openCalls.clear();
        for (BasicCall bc : open) {
            closeOpen(bc, tst);
        }
    }

    /************************************************************************************************
     * RESULTS
     ************************************************************************************************/

    /** Taken calls of the admitted agents. */
    public LTable getCallsOk() {
        List<TakenCall> l = new ArrayList<TakenCall>();
        for (TakenCall tc : callsOk) {
            if (agentiAmmessi.isIncluded(tc.getAgent())) {
                l.add(tc);
            }
        }
        LtCallsOK lt = new LtCallsOK();
        lt.setList(l);
        return lt;
    }

    /** Lost calls; with an agent filter, those that rang an admitted agent in vain. */
    public LTable getCallsKo() {
        List<LostCall> l = new ArrayList<LostCall>();
        for (LostCall lc : callsKo) {
            if (agentiAmmessi.isPassThrough() || rangAdmittedAgent(lc)) {
                l.add(lc);
            }
        }
        LtCallsKO lt = new LtCallsKO();
        lt.setList(l);
        return lt;
    }

    /** All lost calls, with no agent filter. */
    public LTable getAllCallsKo() {
        LtCallsKO lt = new LtCallsKO();
        lt.setList(callsKo);
        return lt;
    }

    /** Calls in progress at the current time, anomalous ones left out. */
    public LTable getCallsRealtime() {
        List<BasicCall> l = new ArrayList<BasicCall>();
        for (BasicCall bc : openCalls.values()) {
            if (!isAnomalous(bc)) {
                l.add(bc);
            }
        }
        LtCallsRealtime lt = new LtCallsRealtime();
        lt.setList(l);
        return lt;
    }

    /**
     * The failed attempts of the admitted agents on closed calls, one row each: 0 agent, 1 queue,
     * 2 call id, 3 start, 4 seconds, 5 kind (label key).
     */
    public LTable getAgentAttempts() {
        LTable lt = new LTable();
        List<BasicCall> all = new ArrayList<BasicCall>(callsOk);
        all.addAll(callsKo);
        for (BasicCall bc : all) {
            for (AttemptEvent ae : bc.getListOfLostAttempts()) {
                if (agentiAmmessi.isIncluded(ae.getAgent())) {
                    int row = lt.numRows();
                    lt.putS(row, 0, ae.getAgent());
                    lt.putS(row, 1, bc.getQueue());
                    lt.putS(row, 2, bc.getAstCallId());
                    lt.putI(row, 3, ae.getTimestamp());
                    lt.putI(row, 4, ae.getDuration());
                    lt.putS(row, 5, ae.getDescription());
                }
            }
        }
        return lt;
    }

    /** The calls that never reached a queue. */
    public LTable getInfoRecords() {
        LtInfoRecords lt = new LtInfoRecords();
        lt.setList(new ArrayList<InfoRecord>(infoOnly.values()));
        return lt;
    }

    /** The decoder holding the known variables (cases, clients...) set on the calls. */
    public VariableDecoder getVariableDecoder() {
        return variableDecoder;
    }

    /************************************************************************************************
     * INTERNALS
     ************************************************************************************************/

    /** A new call of the row's call id and queue, taking over what was known of it before. */
    private BasicCall newCall(RigaLog r, int tstEnter) {
        BasicCall bc = new BasicCall();
        bc.setAstCallId(r.getChannel());
        bc.setQueue(r.getQueue());
        bc.setServerId(serverId);
        bc.setTstEnter(tstEnter);
        bc.setTstStart(tstEnter);
        InfoRecord ir = infoOnly.remove(r.getChannel());
        if (ir != null) {
            bc.setCallEvents(ir.getCallEvents());
            bc.setDnis(ir.getDnis());
            bc.setCaller(ir.getCaller());
            if (ir.getTstStart() > 0 && ir.getTstStart() < tstEnter) {
                bc.setTstStart(ir.getTstStart());
            }
        }
        return bc;
    }

    /**
     * The record INFO/DID/CALLSTATUS rows go to: the open call, else a call closed within the
     * call status timeout, else the record of a call not in a queue (made when create is set).
     */
    private InfoRecord findRecord(String callId, int tst, boolean create) {
        InfoRecord ir = openCalls.get(callId);
        if (ir == null) {
            ir = recentlyClosed(callId, tst);
        }
        if (ir == null) {
            ir = infoOnly.get(callId);
        }
        if (ir == null && create) {
            ir = new InfoRecord();
            ir.setAstCallId(callId);
            ir.setServerId(serverId);
            ir.setTstStart(tst);
            infoOnly.put(callId, ir);
        }
        return ir;
    }

    private BasicCall recentlyClosed(String callId, int tst) {
        int limit = tst - callStatusTimeout;
        recent.updateAll(limit, callsOk, callsKo);
        List<BasicCall> l = recent.fetch(callId, limit);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The open call a closing row ends, removed from the open ones; a call not open is made from
     * the row, entered wait (+ talk) seconds before. Null for a double closure, or when the row
     * carries no wait to make the call from.
     */
    private BasicCall takeForClosing(RigaLog r, String wait, int talk) {
        BasicCall bc = openCalls.remove(r.getChannel());
        if (bc == null) {
            if (!given(wait) || (removeDoubleClosures && recentlyClosed(r.getChannel(), r.getOra()) != null)) {
                return null;
            }
            bc = newCall(r, r.getOra() - talk - U.cint(wait));
            bc.setCaller(CALLER_UNKNOWN);
            bc.setWaitLen(U.cint(wait));
        }
        return bc;
    }

    /**
     * Ends an open call whose closing row never came: answered ones as taken (reason O), the
     * others as lost (reason Q), at tst or at the anomalous limit.
     */
    private void closeOpen(BasicCall bc, int tst) {
        int answered = bc.getTstAnswered();
        if (answered > 0) {
            int end = Math.max(tst, answered);
            if (minAnomalousTalk > 0 && end - answered > minAnomalousTalk) {
                end = answered + minAnomalousTalk;
            }
            TakenCall tc = new TakenCall();
            copyCall(bc, tc);
            tc.setTstEnd(end);
            tc.setCallLen(end - answered);
            tc.setReasonOk(OK_OPEN);
            tc.setTransfer("");
            addTaken(tc);
        } else {
            int end = Math.max(tst, bc.getTstEnter());
            if (minAnomalousWait > 0 && end - bc.getTstEnter() > minAnomalousWait) {
                end = bc.getTstEnter() + minAnomalousWait;
            }
            closeLost(bc, end, KO_OPEN, end - bc.getTstEnter(), 0, bc.getoPos(), "");
        }
    }

    private TakenCall closeTaken(RigaLog r, String reason, String wait, String talk, String oPos, String transfer) {
        int tst = r.getOra();
        BasicCall bc = takeForClosing(r, wait, U.cint(talk));
        if (bc == null) {
            return null;
        }
        TakenCall tc = new TakenCall();
        copyCall(bc, tc);
        boolean connected = BasicCall.agentNeedsImplicitLogin(tc.getAgent());
        if (!connected) {
            // the CONNECT was not seen
            tc.setWaitLen(given(wait) ? U.cint(wait) : tst - tc.getTstEnter());
            AttemptEvent.fixLastAttemptOnSuccessfulCall(tc, tst, -1);
        }
        if ((!connected || boUseEndingChannelNames) && BasicCall.agentNeedsImplicitLogin(r.getAgent())) {
            tc.setAgent(r.getAgent());
        }
        if (!connected && tc.getTstAnswered() > 0) {
            tc.queue(ConnectEvent.build(tc.getTstAnswered(), tc.getAgent()));
        }
        tc.setTstEnd(tst);
        tc.setCallLen(given(talk) ? U.cint(talk) : Math.max(0, tst - tc.getTstEnter() - tc.getWaitLen()));
        if (given(oPos)) {
            tc.setoPos(U.cint(oPos));
        }
        tc.setReasonOk(reason);
        tc.setTransfer(transfer);
        addTaken(tc);
        return tc;
    }

    private LostCall exitLost(RigaLog r, String reason, String pos, String oPos, String wait, String key) {
        int tst = r.getOra();
        BasicCall bc = takeForClosing(r, wait, 0);
        if (bc == null) {
            return null;
        }
        return closeLost(bc, tst, reason, given(wait) ? U.cint(wait) : tst - bc.getTstEnter(), U.cint(pos),
                given(oPos) ? U.cint(oPos) : bc.getoPos(), key);
    }

    private LostCall closeLost(BasicCall bc, int tst, String reason, int wait, int pos, int oPos, String key) {
        LostCall lc = new LostCall();
        copyCall(bc, lc);
        // an agent still ringing was passed over
        AttemptEvent.closeAttempt(lc, tst);
        lc.setTstEnd(tst);
        lc.setWaitLen(wait);
        lc.setCallLen(0);
        lc.setQueuePos(pos);
        lc.setoPos(oPos);
        lc.setReasonKo(reason);
        lc.setKeyPressed(key);
        countAttempts(lc);
        lc.forceIntern();
        callsKo.add(lc);
        return lc;
    }

    private void addTaken(TakenCall tc) {
        countAttempts(tc);
        tc.forceIntern();
        callsOk.add(tc);
    }

    private int ringEnded(RigaLog r, AttemptEvent.Type type) {
        int ring = U.cint(r.getPar1()) / 1000;
        BasicCall bc = openCalls.get(r.getChannel());
        if (bc == null) {
            return r.getOra() - ring;
        }
        return endAttempt(bc, type, r.getAgent(), r.getOra(), ring);
    }

    /**
     * An attempt on the agent ends at tst after ring seconds: a ringing of the same agent still
     * pending becomes this attempt (and gives its start when ring is 0), one of another agent is
     * closed. Returns when the attempt started.
     */
    private int endAttempt(BasicCall bc, AttemptEvent.Type type, String agent, int tst, int ring) {
        int start = tst - ring;
        AttemptEvent last = bc.getLastAttemptEvent();
        if (last != null && last.getType() == AttemptEvent.Type.RINGING && last.getAgent().equals(agent)) {
            bc.getCallEvents().remove(last);
            if (ring <= 0) {
                start = last.getTimestamp();
            }
        }
        AttemptEvent.closePrevAttemptAndQueueNewOne(bc, type, agent, start, tst - start);
        countAttempts(bc);
        return start;
    }

    /** Attempts: every agent rung (attempt events) and every answer. */
    private void countAttempts(BasicCall bc) {
        int n = 0;
        for (CallEvent ce : bc.getCallEvents()) {
            if (ce instanceof AttemptEvent || ce instanceof ConnectEvent) {
                n++;
            }
        }
        bc.setAttempts(n);
    }

    /**
     * A variable set again keeps its former value as a deleted event, so the call shows the
     * last value and its history.
     */
    private void setVariable(InfoRecord ir, int tst, String name, String value) {
        if (ir.getVariables().containsKey(name)) {
            List<CallEvent> evs = ir.getCallEvents();
            for (int i = evs.size() - 1; i >= 0; i--) {
                CallEvent ce = evs.get(i);
                if (ce instanceof VarSetEvent && !(ce instanceof DeletedVarSetEvent)
                        && ((VarSetEvent) ce).getName().equals(name)) {
                    ir.queue(DeletedVarSetEvent.build(tst, (VarSetEvent) ce));
                    break;
                }
            }
        }
        ir.queue(VarSetEvent.build(tst, name, value));
        variableDecoder.setIfKnownVar(name, value);
    }

    /** The event that activated a feature still active, or null. */
    private FeatureEvent activeFeature(InfoRecord ir, String code) {
        if (!ir.getFeatures().containsKey(code)) {
            return null;
        }
        List<CallEvent> evs = ir.getCallEvents();
        for (int i = evs.size() - 1; i >= 0; i--) {
            CallEvent ce = evs.get(i);
            if (ce instanceof FeatureEvent && !(ce instanceof DeletedFeatureEvent)
                    && ((FeatureEvent) ce).getCode().equals(code)) {
                return (FeatureEvent) ce;
            }
        }
        return null;
    }

    /** An IVR step lasts from the end of the previous one (or the start of the call) to tst. */
    private void ivrStep(InfoRecord ir, IvrEvent.Type type, int tst, String digit, String menu) {
        int from = ir.getTstStart();
        for (CallEvent ce : ir.getCallEvents()) {
            if (ce instanceof IvrEvent) {
                from = ce.getTimestamp() + ce.getEventDuration();
            }
        }
        if (from <= 0 || from > tst) {
            from = tst;
        }
        ir.queue(IvrEvent.build(type, from, digit, menu, tst - from));
    }

    private boolean isAnomalous(BasicCall bc) {
        if (tstNow <= 0) {
            return false;
        }
        int answered = bc.getTstAnswered();
        if (answered > 0) {
            return minAnomalousTalk > 0 && tstNow - answered > minAnomalousTalk;
        }
        return minAnomalousWait > 0 && tstNow - bc.getTstEnter() > minAnomalousWait;
    }

    private boolean rangAdmittedAgent(LostCall lc) {
        for (AttemptEvent ae : lc.getListOfLostAttempts()) {
            if (agentiAmmessi.isIncluded(ae.getAgent())) {
                return true;
            }
        }
        return false;
    }

    private static String transferTarget(String extension, String context) {
        return context.isEmpty() ? extension : extension + "@" + context;
    }

    private static boolean given(String s) {
        return s != null && s.length() > 0;
    }

    /** Copies what the open call knows into the closed one (the events are shared). */
    private static void copyCall(BasicCall from, BasicCall to) {
        to.setAstCallId(from.getAstCallId());
        to.setCaller(from.getCaller());
        to.setQueue(from.getQueue());
        to.setServerId(from.getServerId());
        to.setDnis(from.getDnis());
        to.setTstStart(from.getTstStart());
        to.setCallEvents(from.getCallEvents());
        to.setAgent(from.getAgent());
        to.setUrl(from.getUrl());
        to.setTstEnter(from.getTstEnter());
        to.setTstEnd(from.getTstEnd());
        to.setWaitLen(from.getWaitLen());
        to.setCallLen(from.getCallLen());
        to.setComplCode(from.getComplCode());
        to.setoPos(from.getoPos());
        to.setAttempts(from.getAttempts());
        to.setOutbound(from.isOutbound());
        to.setBridged(from.getBridged());
        to.setStints(from.getStints());
    }
}
