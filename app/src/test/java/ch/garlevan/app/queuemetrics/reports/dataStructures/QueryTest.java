/*
 * Tests TimeRange, which turns a period type into from and to dates relative to a supplied "now"
 * and validates fixed periods, and Query.buildQueryFromRecipe, which parses a URL-encoded
 * parameter string into a query. Dates are compared as text through one shared formatter, so
 * expected bounds read as wall-clock strings.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QueryTest {

    static final SimpleDateFormat F = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static String from(TimeRange t, Date now) throws Exception {
        return F.format(t.processFromDate(null, now));
    }

    static String to(TimeRange t, Date now) throws Exception {
        return F.format(t.processToDate(null, now));
    }

    @Test
    void relativePeriodsRunFromFirstToLastSecond() throws Exception {
        // Worked example: LAST_7_DAYS runs from 7 to 13 March inclusive, seven days counting
        // today; 2024 is a leap year, so LAST_MONTH ends on 29 February.
        Date now = F.parse("2024-03-13 15:20:00"); // a Wednesday
        TimeRange t = TimeRange.build(TimeRange.LAST_7_DAYS, "", "");
        assertEquals("2024-03-07 00:00:00", from(t, now));
        assertEquals("2024-03-13 23:59:59", to(t, now));
        t.type = TimeRange.LAST_MONTH;
        assertEquals("2024-02-01 00:00:00", from(t, now));
        assertEquals("2024-02-29 23:59:59", to(t, now));
        t.type = TimeRange.YESTERDAY;
        assertEquals("2024-03-12 23:59:59", to(t, now));
        // a bound that is set wins (a realtime query ends when it was taken)
        t = TimeRange.build(TimeRange.TODAY, "", "" + now.getTime());
        assertEquals("2024-03-13 00:00:00", from(t, now));
        assertEquals("2024-03-13 15:20:00", to(t, now));
        assertEquals("Last 7 days", TimeRange.build(TimeRange.LAST_7_DAYS, "", "").inHumanReadableFormat(null));
    }

    @Test
    void fixedPeriodsNeedTwoOrderedDates() {
        // FIXED needs both dates, with the start before the end; an unparsable start makes even
        // TODAY invalid.
        assertTrue(TimeRange.build(TimeRange.FIXED, "2024-01-01 00:00:00", "2024-01-31 23:59:59").isValid());
        assertFalse(TimeRange.build(TimeRange.FIXED, "2024-01-01 00:00:00", "").isValid());
        assertFalse(TimeRange.build(TimeRange.FIXED, "2024-02-01 00:00:00", "2024-01-01 00:00:00").isValid());
        assertFalse(TimeRange.build(TimeRange.TODAY, "yesterday", "").isValid());
        // An unknown type builds without error and throws only when the bounds are computed.
        assertThrows(TechException.class, () -> TimeRange.build("NEVER", "", "").processFromDate(null, new Date()));
    }

    @Test
    void recipeGivesPeriodQueuesSettingsAndFilter() {
        // URL decoding turns %7C into "|", giving queues 300 and 301, and agent%2F1 into agent/1;
        // the empty caller filter is dropped, and the outcome and agent filters join in an and in
        // recipe order.
        Query.FromRecipe r = Query.buildQueryFromRecipe("CODA_queuesIn=300%7C301&CODA_dtInizio=2024-01-01+00%3A00%3A00"
                + "&CODA_dtFine=2024-01-02+00%3A00%3A00&CODA_sla_int=15&CODA_F_outcome=TRANS&CODA_F_caller="
                + "&CODA_F_agenteFiltro=agent%2F1&report=-2", new LProperties());
        assertEquals(TimeRange.FIXED, r.query.timeRange.type);
        assertEquals("2024-01-02 00:00:00", r.query.timeRange.to);
        assertEquals(Arrays.asList("300", "301"), r.query.queues);
        assertEquals(15, (int) r.query.settings.getSlaInterval());
        assertEquals("(and (CODA_F_outcome TRANS) (CODA_F_agenteFiltro agent/1))", r.query.filters);

        // With only a start date the period falls back to TODAY and no filter is built.
        r = Query.buildQueryFromRecipe("CODA_dtInizio=2024-01-01+00%3A00%3A00", new LProperties());
        assertEquals(TimeRange.TODAY, r.query.timeRange.type);
        assertEquals("", r.query.filters);
    }
}
