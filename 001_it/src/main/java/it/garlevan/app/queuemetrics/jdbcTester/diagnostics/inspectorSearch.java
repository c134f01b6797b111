/*
 * Searches queue_log rows of one partition and stores the result tables and a small activity chart
 * in the session context. Mode, search text and partition are read from the context, as seeded by
 * inspectorLoad or the page. ltUpper, and in mode "S" also ltLower, are filled, and recentActivity
 * builds the HTML chart. Every call rebuilds the per-partition summary, with the age of its newest
 * event. With an empty partition, only that summary is refreshed.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.html.FlotSimpleLines;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns the data used to fill the "inspector" main page
 */
public class inspectorSearch implements TpfProcessorInterface {

	/**
	 * These are instance fields, so on the same instance they keep the tables from an earlier
	 * doRun unless a branch below assigns them. Only mode "S" assigns ltLower.
	 */
	LTable ltUpper = new LTable();
	LTable ltLower = new LTable();
	
	final String fields = "time_id, call_id, queue, agent, verb, data1, data2, data3, data4, data5";
	final String verbs = "'enterqueue', 'agentattempt', 'ringnoanswer',"
			+ "'connect', 'completeagent', 'completecaller',"
			+ "'transfer', 'exitwithkey', 'exitwithtimeout',"
			+ "'exitempty', 'syscompat', 'abandon', 'agentdump',"
			+ "'callstatus', 'calloutbound', 'info'" ;
		
