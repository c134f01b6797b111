package it.garlevan.app.queuemetrics.jdbcTester;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Runs the updater chain (dbUpdater.doUpdate) on the app's database, which may still be empty,
 * and fills the page:
 * DBTEST_upd_results the outcome of each updater that ran (rows as dbUpdater gives them),
 * DBTEST_upd_suite one row an updater of the chain (0 class, 1 from version, 2 to version,
 * 3 outcome of this run: OK/KO, or "" when it did not run),
 * DBTEST_upd_version the version reached, DBTEST_upd_maxversion the latest version of the chain.
 */
public class dbUpdate implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
        LContext l = (LContext) req.getSession().getAttribute("TPF_CONTESTO");

        dbUpdater up = new dbUpdater();
        up.setJdbcUri(SysProps.getInstance().getTpfInfo().jdbcUri);
        LTable ltResults;
        int version;
        try {
            ltResults = up.doUpdate();
            version = up.dbt.getDBVersion();
        } finally {
            SQL.closeConnection(up.dbt.conn);
        }
        // properties the updaters stored are read again
        PropsCache.getInstance().reset();

        LTable ltSuite = new LTable();
        List<BasicUpdater> suite = dbUpdater.getUpdateSuite();
        for (int i = 0; i < suite.size(); i++) {
            BasicUpdater bu = suite.get(i);
            // the first row of an updater in the results is its own outcome
            int r = ltResults.find(0, bu.getClassName());
            ltSuite.putS(i, 0, bu.getClassName());
            ltSuite.putI(i, 1, bu.getUpdatesOn());
            ltSuite.putI(i, 2, bu.getDbVersionAfter());
            ltSuite.putS(i, 3, r < 0 ? "" : ltResults.getS(r, 2));
        }

        l.putLt("DBTEST_upd_results", ltResults);
        l.putLt("DBTEST_upd_suite", ltSuite);
        l.putI("DBTEST_upd_version", version);
        l.putI("DBTEST_upd_maxversion", dbUpdater.getMaximumUpdateVersion());
    }
}
