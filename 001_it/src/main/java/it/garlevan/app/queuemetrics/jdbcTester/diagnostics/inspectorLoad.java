/*
 * Sets up the first state of the queue_log inspector page. It counts queue_log rows per partition
 * and stores that list in the session context. It also seeds the mode, partition, search text and
 * reload value that inspectorSearch later reads back from the same context. The default partition
 * comes from findFirstActivePartition.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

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
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Returns the data used to fill the "inspector" main page
 */
public class inspectorLoad implements TpfProcessorInterface {

	@Override
	public void doRun( HttpServletRequest req, ServletContext ctx, Connection conn ) throws UserException, OptiLockException, TechException {
		HttpSession session = req.getSession();
		LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");
		LUser u = (LUser) session.getAttribute("TPF_USER");
		
		// Column 0 is the partition name and column 1 its row count, ordered by partition.
		LTable ltTSTSelectors = SQL.selectLt(conn, 
				"SELECT `partition`, COUNT( * ) "  // partition, N
				+ "  FROM queue_log "
				+ " GROUP BY `partition` ORDER BY `partition`");
		
		l.putLt("DBTEST_qry_general", ltTSTSelectors);
		// "L" selects the plain latest-rows listing in inspectorSearch.
		l.putS("DBTEST_qry_mode", "L");
		// Column 0 gives the partition names. For ["_x","P002","P001"], the filter keeps P002 and
		// P001 and sorting returns P001. For ["_a","_b"], nothing passes the filter, so it falls
		// back to "_a".
		l.putS("DBTEST_qry_part", findFirstActivePartition(ltTSTSelectors.getColumnS(0)));
		l.putS("DBTEST_qry_search","");
		l.putI("DBTEST_qry_reload", 10);
	}

	/**
	 * Find the default partition to show, by scanning and finding the first one
	 * that does not start with "_", that is, purged
	 */
	protected static String findFirstActivePartition(List<String> vsPartitions) {
		// With no partitions in queue_log at all, "P001" is returned as the default.
		if (vsPartitions.isEmpty()) {
			return "P001";
		}
		
		return vsPartitions
				.stream()
				.filter(  s -> !s.startsWith("_")  )
				.sorted()
				.findFirst()
				.orElse( vsPartitions.get(0) );
	}
	
}
