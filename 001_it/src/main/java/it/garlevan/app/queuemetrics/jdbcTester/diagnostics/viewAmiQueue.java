/*
 * Shows diagnostics on the fb_actions table and stores them in the session context. It loads the
 * 100 rows with the highest id, with timing columns, and a recap of counts by server and status.
 * The creating user of each row is decoded from column 8 into column 9 before storing. The
 * computed PBX platform name is stored alongside.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/*
 * Return the last 100 rows of the AMI queue, plus a recap by server and status
 */
public class viewAmiQueue implements TpfProcessorInterface {

	@Override
	public void doRun( HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = req.getSession();
		LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
		
		LProperties lp = FA.props(ctx);

		// The recap gives, for each serverid and status pair, the row count and the newest and
		// oldest sys_dt_creazione.
		String sRecapFbActionsSql = 
				  "SELECT serverid, `status`, count(*), "
				+ " max(sys_dt_creazione) as max_creazione, min(sys_dt_creazione) as min_creazione\n"
				+ "FROM fb_actions\n"
				+ "GROUP BY serverid, `status`\n"
				+ "ORDER BY serverid, `status`\n";
		
		// Column 9 starts as "-" and is filled by the decode step. Columns 10 and 11 hold the
		// delay from creation to sending and from sending to processing. A negative delay becomes
		// an empty string.
		LTable ltAmiQueue = SQL.selectLt(conn,
				"SELECT serverid, "   // 0
				+ "operation, "               // 1
				+ "extension, "               // 2
				+ "agent,  "                  // 3
				+ "queue, "                   // 4
				+ "concat( UPPER(`status`), '. ', result), " // 5
				+ " result, "                 // 6
				+ " sys_dt_creazione, "       // 7
				+ " sys_user_creazione, "     // 8 -- Lookup in user
				+ "'-' as user_decoded, "     // 9   
				+ "if ((dt_sent - sys_dt_creazione)<0,'', (dt_sent - sys_dt_creazione)) as sent_after, "    // 10
				+ " if ((dt_processed - dt_sent)<0,'', (dt_processed - dt_sent)) as procd_after, "             // 11
				+ " pbx_command " // 12
				+ "FROM fb_actions\n"
				+ "ORDER BY id DESC\n"
				+ "LIMIT 0,100");
		
		// Decode the users
		FA.massDecodeUserId(conn, ltAmiQueue, 8, 9);
		
		l.putLt("DBTEST_ami_queue_recap", SQL.selectLt(conn, sRecapFbActionsSql));
		l.putLt("DBTEST_ami_queue", ltAmiQueue);
		
		// The platform is computed from the configured properties and stored as its toString text.
		l.putS("DBTEST_ami_queue_platform", PlatformFactory.getComputedPbxPlatform(lp).toString() );
	}

	
}
