package ch.garlevan.app.queuemetrics.reports.filters;

import it.garlevan.tpf.U;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Calendar;

/**
 * Turns record timestamps (seconds since the epoch) into the local time of day and day of the
 * week, in the time zone of a calendar. Records come in time order, so the span around the last
 * timestamp in which the local date and the zone offset stay the same is kept, and timestamps
 * inside it are converted with plain arithmetic. The span ends at midnight and at daylight
 * saving changes, so times on those days come out as the wall clock shows them.
 * Not thread safe: one instance per filter.
 */
public class CachingDateConverter {

    private final ZoneId zone;

    /**
     * Allowed days, indexed as Calendar.DAY_OF_WEEK: 1 Sunday, 2 Monday ... 7 Saturday.
     */
    private final boolean[] allowedDow = new boolean[8];

    /** the span kept: [spanFrom, spanTo) in epoch seconds; empty at first */
    private long spanFrom = 0;
    private long spanTo = 0;
    /** local seconds since midnight at spanFrom */
    private int secOfDayAtFrom = 0;
    /** Calendar.DAY_OF_WEEK of the span */
    private int dow = 0;

    private CachingDateConverter(ZoneId zone) {
        this.zone = zone;
    }

    /**
     * Uses the calendar's time zone (the calendar itself is not touched).
     */
    public static CachingDateConverter create(Calendar timezone) {
        return new CachingDateConverter(timezone.getTimeZone().toZoneId());
    }

    /**
     * The allowed days as digits, numbered as Calendar.DAY_OF_WEEK: "1234567" is every day,
     * "23456" Monday to Friday. Other characters are ignored.
     */
    public CachingDateConverter setAllowedDOW(String dows) {
        for (char c : dows.toCharArray()) {
            if (c >= '1' && c <= '7') {
                allowedDow[c - '0'] = true;
            }
        }
        return this;
    }

    public boolean isAllowedDOW(long tst) {
        load(tst);
        return allowedDow[dow];
    }

    /**
     * The local time of day as the decimal number hhmmss, e.g. 14:05:09 gives 140509.
     */
    public int timestampToHHMMSS(long tst) {
        load(tst);
        int s = secOfDayAtFrom + (int) (tst - spanFrom);
        return (s / 3600) * 10000 + (s / 60 % 60) * 100 + s % 60;
    }

    /**
     * "hh:mm:ss", "hh:mm" or "hh" as the decimal number hhmmss: "9:05" gives 90500. Parts that
     * are not numbers count as 0, so "" gives 0.
     */
    public static int HHMMSS_to_int(String hhmmss) {
        String[] p = hhmmss.trim().split(":");
        int v = 0;
        for (int i = 0; i < 3; i++) {
            v = v * 100 + (i < p.length ? U.cint(p[i]) : 0);
        }
        return v;
    }

    private void load(long tst) {
        if (tst >= spanFrom && tst < spanTo) {
            return;
        }
        Instant i = Instant.ofEpochSecond(tst);
        LocalDate day = i.atZone(zone).toLocalDate();
        spanFrom = day.atStartOfDay(zone).toEpochSecond();
        spanTo = day.plusDays(1).atStartOfDay(zone).toEpochSecond();

        ZoneRules rules = zone.getRules();
        ZoneOffsetTransition prev = rules.previousTransition(Instant.ofEpochSecond(tst + 1));
        if (prev != null && prev.toEpochSecond() > spanFrom) {
            spanFrom = prev.toEpochSecond();
        }
        ZoneOffsetTransition next = rules.nextTransition(i);
        if (next != null && next.toEpochSecond() < spanTo) {
            spanTo = next.toEpochSecond();
        }

        ZonedDateTime from = Instant.ofEpochSecond(spanFrom).atZone(zone);
        secOfDayAtFrom = from.toLocalTime().toSecondOfDay();
        dow = from.getDayOfWeek().getValue() % 7 + 1;
    }
}
