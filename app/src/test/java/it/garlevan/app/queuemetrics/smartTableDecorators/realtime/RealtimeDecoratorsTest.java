package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.html.HtmlGeneratorEx;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules of the realtime cell decorators: the link to the report of a row, the alarms on
 * running times.
 */
class RealtimeDecoratorsTest {

    /** DATI_code: 0 name, 1 composition, 2 id */
    static LTable code() {
        LTable lt = new LTable();
        lt.putS(0, 0, "Sales");
        lt.putS(0, 1, "300|301");
        lt.putS(0, 2, "7");
        lt.putS(1, 0, "Support");
        lt.putS(1, 1, "400");
        lt.putS(1, 2, "9");
        return lt;
    }

    @Test
    void reportLinkTakesTheQueueIdOfTheRowOrNone() {
        RealtimeToReportDecor d = new RealtimeToReportDecor(new HtmlGeneratorEx(new LContext(), null))
                .addQueueListInfo(code(), 0, "7").enableCheckByQueue()
                .filterByColumn("CODA_input", 0).filterByValue("CODA_qmreport", "");
        LTable rows = new LTable();
        rows.putS(0, 0, "400");    // a queue of its own
        rows.putS(1, 0, "301");    // a part of the default queue
        rows.putS(2, 0, "999");    // unknown: no link
        assertEquals("qm_mostra_coda.do?CODA_input=9", d.buildUrl(rows, 0));
        assertEquals("qm_mostra_coda.do?CODA_input=7", d.buildUrl(rows, 1));
        assertEquals("", d.buildUrl(rows, 2));

        RealtimeToReportDecor byValue = new RealtimeToReportDecor(null).enableCheckByColumnValue(1, "")
                .filterByColumn("CODA_F_agenteFiltro", 0);
        rows.putS(0, 1, "1700000000");
        assertEquals("qm_mostra_coda.do?CODA_F_agenteFiltro=400", byValue.buildUrl(rows, 0));
        assertEquals("", byValue.buildUrl(rows, 1));   // no last call
    }

    @Test
    void runningTimesCountToNowAndRaiseAlarms() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        LTable lt = new LTable();
        lt.putI(0, 2, (int) now - 120);   // entered two minutes ago, still waiting
        lt.putI(0, 3, 0);
        lt.putI(1, 2, 0);                 // no start: nothing to count
        assertTrue(new diffSecDecor("T", "30", "100", true, 2).decorate(lt, 0, 3, "10").contains("stDataRed"));
        assertTrue(new diffSecDecor("T", "30", "100", false, 2).decorate(lt, 0, 3, "10").contains("'stData'"));
        assertTrue(new diffSecDecor("F", "30", "100", true, 2).decorate(lt, 0, 3, "10").contains(">-<"));
        assertTrue(new diffSecDecor("T", "30", "100", true, 2).decorate(lt, 1, 3, "10").contains(">-<"));
    }
}
