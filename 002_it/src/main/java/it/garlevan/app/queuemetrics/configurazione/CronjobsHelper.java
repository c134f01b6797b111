/*
 * Builds the option tables behind the cronjob panels through stateless static methods, each
 * returning an LTable with two string columns per row. The job list comes from CronFactory,
 * pairing a localized description with a surrogate key. The hour, interval, weekday and
 * day-of-month pickers are generated in code, with times written as six-digit HHMMSS keys. The
 * user choices and the recent run log are read from arch_users and arch_syslog.
 */
package it.garlevan.app.queuemetrics.configurazione;

import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The methods in this class support the "Cronjobs" panels
 */
public class CronjobsHelper {

    /**
     * Build a list of all the defined cronjobs. Returns a table with name + surrogate key
     * @param dec
     * @param conn
     * @throws TechException 
     */
    public static LTable populateAvailableCronjobsSelector(LDecoder dec, Connection conn) throws TechException {
        LTable lt = new LTable();
        List list = CronFactory.getCronJobsList(conn);

        for (int ix = 0; ix < list.size(); ix++) {
            CronFactory.PossibleJob j = (CronFactory.PossibleJob) list.get(ix);
            // Column 0 holds the job's full description decoded into the user's language; column 1
            // holds the surrogate key that identifies the job when the selection is posted back.
            lt.putS(ix, 0, j.computeNames(conn).fullDescription.decode(dec));
            lt.putS(ix, 1, j.createSurrogateKey());
        }
        return lt;
    }

    /**
     * Populate the hours drop-down.
     */
    public static LTable populateCronjobsAvailableHours() {
        LTable lt = new LTable();

        // 24 hours times 12 five-minute steps (minutes 0, 5 … 55) gives 288 rows. Column 0 is the
        // hour:minute label, and column 1 joins the same hour and minute text with "00" seconds.
        int ix = 0;
        for (int h = 0; h < 24; h++) {
            for (int m = 0; m < 60; m += 5) {
                String ore = FA.nDueCifre(h);
                String min = FA.nDueCifre(m);
                String key = ore + min + "00";

                lt.putS(ix, 0, ore + ":" + min);
                lt.putS(ix, 1, key);
                ix++;
            }
        }

        return lt;
    }

    /**
     * Values allowed to define a periodical cronjob.
     * Every X minutes/hours.
     */
    public static LTable populateCronjobAvailableEvery() {
        LTable lt = new LTable();

        // Eleven fixed rows. Keys are interval lengths in HHMMSS form, so "001500" means 15
        // minutes and "120000" means 12 hours. The labels are not passed through the decoder.
        lt.putS(0, 0, "5m");
        lt.putS(0, 1, "000500");

        lt.putS(1, 0, "10m");
        lt.putS(1, 1, "001000");

        lt.putS(2, 0, "15m");
        lt.putS(2, 1, "001500");

        lt.putS(3, 0, "30m");
        lt.putS(3, 1, "003000");

        lt.putS(4, 0, "45m");
        lt.putS(4, 1, "004500");

        lt.putS(5, 0, "1h");
        lt.putS(5, 1, "010000");

        lt.putS(6, 0, "2h");
        lt.putS(6, 1, "020000");

        lt.putS(7, 0, "3h");
        lt.putS(7, 1, "030000");

        lt.putS(8, 0, "6h");
        lt.putS(8, 1, "060000");

        lt.putS(9, 0, "12h");
        lt.putS(9, 1, "120000");

        lt.putS(10, 0, "18h");
        lt.putS(10, 1, "180000");

        return lt;
    }

    /**
     * Preload days of the week
     * @param dec
     */
    public static LTable populateCronjobDaysOfWeek(LDecoder dec) {
        LTable lt = new LTable();

        // The column order is reversed compared with the other selectors: column 0 holds the day
        // number, from 0 for Sunday to 6 for Saturday, and column 1 holds the localized name.
        lt.putS(0, 0, "0");
        lt.putS(0, 1, dec.k("td_dm_sunday"));

        lt.putS(1, 0, "1");
        lt.putS(1, 1, dec.k("td_dm_monday"));

        lt.putS(2, 0, "2");
        lt.putS(2, 1, dec.k("td_dm_tuesday"));

        lt.putS(3, 0, "3");
        lt.putS(3, 1, dec.k("td_dm_wednesday"));

        lt.putS(4, 0, "4");
        lt.putS(4, 1, dec.k("td_dm_thursday"));

        lt.putS(5, 0, "5");
        lt.putS(5, 1, dec.k("td_dm_friday"));

        lt.putS(6, 0, "6");
        lt.putS(6, 1, dec.k("td_dm_saturday"));

        return lt;
    }

    /**
     * Values for days of the month.
     */
    public static LTable populateCronjobDaysOfMonth() {
        LTable lt = new LTable();

        // x runs from 0 to 30, so both columns hold 1 to 31; month length is not considered here.
        for (int x = 0; x < 31; x++) {
            lt.putS(x, 0, "" + (x + 1));
            lt.putS(x, 1, "" + (x + 1));
        }

        return lt;
    }

    public static LTable populateAvailableUsers(Connection pt_conn, int currentUser, int associatedUserId) throws TechException {
        LTable lt = new LTable();

        // Only the current user and the associated user are offered; when both ids are equal, a
        // single row comes back. The empty LTable created above is replaced by the query result.
        String q = "SELECT user_id, real_name from arch_users where user_id = " + currentUser + " or user_id = " + associatedUserId;

        lt = SQL.selectLt(pt_conn, q);

        return lt;
    }

    public static LTitledTable getLastRuns(Connection pt_conn, int id_task) throws TechException {
        // d1 is now and d2 is derived from it with a -7 day offset; together they form the BETWEEN
        // range on sys_dt_creazione.
        Date d1 = new Date();
        Date d2 = FA.dateAdd(d1, Calendar.DAY_OF_MONTH, -7);

        String sd1 = U.gtData("yyyy-MM-dd HH:mm:ss", d1);
        String sd2 = U.gtData("yyyy-MM-dd HH:mm:ss", d2);

        // Only these two syslog actions are listed; text1 must start with "#" followed by the task
        // id and no further digit.
        String where = "(action = 3002 or action = 3003)";
        where += " AND (sys_dt_creazione BETWEEN '" + sd2 + "'  AND '"
                + sd1 + "') AND text1 REGEXP \"^#" + id_task + "([^0-9]|$)\"";

        // Returns the newest runs first, capped at 15 rows. With the regex, task 12 matches text
        // "#12 ok" or "#12" but not "#123".
        String q = "select action, text1, text2, text3, sys_dt_creazione"
                + " from arch_syslog where "
                + where
                + " order by sys_dt_creazione desc"
                + " limit 15";

        LTitledTable lt = SQL.selectLtt(pt_conn, q);
        String tracking = "";

        // The five selected columns occupy indexes 0 to 4, so the decoded action name is added as
        // a named column at index 5 and filled by the loop below.
        lt.setColumnName("actionName", 5);

        // Populate the dynamic description column
        for (int ix = 0; ix < lt.numRows(); ix++) {
            lt.putS(ix, "actionName",
                    SysLog.decodeActionCode(lt.getS(ix, "action")));

        }

        return lt;
    }
}
