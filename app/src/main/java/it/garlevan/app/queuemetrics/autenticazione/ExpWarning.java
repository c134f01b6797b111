package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.Str;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * The warning shown on every page when the licence is about to end or has ended, from the
 * licence values of the session (SYS_LIC_user, SYS_LIC_scad).
 */
public class ExpWarning {

    /** The warning shows from this many days before the expiry date. */
    public static final int DAYS_BEFORE = 30;

    /**
     * The warning text (HTML), or "" when there is none to give: no expiry date, a date that
     * cannot be read, or an expiry more than DAYS_BEFORE days away.
     *
     * @param licenceUser the licence holder
     * @param expiry      the expiry date, "yyyy-MM-dd" (a time after the date is ignored)
     */
    public static String showWarning(String licenceUser, String expiry) {
        return showWarning(licenceUser, expiry, LocalDate.now());
    }

    static String showWarning(String licenceUser, String expiry, LocalDate today) {
        String s = Str.s(expiry).trim();
        if (s.length() < 10) {
            return "";
        }
        LocalDate end;
        try {
            end = LocalDate.parse(s.substring(0, 10));
        } catch (DateTimeParseException e) {
            return "";
        }
        long days = ChronoUnit.DAYS.between(today, end);
        String who = Str.isEmpty(licenceUser) ? "" : " for " + Str.safeHtml(licenceUser.trim());
        if (days < 0) {
            return "The licence" + who + " expired on " + end + ".";
        }
        if (days <= DAYS_BEFORE) {
            return "The licence" + who + " expires on " + end + " (in " + days + " days).";
        }
        return "";
    }
}