	@Override
	public void doRun( HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = req.getSession();
		LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
		
		String mode = l.getS("DBTEST_qry_mode");
		String query = l.getS("DBTEST_qry_query");
		String part = l.getS("DBTEST_qry_part");
		
		String recentImg = "";
		
		// Newest first; unique_row_count orders rows that share the same time_id.
		String orderBySelector = " ORDER BY time_id DESC, unique_row_count DESC  ";
	
		if (part.length() > 0) {
			// Non-empty search text wins over the mode. Each of the ten columns is matched with
			// LIKE '%text%', and at most 500 rows are returned.
			if (query.length() > 0) {
				
				String qoted = SQL.quoteString(query);
				
				ltUpper = SQL.selectLt(conn, 
						"SELECT " + fields + " FROM queue_log "
						+ " WHERE `partition` = '" + SQL.quoteString(part) + "' "
						+ "AND ( "
						
						+ " call_id LIKE '%" + qoted + "%' OR  " 
						+ " queue   LIKE '%" + qoted + "%' OR  "
						+ " agent   LIKE '%" + qoted + "%' OR  " 
						+ " verb    LIKE '%" + qoted + "%' OR  "
						+ " time_id LIKE '%" + qoted + "%' OR  "
						
						+ " data1   LIKE '%" + qoted + "%' OR  "
						+ " data2   LIKE '%" + qoted + "%' OR  "
						+ " data3   LIKE '%" + qoted + "%' OR  "
						+ " data4   LIKE '%" + qoted + "%' OR  "
						+ " data5   LIKE '%" + qoted + "%' "
						+ ")  "
						+ orderBySelector + " LIMIT 0,500");
					
			} else {
				
				// Mode "L" (any case) lists the latest 40 rows. "S" splits the latest 20 rows with
				// a verb in verbs from the latest 20 with other verbs. Any other mode assigns
				// nothing.
				if (mode.equalsIgnoreCase("L")) {
					
					ltUpper = SQL.selectLt(conn, 
							"SELECT " + fields + " FROM queue_log "
							+ " WHERE `partition` = '" + SQL.quoteString(part) + "' "
							+ orderBySelector + " LIMIT 0,40");
					
				} else 
				if (mode.equalsIgnoreCase("S")) {
					
					ltUpper = SQL.selectLt(conn, "SELECT " + fields + " FROM queue_log "
							+ " WHERE `partition` = '" + SQL.quoteString(part) + "' " 
							+ "   AND verb IN ( " + verbs + ") "
							+ orderBySelector + " LIMIT 0,20");
					
					ltLower = SQL.selectLt(conn, "SELECT " + fields + " FROM queue_log "
							+ " WHERE `partition` = '" + SQL.quoteString(part) + "' " 
							+ "   AND verb NOT IN ( " + verbs + ") "
							+ " ORDER BY time_id DESC LIMIT 0,20");
				}
			}
			
			recentImg = recentActivity(conn, part);
		}
		
		
		// Column 3 starts as an empty placeholder and is filled below with a readable age.
		LTable ltTSTSelectors = SQL.selectLt(conn, 
				"SELECT `partition`, COUNT( * ) as N, "  // partition, N,   max
				+ "   max(time_id) as maxtst , '' as deltaHumans"
				+ "   FROM queue_log "
				+ " GROUP BY `partition` "
				+ " ORDER BY `partition` ");
		int nowAsUnix = nowAsServerTimestamp();
		for ( int i = 0; i < ltTSTSelectors.numRows(); i++) {
			// Column 2 is the newest time_id. For now = 10000 and maxtst = 9700, the 300-second
			// difference goes to FA.timeToUnderstandableDifference.
			ltTSTSelectors.putS(i, 3, FA.timeToUnderstandableDifference(nowAsUnix - ltTSTSelectors.getI(i,2)) );
		}

		
		l.putLt("DBTEST_qry_general", ltTSTSelectors);
		
		l.putLt("DBTEST_qry_A", ltUpper);
		l.putLt("DBTEST_qry_B", ltLower);
		
		l.putS("DBTEST_qry_img", recentImg);
}

	
	/**
	 * Returns an HTML chart of the latest activity
	 * of this partition 
	 */
	public String recentActivity(Connection conn, String partition) throws TechException {
		
		// Twenty buckets of 150 s cover the last 3000 s.
		final long timeCluster = 150;
		final int samples = 20;
		long timeNow = new Date().getTime() / 1000;
		
		// For timeNow 1000000, timeSel is 997000 and firstSample is 997000/150 = 6646. Bucket 6646
		// starts at 996900, so only its tail passes the filter. Rows in the current bucket 6666
		// are still returned and kept, so the chart can get 21 points.
		long timeSel = timeNow - (timeCluster * samples);
		long firstSample = timeSel / timeCluster;
		
		// With these constants, halfTime = 1500/60 = 25 and span = 3000/60 = 50.
		int halfTime = ((int) (timeCluster * (samples/2) ) / 60) ;
		int span = (int) (timeCluster * samples / 60);
		
		// Column 0 is the bucket index, time_id DIV 150, and column 1 the count of events in it.
		LTable ltData = SQL.selectLt(conn, 
				"SELECT (time_id DIV " + timeCluster + "), count(*) as C "
				+ " FROM queue_log "
				+ " WHERE `partition`='" + SQL.quoteString(partition) + "' "
				+ "   AND time_id >=  " + timeSel
				+ " GROUP BY (time_id DIV " + timeCluster + ") "
				+ " ORDER BY (time_id DIV " + timeCluster + ") ");
		
		// We now need to fill the gaps
		for (long l = firstSample; l < firstSample + samples; l++ ) {
			// Empty buckets are appended with count 0; the sort below puts them in time order.
			int i = ltData.find(0, "" + l);
			// A negative find result means no events fell in that bucket, so a row with count 0 is
			// appended at index numRows.
			if (i < 0) {
				int v = ltData.numRows();
				ltData.putS(v, 0, "" + l);
				ltData.putI(v, 1, 0);
			} 
		}
		// Sorting on column 0 ascending puts the appended empty buckets in time order.
		ltData.sortI(0, true);
		
		LTable ltImg = new LTable();
		// The chart table is one row: column 0 is the partition label, then one count per bucket
		// in time order.
		ltImg.putS(0, 0, partition);
		
		for (int i = 0; i < ltData.numRows(); i++) {
			ltImg.putI(0, i+1, ltData.getI(i, 1));
		}
		
		FlotSimpleLines chart = new FlotSimpleLines();
		
		chart.setSize(300, 150);
		chart.setDataTable( ltImg , 0, 1, 0);
	
		return chart.getHtml();
	}
	
	/*
	 * Current time in seconds; the (int) cast is risky. 
	 */
	private int nowAsServerTimestamp() {
		return (int) (System.currentTimeMillis() / 1000);
	}
	
}
