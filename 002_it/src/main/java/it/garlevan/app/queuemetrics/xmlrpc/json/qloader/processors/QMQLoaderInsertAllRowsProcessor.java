/*
 * Writes batches of queue log rows into the queue_log table and skips any row already stored with
 * the same partition, time, call, queue, agent, verb and five data values. writeRowsOnPartition is
 * the shared entry: it writes the batch to the request's partition and, when a squashed partition
 * is set, writes it again there. Each row gets a unique_row_count one above the highest stored for
 * its partition and time, under a lock on this class. After a batch, the partition's cached log
 * data is reset if the inserted times overlap it, and the answer reports whether actions wait for
 * the request's token.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.TimePeriod;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderInsertAllRowsVector.QlogRow;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QMQLoaderInsertAllRowsProcessor extends QmQLoaderProcessorBase<QmQLoaderInsertAllRowsVector> {

    private static final Logger logger = LoggerFactory.getLogger(QMQLoaderInsertAllRowsProcessor.class);

    /**
     * These are the prefixes of the result string; process appends counter, giving for example
     * PENDING/0 when the token has waiting actions.
     */
    public static final String PENDING_ACTIONS = "PENDING/";
    public static final String NO_PENDING_ACTIONS = "NOACTIONS/";

    // Enable this through a property in System.properties -Dqm.live.logupload=1
    private static boolean logUploadsAsErrors = (U.cint(System.getProperty("qm.live.logupload")) == 1);

    @Override
    protected QmQLoaderInsertAllRowsVector getNewAnswerInstance() {
        return new QmQLoaderInsertAllRowsVector();
    }

    @Override
    protected void process(QmQLoaderInsertAllRowsVector answer) throws TechException, UserException {
        // PER ogni riga, controlla se manca, e in quel caso inseriscila - altrimenti, ignora silenziosamente.
        // Non appena svuoti la lista, invalida la cache e notifica all'utente qualsivoglia azione pendente.

        int counter = 0; // Il contatore non serve quasi a niente


        Connection con = getParent().getConnection();
        String partition = this.getPartition();
        QmQLoaderInsertAllRowsVector request = getRequest();

        writeRowsOnPartition(con, request.getRows(), partition, getSquashedPartition());

        // Gets a fresh connection from the parent and uses the request's token; the answer reports
        // only whether actions wait, not how many.
        boolean havePendingActions = StoredPbxAction.haveWaitingActions(this.getParent().getConnection(), request.getToken());
        answer.setResult((havePendingActions ? PENDING_ACTIONS : NO_PENDING_ACTIONS) + counter);
    }

    /**
     * squashPartition must not be null, since isEmpty is called on it; an empty string means no
     * squashed copy. Duplicates and row counters are judged separately in each partition, so a row
     * already in the main partition can still be added to the squashed one.
     */
    public static void writeRowsOnPartition(Connection con, List<QlogRow> rows, String partition, String squashPartition) throws TechException {
        writeRowsOnSinglePartition(con, rows, partition);
        if (!squashPartition.isEmpty()) {
            writeRowsOnSinglePartition(con, rows, squashPartition);
            cleanupSourcePartitionForSquashed(partition);
        }
    }

    private static void writeRowsOnSinglePartition(Connection con, List<QlogRow> rows, String partition) throws TechException {
        int inserted = 0;
        int total = rows.size();
        long t1 = System.currentTimeMillis();
        // Coverage grows only from rows actually inserted, so duplicates never widen the period
        // checked against the cache.
        TimePeriod insertAllCoverage = TimePeriod.zero();
        for (QlogRow v : rows) {
            if (insertRow(con, v, partition)) {
                inserted++;
                insertAllCoverage = insertAllCoverage.extend(U.cint(v.getTimeId()));
            }
        }

        invalidateIfNeeded(partition, insertAllCoverage);
        long t2 = System.currentTimeMillis();
        long elapsed = t2 - t1;

        String rangeDebug = "";
        String duplicates = "";
        int nowTs = (int) (t2 / 1000L);
        if (!rows.isEmpty()) {
            QlogRow v1 = rows.get(0);
            QlogRow v2 = rows.get(rows.size() - 1);
            // Delays are seconds from each end row's time_id to now: with nowTs 1000 and a first
            // row at 940, delay1 is 60. The rows are taken in list order and are not sorted.
            int delay1 = nowTs - U.cint(v1.getTimeId());
            int delay2 = nowTs - U.cint(v2.getTimeId());
            rangeDebug = Str.str(v1.toDebug(), " -> ",
                    v2.toDebug(), " Delay: [" + delay1, "..", delay2 + "]");
        }

        if (inserted != total) {
            duplicates = " with dupes: inserted: " + inserted;
        }
        final String t = "InsertAll on part: {} batch of size: {} {} - {} - Run in {} ms";

        // Any rejected row, or the qm.live.logupload flag, raises the summary from warn to error.
        if (logUploadsAsErrors || inserted != total) {
            logger.error(t, partition, total, duplicates, rangeDebug, elapsed);
        } else {
            logger.warn(t, partition, total, duplicates, rangeDebug, elapsed);
        }
    }

    /**
     * retractRow moves rows out of a partition into that partition's name with this prefix in
     * front.
     */
    public static final String RETRACT_PREFIX = "_rv_";

    /**
     * Returns true when the row was stored and false when an identical row already exists; the
     * count and the insert run under the class lock, so callers in this process cannot interleave
     * between them.
     */
    public static synchronized boolean insertRowIfNotExisting(Connection con, String partition, QlogRow v, int uniqueRowCount) throws TechException {

        String sql;
        String partitionQ = SQL.qq(partition);
        String timeIdQ = SQL.qq(U.cint(v.getTimeId()));
        String callIdQ = SQL.qq(v.getCallId());
        String queueQ = SQL.qq(v.getQueue());
        String agentQ = SQL.qq(v.getAgent());
        String verbQ = SQL.qq(v.getVerb());

        // Entries 0 to 4 are read, so checkParameters must return at least five values.
        List<String> params = checkParameters(v.getParameters());

        String data1Q = SQL.qq(params.get(0));
        String data2Q = SQL.qq(params.get(1));
        String data3Q = SQL.qq(params.get(2));
        String data4Q = SQL.qq(params.get(3));
        String data5Q = SQL.qq(params.get(4));

        String uniqueRowCountQ = SQL.qq(uniqueRowCount);

        // unique_row_count is left out of the match, so a row that differs only in that counter
        // still counts as a duplicate.
        int rows = SQL.selectInt(con, Str.str("SELECT count(*) FROM queue_log ", getWhereClauseToFindOneRow(partitionQ, timeIdQ, callIdQ, queueQ, agentQ, verbQ, data1Q, data2Q, data3Q, data4Q, data5Q)));

        if (rows == 0) {
            sql = Str.str(" INSERT INTO `queue_log`  ( `partition` , `time_id` ,    ",
                    "`call_id` , `queue` , `agent` , `verb` ,    ",
                    "`data1` , `data2` , `data3` , `data4`, `data5`,   ",
                    "`unique_row_count` ) VALUES ( ", partitionQ, ", ", timeIdQ, ", ", callIdQ,
                    ", ", queueQ, ", ", agentQ, ", ", verbQ, ", ", data1Q, ", ", data2Q, ", ",
                    data3Q, ", ", data4Q, ", ", data5Q, ", ", uniqueRowCountQ, " )");

            try {
                SQL.insertSql(con, sql, new LUser());
                return true;
            } catch (OptiLockException ex) {
                throw new TechException(ex.toString());
            }

        } else {
            String pStr = v.toDebug();
            if (logUploadsAsErrors) {
                logger.error("Duplicate row rejected on {}: {}", partitionQ, pStr);
            } else {
                logger.debug("Duplicate row rejected on {}: {}", partitionQ, pStr);
            }
            return false;
        }
    }


    /**
     * Instead of deleting, moves every row that matches all eleven columns into the retract
     * partition, so P1 becomes _rv_P1. Because unique_row_count is not matched, identical copies
     * move together, and false is returned when nothing matches.
     */
    public static synchronized boolean retractRow(Connection con, String partition, QlogRow v) throws TechException {

        String sql;
        String partitionQ = SQL.qq(partition);
        String timeIdQ = SQL.qq(U.cint(v.getTimeId()));
        String callIdQ = SQL.qq(v.getCallId());
        String queueQ = SQL.qq(v.getQueue());
        String agentQ = SQL.qq(v.getAgent());
        String verbQ = SQL.qq(v.getVerb());

        List<String> params = checkParameters(v.getParameters());

        String data1Q = SQL.qq(params.get(0));
        String data2Q = SQL.qq(params.get(1));
        String data3Q = SQL.qq(params.get(2));
        String data4Q = SQL.qq(params.get(3));
        String data5Q = SQL.qq(params.get(4));

        String whereClause = getWhereClauseToFindOneRow(partitionQ, timeIdQ, callIdQ, queueQ, agentQ, verbQ, data1Q, data2Q, data3Q, data4Q, data5Q);
        int rows = SQL.selectInt(con, Str.str("SELECT count(*) FROM queue_log ", whereClause));

        if (rows > 0) {
            sql = Str.str("UPDATE queue_log ",
                    " SET `partition` = ",
                    SQL.qq(retractPartition(partition)),
                    whereClause);
            SQL.execSql(con, sql);
            return true;

        } else {
            return false;
        }
    }

    public static String retractPartition(String partition) {
        return Str.str(RETRACT_PREFIX, partition);
    }

    /**
     * Values must already have passed through SQL.qq; they are joined into the SQL text as given.
     */
    private static String getWhereClauseToFindOneRow(String partitionQ, String timeIdQ, String callIdQ, String queueQ, String agentQ, String verbQ, String data1Q, String data2Q, String data3Q, String data4Q, String data5Q) {
        return Str.str(" WHERE `partition` = ", partitionQ,
                "   AND `time_id` = ", timeIdQ,
                "   AND `call_id` =  ", callIdQ,
                "   AND `queue` = ", queueQ,
                "   AND `agent` = ", agentQ,
                "   AND `verb` = ", verbQ,
                "   AND `data1` = ", data1Q,
                "   AND `data2` = ", data2Q,
                "   AND `data3` = ", data3Q,
                "   AND `data4` = ", data4Q,
                "   AND `data5` = ", data5Q);
    }

    /**
     * With counts 1 and 2 stored for a partition and time, the next is 3. Call it under the class
     * lock, as insertRow does, so two inserts cannot read the same maximum.
     */
    public static int nextUniqueIdFor(Connection con, String partition, int timeId) throws TechException {
        String q = "SELECT max(unique_row_count) from queue_log "
                + "WHERE `partition`=" + SQL.qq(partition) + " and `time_id` = " + SQL.qq(timeId);
        return SQL.selectInt(con, q) + 1;
    }


    public static boolean insertRow(Connection con, QlogRow v, String partition) throws TechException {
        // One lock spans both reading the next counter and the insert, so the counter stays valid
        // until the row is written; insertRowIfNotExisting takes the same lock again, which Java
        // allows.
        synchronized (QMQLoaderInsertAllRowsProcessor.class) {
            return insertRowIfNotExisting(con, partition, v, nextUniqueIdFor(con, partition, U.cint(v.getTimeId())));
        }
    }

    public static void invalidateIfNeeded(String partition, TimePeriod insertAllCoverage) {

        // Coverage is read per partition from the shared singleton cache, and an overlap result of
        // 0 or more resets that partition's whole cache.
        TimePeriod existingCacheCoverage = QlogSingletonHandler.getInstance().getLockedCacheCoverage(partition);

        // Se la cache si sovrappone al periodo caricato, devo ricaricare
        if (insertAllCoverage.overlaps(existingCacheCoverage) > -1) {
            QlogSingletonHandler.getInstance().reset(partition);
            logger.error("Invalidating cache '{}' because uploading {} and cache was: {}", partition, insertAllCoverage, existingCacheCoverage);
        }
    }

    /**
     * writeRowsOnPartition calls this after each squashed write and discards the result; the
     * source partition's rows stay where they are.
     */
    public static int cleanupSourcePartitionForSquashed(String sourcePartition) {
        // Cleanup is not performed: about 10 times out of 1000 it only logs that it would run.
        boolean doCleanup = (U.randomInt(0, 1000) < 10);

        int ret = 0;
        if (doCleanup) {
            logger.error("I would clean up squashed  partition source '{}'  but I'm doing nothing at all", sourcePartition);
        }
        // But we always return 0...
        ret = 0;
        return ret;
    }
}
