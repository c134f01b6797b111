/*
 * Checks CronRule.isDueBetween over a time span. A fixed hour is due when it falls after the start
 * and up to the end, optionally limited to weekdays or days of the month. A recurring rule is due
 * once its interval has passed since the last run ended, or at once if it has never run.
 */
package ch.garlevan.app.queuemetrics.backend.threads.cron;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** When a rule of cron_jobs is due (2024-01-01 is a Monday). */
class CronRuleTest {

    @Test
    void fixedRecurringAndDays() throws Exception {
        CronRule at = rule(false, "08:30", "", "");
        assertTrue(at.isDueBetween(t("2024-01-01 08:29:55"), t("2024-01-01 08:30:05")));
        // A span that starts exactly at 08:30:00 is not due, so two back-to-back ticks, one ending
        // at the hour and the next starting there, do not both fire.
        assertFalse(at.isDueBetween(t("2024-01-01 08:30:00"), t("2024-01-01 08:30:10")), "the start is not in the span");
        assertTrue(at.isDueBetween(t("2023-12-31 23:00:00"), t("2024-01-01 09:00:00")), "across midnight");

        // Weekdays and days of the month count as either one: the 1st, a Monday, is not due, but
        // the 15th, also a Monday, is.
        CronRule days = rule(false, "083000", "2|5", "15");
        assertFalse(days.isDueBetween(t("2024-01-01 08:29:55"), t("2024-01-01 08:30:05")), "a Monday, the 1st");
        assertTrue(days.isDueBetween(t("2024-01-02 08:29:55"), t("2024-01-02 08:30:05")), "a Tuesday");
        assertTrue(days.isDueBetween(t("2024-01-15 08:29:55"), t("2024-01-15 08:30:05")), "the 15th, a Monday");

        // Every 15 minutes: with the last run ending at 07:50:00, the next run falls due at
        // 08:05:00, so the span at 08:00 is not due and the span around 08:05 is.
        CronRule every = rule(true, "001500", "", "");
        assertTrue(every.isDueBetween(t("2024-01-01 08:00:00"), t("2024-01-01 08:00:10")), "never ran");
        every.lastRunEnd = t("2024-01-01 07:50:00");
        assertFalse(every.isDueBetween(t("2024-01-01 08:00:00"), t("2024-01-01 08:00:10")));
        assertTrue(every.isDueBetween(t("2024-01-01 08:04:55"), t("2024-01-01 08:05:05")));

        // An empty fixed hour and a zero interval are never due, even over a whole day.
        assertFalse(rule(false, "", "", "").isDueBetween(t("2024-01-01 00:00:00"), t("2024-01-02 00:00:00")));
        assertFalse(rule(true, "000000", "", "").isDueBetween(t("2024-01-01 00:00:00"), t("2024-01-02 00:00:00")));
    }

    @Test
    void aDailyRuleKeepsItsHourOnTheDaysTheClockChanges() throws Exception {
        TimeZone kept = TimeZone.getDefault();
        // The JVM default zone is changed and restored in finally, since t() parses its times in
        // that zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            CronRule at = rule(false, "08:30", "", "");
            assertTrue(at.isDueBetween(t("2024-03-31 08:29:55"), t("2024-03-31 08:30:05")), "the day summer time starts");
            assertTrue(at.isDueBetween(t("2024-10-27 08:29:55"), t("2024-10-27 08:30:05")), "the day summer time ends");
        } finally {
            TimeZone.setDefault(kept);
        }
    }

    private static CronRule rule(boolean recurring, String hour, String dow, String dom) {
        CronRule r = new CronRule();
        r.isRecurring = recurring;
        r.hour = hour;
        r.dow = dow;
        r.dom = dom;
        return r;
    }

    private static Date t(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }
}
