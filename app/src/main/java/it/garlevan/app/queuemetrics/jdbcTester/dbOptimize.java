package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Runs the table maintenance (dbUpdater.doOptimize) on the app's database and puts its outcome,
 * one row a table (0 step, 1 OK), in DBTEST_opt_results. A table that fails stops the run with
 * the error page.
 */
public class dbOptimize implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
        LContext l = (LContext) req.getSession().getAttribute("TPF_CONTESTO");

        dbUpdater up = new dbUpdater();
        up.setJdbcUri(SysProps.getInstance().getTpfInfo().jdbcUri);
        try {
            l.putLt("DBTEST_opt_results", up.doOptimize());
        } finally {
            SQL.closeConnection(up.dbt.conn);
        }
    }
}
