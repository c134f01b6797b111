/*
 * Builds report blocks and helpers from hand-made calls, pauses and tables, without a database,
 * and checks their rows. build() is the common path: it wraps the taken and lost lists in result
 * tables, adds a DNIS decode table that names 800 Sales line, and calls init before any dispatch.
 * dispatch returns a block by name whose renderLT gives the rows compared here; row() reads
 * columns 1 to 5 of a row. The remaining tests call static helpers or single components directly.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsKO;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsOK;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.AgentPause;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.sessions.Pauses;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.Details.OD07_TalkAndIdleTimes;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs.ExecutiveSummary;
import it.garlevan.app.queuemetrics.smartTableDecorators.dataCols.NumberBailoutDecoderColumn;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Report blocks computed from a few calls, and the rules the data objects share.
 */
class DataObjectsTest {

    static TakenCall taken(String dnis, int wait, int talk) {
        TakenCall c = new TakenCall();
        c.setDnis(dnis);
        c.setWaitLen(wait);
        c.setCallLen(talk);
        return c;
    }

    static LostCall lost(String dnis) {
        LostCall c = new LostCall();
        c.setDnis(dnis);
        return c;
    }

    static <D extends BasicDO> D build(D d, List<TakenCall> ok, List<LostCall> ko) throws Exception {
        LContext ctx = new LContext();
        LtCallsOK ltOk = new LtCallsOK();
        ltOk.setList(ok);
        LtCallsKO ltKo = new LtCallsKO();
        ltKo.setList(ko);
        ctx.putLt("CODA_ltOK", ltOk);
        ctx.putLt("CODA_ltKO", ltKo);
        LTable dnis = new LTable();
        // Only 800 is in the decode table, so other DNIS values show as they are.
        dnis.putS(0, 0, "800");
        dnis.putS(0, 1, "Sales line");
        ctx.putLt("DATI_decode_dnis", dnis);
        d.init(ctx, new LDecoder(null, "en"), new LUser(), null, "", null, null);
        return d;
    }

    static List<String> row(LTable lt, int r) {
        return Arrays.asList(lt.getS(r, 1), lt.getS(r, 2), lt.getS(r, 3), lt.getS(r, 4), lt.getS(r, 5));
    }

    @Test
    void dnisOkGroupsTakenCallsByDnisMostFirst() throws Exception {
        // Two calls on 800 and one with an empty DNIS.
        CallOkDO d = build(new CallOkDO(), Arrays.asList(taken("", 4, 30),
                taken("800", 10, 100), taken("800", 20, 200)), List.of());
        LTable lt = d.dispatch("DnisOk", "").renderLT();

        assertEquals(2, lt.numRows());
        // 2 of 3 calls give 66.67%; waits of 10 and 20 average 00:00:15, and talks of 100 and 200
        // average 00:02:30. The empty DNIS row follows with 1 call, 33.33%, 4 and 30.
        assertEquals(List.of("Sales line", "2", "66.67%", "00:00:15", "00:02:30"), row(lt, 0));
        assertEquals(List.of("clok_untracked", "1", "33.33%", "00:00:04", "00:00:30"), row(lt, 1));
        // CallOkDO has no DnisKo block, and asking for it throws.
        assertThrows(TechException.class, () -> d.dispatch("DnisKo", ""));
    }

    @Test
    void dnisOkKoKeepsTheUntrackedRowFirst() throws Exception {
        // 800 and 900 are each answered once, and 900 is lost twice.
        CallKoDO d = build(new CallKoDO(), Arrays.asList(taken("800", 1, 1), taken("900", 1, 1)),
                Arrays.asList(lost("900"), lost("900")));
        LTable lt = d.dispatch("DnisOkKo", "").renderLT();

        assertEquals(3, lt.numRows());
        // The untracked row comes first with zeros even though no call lacks a DNIS.
        assertEquals(List.of("clok_untracked", "0", "0", "0", "0.00%"), row(lt, 0));
        // 900 has 1 answered and 2 lost of 3, and 1 of 3 gives 33.33%.
        assertEquals(List.of("900", "1", "2", "3", "33.33%"), row(lt, 1));
        assertEquals("Sales line", lt.getS(2, 1));
    }

    @Test
    void pauseTimeSplitsBillableFromTheRest() {
        Pauses p = new Pauses();
        // lunch and train each last 50 s (five letters × 10), and the uncoded pause lasts 5 s.
        for (String code : new String[]{"lunch", "train", null}) {
            AgentPause ap = new AgentPause();
            ap.setPauseCode(code);
            ap.setTstStart(0);
            ap.setTstEnd(code == null ? 5 : code.length() * 10);
            p.addPause(ap);
        }
        Map<String, String> billable = Map.of("lunch", "0", "train", "1");
        // Only train is marked 1, so the billable time is its 50 s.
        assertEquals(50, AgentsDO.computePauseTime(p, true, new java.util.HashMap<>(billable)));
        // The rest is lunch's 50 s plus the 5 s of the uncoded pause, 55.
        assertEquals(55, AgentsDO.computePauseTime(p, false, new java.util.HashMap<>(billable)));
        // With no pauses and no map the time is 0.
        assertEquals(0, AgentsDO.computePauseTime(null, true, null));
    }

