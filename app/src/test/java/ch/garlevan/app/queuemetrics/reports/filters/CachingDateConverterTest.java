/*
 * Tests that CachingDateConverter maps epoch seconds to Rome wall-clock time, as an HHMMSS integer
 * and a weekday check, across both 2024 daylight-saving changes and midnight, and that
 * PF_InfoRecord's hour and weekday filters follow that local time.
 */
package ch.garlevan.app.queuemetrics.reports.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;

import java.time.Instant;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class CachingDateConverterTest {

    static final GregorianCalendar ROME = new GregorianCalendar(TimeZone.getTimeZone("Europe/Rome"));

    /**
     * Epoch seconds of an ISO UTC instant, narrowed to int as the converter takes them.
     */
    static int tst(String utc) {
        return (int) Instant.parse(utc).getEpochSecond();
    }

    @Test
    void wallClockAcrossDaylightSavingAndMidnight() {
        CachingDateConverter c = CachingDateConverter.create(ROME).setAllowedDOW("1");   // Sundays
        // 27 Oct 2024, clocks go back at 03:00 CEST: 02:30 comes twice
        assertEquals(23000, c.timestampToHHMMSS(tst("2024-10-27T00:30:00Z")));
        assertEquals(23000, c.timestampToHHMMSS(tst("2024-10-27T01:30:00Z")));
        // 22:59:59Z is 23:59:59 CET, still Sunday; one second later is Monday 00:00:00, which is
        // 0.
        assertEquals(235959, c.timestampToHHMMSS(tst("2024-10-27T22:59:59Z")));
        assertTrue(c.isAllowedDOW(tst("2024-10-27T22:59:59Z")));
        assertFalse(c.isAllowedDOW(tst("2024-10-27T23:00:00Z")));                      // Monday 00:00
        assertEquals(0, c.timestampToHHMMSS(tst("2024-10-27T23:00:00Z")));
        // back in time, and 31 Mar 2024 where 02:00 jumps to 03:00
        assertEquals(15959, c.timestampToHHMMSS(tst("2024-03-31T00:59:59Z")));
        assertEquals(30000, c.timestampToHHMMSS(tst("2024-03-31T01:00:00Z")));
    }

    @Test
    void hourFiltersMakeAHalfOpenWindow() {
        assertEquals(90500, CachingDateConverter.HHMMSS_to_int("9:05"));
        assertEquals(0, CachingDateConverter.HHMMSS_to_int(""));
        InfoRecord ir = new InfoRecord();
        ir.setTstStart(tst("2024-06-03T07:00:00Z"));                                      // 09:00 in Rome
        // afterHr keeps a call at exactly its bound and beforeHr drops it, so the two make a
        // half-open window.
        assertTrue(PF_InfoRecord.afterHr("09:00", ROME).filter(ir));
        assertFalse(PF_InfoRecord.beforeHr("09:00", ROME).filter(ir));
        assertTrue(PF_InfoRecord.beforeHr("09:00:01", ROME).filter(ir));
        assertTrue(PF_InfoRecord.dow("2", ROME).filter(ir));                              // a Monday
        assertFalse(PF_InfoRecord.dow("1734", ROME).filter(ir));
    }
}
