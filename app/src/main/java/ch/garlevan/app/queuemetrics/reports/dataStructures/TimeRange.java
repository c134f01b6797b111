package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.DateTimeLocalizer;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.Locale;

/**
 * The period of a report query: a type that gives the period relative to "now" (TODAY,
 * YESTERDAY, LAST_7_DAYS, LAST_30_DAYS, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH) or FIXED,
 * whose bounds are from and to. A bound that is set wins over the one the type gives (a realtime
 * query is TODAY up to the moment it was taken). Bounds are "yyyy-MM-dd HH:mm:ss" or epoch
 * milliseconds; a period runs from the first second of its first day to the last second of its
 * last day, and weeks start on the first day of the decoder's locale.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeRange implements Serializable {

    public static final String FIXED = "FIXED";
    public static final String TODAY = "TODAY";
    public static final String YESTERDAY = "YESTERDAY";
    public static final String LAST_7_DAYS = "LAST_7_DAYS";
    public static final String LAST_30_DAYS = "LAST_30_DAYS";
    public static final String THIS_WEEK = "THIS_WEEK";
    public static final String LAST_WEEK = "LAST_WEEK";
    public static final String THIS_MONTH = "THIS_MONTH";
    public static final String LAST_MONTH = "LAST_MONTH";

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String type = TODAY;
    public String from = "";
    public String to = "";

    public static TimeRange build(String type, String from, String to) {
        TimeRange t = new TimeRange();
        t.type = type;
        t.from = from;
        t.to = to;
        return t;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /**
     * The first second of the period, seen at "now".
     *
     * @throws TechException for an unknown type, a FIXED range without from, or a bound that is
     *                       no date
     */
    public Date processFromDate(LDecoder dec, Date now) throws TechException {
        if (!isEmpty(from)) {
            return parse(from);
        }
        return toDate(firstDay(dec, today(now)).atStartOfDay());
    }

    /**
     * The last second of the period, seen at "now".
     *
     * @throws TechException as {@link #processFromDate}
     */
    public Date processToDate(LDecoder dec, Date now) throws TechException {
        if (!isEmpty(to)) {
            return parse(to);
        }
        return toDate(lastDay(dec, today(now)).atTime(23, 59, 59));
    }

    /**
     * True if the period can be computed and does not end before it starts.
     */
    @JsonIgnore
    public boolean isValid() {
        try {
            Date now = new Date();
            return !processToDate(null, now).before(processFromDate(null, now));
        } catch (TechException e) {
            return false;
        }
    }

    /**
     * The period for people: the name of a relative period ("Last 7 days"), the bounds of a
     * FIXED one in the decoder's date format.
     */
    public String inHumanReadableFormat(LDecoder dec) throws TechException {
        if (!FIXED.equalsIgnoreCase(type)) {
            firstDay(dec, LocalDate.now()); // an unknown type throws
            String s = type.toLowerCase(Locale.ROOT).replace('_', ' ');
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }
        Date now = new Date();
        DateTimeLocalizer dtl = new DateTimeLocalizer(dec);
        return dtl.getDateComplete(processFromDate(dec, now)) + " - " + dtl.getDateComplete(processToDate(dec, now));
    }

    private LocalDate firstDay(LDecoder dec, LocalDate today) throws TechException {
        switch (type == null ? "" : type.toUpperCase(Locale.ROOT)) {
            case TODAY:
                return today;
            case YESTERDAY:
                return today.minusDays(1);
            case LAST_7_DAYS:
                return today.minusDays(6);
            case LAST_30_DAYS:
                return today.minusDays(29);
            case THIS_WEEK:
                return weekStart(dec, today);
            case LAST_WEEK:
                return weekStart(dec, today).minusWeeks(1);
            case THIS_MONTH:
                return today.withDayOfMonth(1);
            case LAST_MONTH:
                return today.minusMonths(1).withDayOfMonth(1);
            default:
                throw new TechException("Time range " + type + " needs its bounds");
        }
    }

    private LocalDate lastDay(LDecoder dec, LocalDate today) throws TechException {
        LocalDate first = firstDay(dec, today);
        switch (type.toUpperCase(Locale.ROOT)) {
            case THIS_WEEK:
            case LAST_WEEK:
                return first.plusDays(6);
            case THIS_MONTH:
            case LAST_MONTH:
                return first.with(TemporalAdjusters.lastDayOfMonth());
            case YESTERDAY:
                return first;
            default:
                return today;
        }
    }

    private static LocalDate weekStart(LDecoder dec, LocalDate today) {
        Locale l = dec == null ? Locale.getDefault() : dec.getLocale();
        DayOfWeek first = WeekFields.of(l).getFirstDayOfWeek();
        return today.with(TemporalAdjusters.previousOrSame(first));
    }

    private static LocalDate today(Date now) {
        return now.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date toDate(LocalDateTime t) {
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    private static Date parse(String s) throws TechException {
        String v = s.trim();
        if (v.matches("\\d+")) {
            return new Date(Long.parseLong(v));
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
            f.setLenient(false);
            return f.parse(v);
        } catch (ParseException e) {
            throw new TechException("Not a date: '" + s + "'");
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public String toString() {
        return "TimeRange{type='" + type + "', from='" + from + "', to='" + to + "'}";
    }
}