    @Test
    void stintsAndIvrWaitAreBlankOutOfRange() throws Exception {
        LTable lt = new LTable();
        // The first row has 1 stint and a wait of -1; the second has 3 stints and 27 s.
        lt.putI(0, 0, 1);
        lt.putI(0, 1, -1);
        lt.putI(1, 0, 3);
        lt.putI(1, 1, 27);
        SmartTable st = new SmartTable("t", lt)
                .withCol("s", "s", 0, "50", NumberBailoutDecoderColumn.asNStintsDecor(), null)
                .withCol("w", "w", 1, "50", NumberBailoutDecoderColumn.asBlankableSecondDecor(), null);
        st.setDecoder(new LDecoder(null, "en"));
        LTable out = st.renderLT();
        // 1 stint and -1 both show blank, while 3 and 27 s show as 3 and 00:00:27.
        assertEquals("||3|00:00:27", out.getS(0, 0) + "|" + out.getS(0, 1) + "|" + out.getS(1, 0) + "|" + out.getS(1, 1));
    }

    @Test
    void closingCallsNeedsTheKeyAndTheDatabase() {
        LContext ctx = new LContext();
        LUser monitor = new LUser("1", "u", "U", "", "1", "CALLMONITOR", "", "0");
        // With the CALLMONITOR key and no log file set, closing is allowed.
        assertTrue(BasicDO.possoChiudereChiamate(monitor, ctx));
        // A user without the key is refused.
        assertFalse(BasicDO.possoChiudereChiamate(new LUser(), ctx));
        // Once the source is a file rather than the database, even the key holder is refused.
        ctx.putS("CODA_file", "/var/log/queue_log");
        assertFalse(BasicDO.possoChiudereChiamate(monitor, ctx));
    }

    @Test
    void idleTimeRunsFromPeriodStartOrPreviousCallEnd() {
        LTable ok = new LTable();
        // Agent/1 rows with start, wait and talk, entered out of time order. The period is
        // 900-2000.
        int[][] calls = {{1100, 10, 50}, {1000, 0, 20}, {1150, 0, 30}};
        for (int r = 0; r < calls.length; r++) {
            ok.putS(r, 6, "Agent/1");
            ok.putI(r, 9, calls[r][0]);
            ok.putI(r, 3, calls[r][1]);
            ok.putI(r, 4, calls[r][2]);
        }
        // A call of Agent/2 at 5000, after the period's end, which leaves it out of the three
        // rows.
        ok.putS(3, 6, "Agent/2");
        ok.putI(3, 9, 5000);
        LTable lt = new OD07_TalkAndIdleTimes().compute(ok, 900, 2000);

        assertEquals(3, lt.numRows());
        // 1000 - 900 = 100 from the period start. The previous call ends at 1020, so the 1100 call
        // answered at 1110 gives 90. The next previous end, 1160, is after 1150, which gives 0.
        assertEquals(List.of(100, 90, 0), List.of(lt.getI(0, 12), lt.getI(1, 12), lt.getI(2, 12)));
    }

    @Test
    void headerShowsQueueAndPeriodWithTheOffset() throws Exception {
        CallOkDO d = build(new CallOkDO(), List.of(), List.of());
        LTable code = new LTable();
        code.putS(0, 0, "Sales");
        code.putS(0, 1, "300");
        // Queue code 300 is named Sales through this table.
        d.oC.putLt("DATI_code", code);
        d.oC.putS("CODA_composizione", "300");
        d.oC.putS("CODA_dtInizio", "2024-01-02 00:00:00");
        // An offset of -2 shows after the period as (-2h).
        d.oC.putS("CODA_offset_orario", "-2");
        LTable lt = d.dispatch("HDRRpt", "").renderLT();

        assertEquals(3, lt.numRows());
        assertEquals("Sales", lt.getS(0, 1));
        assertTrue(lt.getS(1, 1).startsWith("2024-01-02") && lt.getS(1, 1).endsWith(" (-2h)"), lt.getS(1, 1));
    }

    @Test
    void executiveSummaryCountsShortTakenCalls() {
        TakenCall shortOne = taken("", 10, 5);
        LostCall l = lost("");
        l.setWaitLen(50);
        ExecutiveSummary es = new ExecutiveSummary();
        // Among the calls, only the taken one with a talk of 5 s is below the 10 passed here.
        es.setup(Arrays.asList(shortOne, taken("", 30, 100), l), 10, null);
        LTable lt = es.calcReport();

        // 105 is the talk 5 + 100 of the two taken calls and 52 its half with the fraction
        // dropped; 50 is the lost call's wait.
        assertEquals(List.of("3", "2", "1", "1", "30", "50", "52", "105"), lt.getColumnS(1));
    }
}
