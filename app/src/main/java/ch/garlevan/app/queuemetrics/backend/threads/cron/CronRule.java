package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One row of cron_jobs, as CronJobThread loads it: what to run (job_type, job_id), as whom
 * (as_user) and when.
 * <ul>
 *   <li>hour: "HHMMSS" (a "HH:MM" or "HHMM" text is read as well). A rule that is not recurring
 *       runs once a day at that time; a recurring one runs every hour-minute-second interval,
 *       counted from the end of its last run (last_run_end), at once when it never ran.</li>
 *   <li>dow: the days of the week (0 Sunday ... 6 Saturday), dom: the days of the month (1...31),
 *       each a list of numbers with any separator; empty is any day. As in cron, when both are
 *       given a day that is in either of them will do.</li>
 * </ul>
 */
public class CronRule {

    public int cronId = 0;
    public String jobType = "";
    public int jobId = 0;
    public boolean isRecurring = false;
    public String hour = "";
    public String dow = "";
    public String dom = "";
    public Date lastRunEnd = null;
    public int asUser = 0;

    /**
     * The rule of a row of the select of CronJobThread.
     */
    public static CronRule fromRow(LTitledTable t, int row) {
        CronRule r = new CronRule();
        r.cronId = t.getI(row, "cron_id");
        r.jobType = t.getS(row, "job_type");
        r.jobId = t.getI(row, "job_id");
        r.isRecurring = t.getI(row, "is_recurring") == 1;
        r.hour = t.getS(row, "hour");
        r.dow = t.getS(row, "dow");
        r.dom = t.getS(row, "dom");
        r.lastRunEnd = U.stringToDate(t.getS(row, "last_run_end"), "yyyy-MM-dd HH:mm:ss");
        r.asUser = t.getI(row, "as_user");
        return r;
    }

    /**
     * True when the rule is due at a moment after from and up to to.
     */
    public boolean isDueBetween(Date from, Date to) {
        int secs = secondsOf(hour);
        if (secs < 0) {
            return false;
        }
        if (isRecurring) {
            if (secs == 0 || !dayMatches(to)) {
                return false;
            }
            return lastRunEnd == null || lastRunEnd.getTime() + secs * 1000L <= to.getTime();
        }
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        while (!day.getTime().after(to)) {
            Calendar at = (Calendar) day.clone();
            at.set(Calendar.HOUR_OF_DAY, secs / 3600);
            at.set(Calendar.MINUTE, secs / 60 % 60);
            at.set(Calendar.SECOND, secs % 60);
            Date t = at.getTime();
            if (t.after(from) && !t.after(to) && dayMatches(t)) {
                return true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }

    private boolean dayMatches(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        List<Integer> days = numbers(dow);
        List<Integer> monthDays = numbers(dom);
        boolean okDow = days.contains(c.get(Calendar.DAY_OF_WEEK) - 1);
        boolean okDom = monthDays.contains(c.get(Calendar.DAY_OF_MONTH));
        if (days.isEmpty()) {
            return monthDays.isEmpty() || okDom;
        }
        return okDow || (!monthDays.isEmpty() && okDom);
    }

    /**
     * "HHMMSS" (or "HH:MM", "HHMM") as seconds; -1 when it can't be read.
     */
    static int secondsOf(String hhmmss) {
        String s = hhmmss == null ? "" : hhmmss.replace(":", "").trim();
        if (s.length() == 4) {
            s = s + "00";
        }
        if (!s.matches("\\d{6}")) {
            return -1;
        }
        int h = Integer.parseInt(s.substring(0, 2));
        int m = Integer.parseInt(s.substring(2, 4));
        int sec = Integer.parseInt(s.substring(4, 6));
        if (h > 23 || m > 59 || sec > 59) {
            return -1;
        }
        return h * 3600 + m * 60 + sec;
    }

    private static List<Integer> numbers(String list) {
        List<Integer> l = new ArrayList<>();
        for (String s : (list == null ? "" : list).split("\\D+")) {
            if (!s.isEmpty()) {
                l.add(Integer.parseInt(s));
            }
        }
        return l;
    }

    @Override
    public String toString() {
        return "CronRule #" + cronId + " " + jobType + "/" + jobId + (isRecurring ? " every " : " at ") + hour
                + " dow '" + dow + "' dom '" + dom + "' as user " + asUser;
    }
}
