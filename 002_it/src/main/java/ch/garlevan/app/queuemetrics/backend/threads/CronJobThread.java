/*
 * Runs scheduled jobs defined in the cron_jobs table by calling pages of the local web
 * application. setup waits for the webapp's keepalive page, reads the JDBC URI and loads the
 * enabled rules. After that, each 10 s alarm makes processEvents ask Cron which rules fall between
 * lastRun and now. runRule then marks each due row as running, requests the rule's URL as its
 * user, and records the outcome in cron_jobs and SysLog. Rules are reloaded after any rule has
 * run, or when askForReloadDb sends MsgReloadDb.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.backend.Task;
import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.backend.sbread.MsgAlarmRings;
import ch.garlevan.app.queuemetrics.backend.threads.cron.Cron;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronFactory;
import ch.garlevan.app.queuemetrics.backend.threads.cron.CronRule;
import ch.garlevan.oss.slicedbread.MessagingConsole;
import ch.garlevan.oss.slicedbread.SbTools;
import ch.garlevan.oss.slicedbread.containers.PID;
import ch.garlevan.oss.slicedbread.messages.Msg;
import ch.garlevan.oss.slicedbread.messages.MsgCommon;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CronJobThread extends BaseTask {

    private static final Logger logger = LoggerFactory.getLogger(CronJobThread.class); // Our own logger

    /**
     * Set in setup; every connection this task opens uses it.
     */
    private String jdbc_uri = "";
    /**
     * Filled during the keepalive check in setup and reused by processUrl as the prefix for every
     * job URL.
     */
    private String baseQmUrl = "";

    /**
     * The last time we ran - initially the time the thread was created
     */
    private Date lastRun = new Date();
    /**
     * The rules loaded from the DB
     */
    private LTitledTable rulesDb = new LTitledTable();

    public CronJobThread() {
    }

    public Logger logger() {
        return logger ;
    }

    @Override
    public long alarmAfter() {
        // 10000 ms. BaseTask resets the alarm only after onMsg returns, so a slow job batch pushes
        // the next check later.
        return ( 1000L * 10 );
    }

    @Override
    public void setup() throws Throwable {

        // Wait a bit to let tomcat come up
        U.waitMs(2000);


        // Keep polling the keepalive page until the webapp answers or we time out
        boolean ok = new SbTools.BlockUntil() {
            @Override
            public boolean stopIfTrue() {
                // The base URL is computed again on each attempt.
                baseQmUrl = getBaseUrl(getApplication());
                String testUrl = baseQmUrl + "/qm_keepalive.do";

                try {

					GarlevanHttpClient lhc = new GarlevanHttpClient();
					lhc.setVerbose(true);
					lhc.setUrl(testUrl, GarlevanHttpClient.Request.GET);
					lhc.connect();
					if ( lhc.getHttpStatusCode() == 200 ) {
						ll("Webapp appears to be up");
						return true;
					}
					else {
						// A non-200 answer is turned into a TechException so it takes the same
						// path as a connection failure, including the 2 s pause before the next
						// attempt.
						throw new TechException("When processing URL: " + testUrl + " got response " + lhc.getHttpStatusCode() );
					}

                } catch (TechException t) {
                    ll("Webapp appears to be down at inner URL '" + testUrl + "'", t);
                    SbTools.sleep(2000);
                }
                return false;
            }
        }.sync(60000);

        // A failed keepalive check does not stop setup; the rules are still loaded and jobs may
        // fail later.
        if ( !ok ) {
            logger().error("Webapp access failed - expect errors");
        }


        jdbc_uri = SysProps.getInstance().getTpfInfo().jdbcUri;
        if ((jdbc_uri == null) || (jdbc_uri.trim().isEmpty())) {
            // The exception leaves setup, so BaseTask.run shuts the thread down before the message
            // loop starts.
            throw new TechException("Empty JDBC URI");
        }

        reloadRulesDb();

        logThreadUp();
    }

    private String getBaseUrl(ServletContext ctx) {
		try {
			String wa = Props.localWebApp(FA.props(ctx));
			return wa.replace("$PORT","8080").replace("$WEB",ctx.getContextPath());
		} catch ( Throwable t ) {
			logger.error("Could not get base URL",t);
			// The keepalive request to this placeholder fails, so setup keeps retrying until the
			// time limit.
			return "--nourl--";
		}
    }

    @Override
    public void onMsg(Msg m) throws Throwable {
        if (m instanceof MsgAlarmRings) {
            processEvents();

        } else if (m instanceof MsgReloadDb ) {
            reloadRulesDb();

        } else {
            ll("Unknown message:" + m.toString());
        }
    }

    /**
     * Loads the rules we have to follow
     */
    private void reloadRulesDb() {
        // Only enabled rows with a positive as_user are loaded. If the query fails, safeQuery
        // returns an empty table, so no rule runs until the next reload.
        rulesDb = safeQuery("  SELECT cron_id, job_type, job_id, is_recurring," +
                "        hour, dow, dom, last_run_end, as_user   " +
                "FROM cron_jobs  " +
                "WHERE is_enabled = 1    AND as_user > 0");
    }

    private void processEvents() {
        Date now = new Date();

        Cron c = new Cron();
        c.resetRules().addRules(rulesDb);
        List<CronRule> rlz = c.run(lastRun, now);
        // lastRun moves to now before the rules run, so consecutive checks cover back-to-back
        // windows.
        lastRun = now;

        for ( CronRule r : rlz ) runRule(r);

        // The rules are reloaded after a run because logJobEnd has changed last_run_end, which is
        // one of the loaded columns.
        if ( ! rlz.isEmpty() ) reloadRulesDb();
    }


    private void runRule(CronRule r) {

        ll("Running rule: " + r);
        long rst = System.currentTimeMillis();
        Connection conn = null;
        // The outcome stays "?" only if no exception occurs and processUrl is never reached; any
        // error sets it to "ERR".
        String outcome = "?";

        SysLog sl = new SysLog();

        try {
            // Each rule opens its own connection, closed in the finally block after the end has
            // been logged.
            conn = SQL.openConnection("", jdbc_uri);
            String user = getUserName(conn,r.asUser);

            logJobStart(conn,r.cronId);

            // Got rule details
            CronFactory.UrlAuth ua = CronFactory.getDetailsFor(r).getUrl(conn);

            outcome = processUrl(ua,user);


        } catch (Throwable t) {
            ll("Error running rule " + r, t);
            outcome= "ERR";
        } finally {
            // The end is logged even after an error. conn may be null if opening it failed;
            // logJobEnd catches that case.
            logJobEnd(conn,r,rst,outcome);
            SQL.closeConnection(conn);
        }
    }

    private String getUserName(Connection conn, int asUser) throws TechException {
        String qq = "SELECT login   FROM arch_users  WHERE user_id = " + asUser ;
        String us = SQL.selectScalare(conn,qq);
        // A user id with no login ends the rule with outcome ERR.
        if ( us.isEmpty() ) throw new TechException("No user found for id: " + asUser);
        return us;
    }

    private String processUrl(CronFactory.UrlAuth ua, String user) {
        String response = "?";

        try {

            GarlevanHttpClient lhc = new GarlevanHttpClient();
            lhc.setVerbose(true);
            lhc.setUrl(ua.
                    getOtpURL(baseQmUrl, user), GarlevanHttpClient.Request.GET);
            String page = lhc.connect().toLowerCase();
			// The page is lowercased first, so the two markers are matched in any case. A 200
			// status whose body contains either marker still counts as KO/SVC.
			if ( lhc.getHttpStatusCode() == 200 && !(page.contains("inner exception") || page.contains("problem occurred")))
			{
                response = "OK";
            } else {
                response = "KO/SVC";
            }

        } catch (TechException t) {
            ll("Error connecting", t);
            // KO/CONN covers only TechException from the client; other throwables go up to runRule
            // and become ERR.
            response = "KO/CONN";
        }
        return response;
    }

    public void shutdown() throws Throwable {
        ll("Thread Shutdown.");
    }

    /**
     * Informational lines go out at WARN level and error lines at ERROR level, each prefixed with
     * this task's PID.
     */
    private void ll(String s) {
        logger().warn("PID {}: {}", getOwnPid(), s);
    }

    private void ll(String s, Throwable t) {
        logger().error("PID {}: {}", getOwnPid(), s, t);
    }




    private LTitledTable safeQuery(String qq) {
        Connection conn = null;
        LTitledTable ltt = null;
        try {
            conn = SQL.openConnection("", jdbc_uri);
            ltt = SQL.selectLtt(conn, qq);
        } catch (Throwable t) {
            ll("Trying to run query: '" + qq + "'", t);
        } finally {
            SQL.closeConnection(conn);
        }

        // The result is never null, so callers can use the table without checks.
        if (ltt == null) ltt = new LTitledTable();
        return ltt;
    }

    private void logThreadUp() {
        Connection conn = null;
        try {
            SysLog sl = new SysLog();
            conn = SQL.openConnection("", jdbc_uri);
            sl.logCronjobThreadUp(conn);
        } catch (Throwable t) {
            ll("Writing sysup", t);
        } finally {
            SQL.closeConnection(conn);
        }

    }

    private void logJobStart(Connection conn, int cronId) throws TechException {
        // This flag is set back to 0 only by logJobEnd.
        String qq = "UPDATE cron_jobs   SET is_running = 1   WHERE cron_id =" + cronId;
        SQL.execSql(conn,qq);
    }


    private void logJobEnd(Connection conn, CronRule r , long rst, String outcome) {
        try {
            long rnd = System.currentTimeMillis();
            long delta = rnd - rst;

            SysLog sl = new SysLog();
            LUser u = new LUser();
            u.setUserId("" + r.asUser);
            u.setLogin("#" + r.asUser );

            sl.init(u,null,null);

            String callName = CronFactory.getDetailsFor(r).getFullName(conn).decode();

            // Success means the outcome equals "OK" in any case. The duration is in milliseconds,
            // measured from the start of runRule.
            sl.logCronjobCompletion(conn,r.cronId,callName, "OK".equalsIgnoreCase(outcome),delta,outcome);

            String tnow = U.gtDataOdierna("yyyy-MM-dd HH:mm:ss");
            // Clears the running flag and stores the end time as yyyy-MM-dd HH:mm:ss together with
            // the outcome string.
            String qqstop = "UPDATE cron_jobs   SET is_running = 0, last_run_end = " + SQL.qq(tnow) + ", last_run_state = "
                    + SQL.qq(outcome) + "  WHERE cron_id =" + r.cronId;

            SQL.execSql(conn,qqstop);

        } catch ( Throwable t ) {
            // A failure here is only logged, so the row may keep is_running = 1.
            ll("Error logging job end",t);
        }



    }

	/** This is used as a Message */
	public static class MsgReloadDb extends MsgCommon {

		@Override
		public String toString() {
			// Gives a readable name when onMsg or the stop loop logs this message.
			return "MsgReloadDb";
		}
	}

	/**
	 * Send an MsgReloadDb to the target
	 */
	public static void askForReloadDb() {
		MessagingConsole c = MessagingConsole.getConsole();
		// Finds the cron task by the name it was registered under, Task.CRONJOBS.
		PID p = c.findByDescription(Task.CRONJOBS);

		MsgReloadDb m = new MsgReloadDb();
		m.setToPid(p);
		c.send(m);
		// Holds the caller for 100 ms after sending, the same length as BaseTask's default poll
		// interval.
		SbTools.sleep(100);
	}
}
