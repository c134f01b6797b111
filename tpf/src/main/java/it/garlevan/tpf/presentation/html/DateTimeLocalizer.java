package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LDecoder;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Numbers, durations and dates in the language of a decoder. Date patterns (SimpleDateFormat)
 * come from the language file keys {@code dateformat_complete}, {@code dateformat_completeshort},
 * {@code dateformat_date}, {@code dateformat_time} and {@code dateformat_timeshort}; a key the
 * file lacks gives the ISO-like default. Decimals: the language's {@code default_digits}.
 * Without a decoder: English, defaults, 2 decimals.
 */
public class DateTimeLocalizer {

    private final LDecoder oDec;
    private final Locale locale;
    private final int digits;

    public DateTimeLocalizer(LDecoder oDec) {
        this.oDec = oDec;
        this.locale = oDec == null ? Locale.ENGLISH : oDec.getLocale();
        this.digits = oDec == null ? 2 : oDec.getDefaultDigits();
    }

    /**
     * An integer with the language's grouping, e.g. 1,234.
     */
    public String getNumber(int n) {
        return NumberFormat.getIntegerInstance(locale).format(n);
    }

    /**
     * A number with the language's number of decimals, e.g. 12.50.
     */
    public String getNumber(float f) {
        NumberFormat nf = NumberFormat.getNumberInstance(locale);
        nf.setMinimumFractionDigits(digits);
        nf.setMaximumFractionDigits(digits);
        return nf.format(f);
    }

    /**
     * A number of seconds as HH:MM:SS; hours go past 24 (90000 gives 25:00:00), a negative
     * duration gets a minus sign.
     */
    public String getHMSduration(int seconds) {
        long s = Math.abs((long) seconds);
        String hms = String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
        return seconds < 0 ? "-" + hms : hms;
    }

    /**
     * The name of a day of the week: 1 Sunday ... 7 Saturday.
     */
    public String getDOW(int day) {
        return new DateFormatSymbols(locale).getWeekdays()[day];
    }

    public String getDateComplete(Date d) {
        return format("dateformat_complete", "yyyy-MM-dd HH:mm:ss", d);
    }

    /**
     * @param tst a unix timestamp (seconds)
     */
    public String getDateComplete(int tst) {
        return getDateComplete(new Date(tst * 1000L));
    }

    public String getDateCompleteShort(Date d) {
        return format("dateformat_completeshort", "MM-dd HH:mm", d);
    }

    /**
     * @param tst a unix timestamp (seconds)
     */
    public String getDateCompleteShort(int tst) {
        return getDateCompleteShort(new Date(tst * 1000L));
    }

    /**
     * The date alone.
     *
     * @param tst a unix timestamp (seconds)
     */
    public String getDateNormal(int tst) {
        return format("dateformat_date", "yyyy-MM-dd", new Date(tst * 1000L));
    }

    /**
     * The time of day alone.
     */
    public String getDateTime(Date d) {
        return format("dateformat_time", "HH:mm:ss", d);
    }

    /**
     * The time of day, hours and minutes.
     */
    public String getDateTimeShort(Date d) {
        return format("dateformat_timeshort", "HH:mm", d);
    }

    private String format(String key, String defaultPattern, Date d) {
        String pattern = oDec == null ? key : oDec.k(key);
        if (pattern == null || pattern.equals(key) || pattern.trim().isEmpty()) {
            pattern = defaultPattern;
        }
        return new SimpleDateFormat(pattern, locale).format(d);
    }
}
