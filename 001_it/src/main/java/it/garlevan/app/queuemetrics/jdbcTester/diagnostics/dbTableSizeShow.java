/*
 * Reports how much space the current MySQL schema uses, reading information_schema.tables. It
 * first asks the server for the name of the connected database. It then runs one summary query and
 * one per-table query, both filtered on that quoted name. Both results go into the LContext held
 * in the session attribute "TPF_CONTESTO".
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class dbTableSizeShow implements TpfProcessorInterface {

	@Override
	public void doRun( HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = req.getSession();
		LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
		
		// SELECT DATABASE() gives the schema of this connection, so the report covers only the
		// database the application is connected to.
		String sDb = SQL.selectScalare(conn, "SELECT DATABASE()");
		
		// The summary has one row per schema: table count, estimated rows, used data without free
		// space, index size and total size. Sizes are in MB, rounded to one decimal.
		// backup_gzip_mb divides DATA_LENGTH by ten MB, so 524288000 bytes of data show as 50.0.
		String sGeneral = "select count(*) as n_tables, \n"
				+ "sum(TABLE_ROWS) as n_records, \n"
				+ "round(sum(DATA_LENGTH - DATA_FREE)/ (1024*1024), 1) as data_mb, \n"
				+ "round(sum(INDEX_LENGTH)/ (1024*1024), 1) as index_mb,\n"
				+ "round(sum(DATA_LENGTH + INDEX_LENGTH)/ (1024*1024), 1) as on_disk_mb, \n"
				+ "round(sum(DATA_LENGTH)/ (1024*1024*10), 1) as backup_gzip_mb\n"
				+ " from information_schema.tables \n"
				+ " where TABLE_SCHEMA=" + SQL.qq(sDb) + " group by table_schema";
		
		// The per-table query is sorted by name and splits data into used and free MB. CRASHED
		// holds "Crashed" when TABLE_COMMENT contains "crashed", and an empty string otherwise.
		String sStats = "select  TABLE_NAME, \n"
				+ " TABLE_ROWS, \n"
				+ " round((DATA_LENGTH - DATA_FREE)/ (1024*1024), 1) as data_used_mb, \n"
				+ " round((DATA_FREE)/ (1024*1024), 1) as data_unused_mb, \n"
				+ " round((INDEX_LENGTH)/ (1024*1024), 1) as indexes_mb, \n"
				+ " round((DATA_LENGTH + INDEX_LENGTH)/ (1024*1024), 1)  as space_on_disk_mb, \n"
				+ " CREATE_TIME,  \n"
				+ " UPDATE_TIME, \n"
				+ " CHECK_TIME,\n"
				+ " case\n"
				+ "   WHEN TABLE_COMMENT like '%crashed%' THEN \"Crashed\"\n"
				+ "   ELSE \"\"\n"
				+ " end as CRASHED\n"
				+ " from information_schema.tables \n"
				+ " where TABLE_SCHEMA="
				+ SQL.qq(sDb) +  
				" order by TABLE_NAME asc";
		
		l.putLt("DBTEST_db_general", SQL.selectLtt(conn, sGeneral));
		l.putLt("DBTEST_db_tables", SQL.selectLtt(conn, sStats));
	}

}
