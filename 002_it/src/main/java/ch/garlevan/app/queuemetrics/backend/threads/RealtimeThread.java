/*
 * Periodically recycles numbers in incomplete AMO lists by sending MsgRunAgain messages to its own
 * PID; no alarm is used. setup reads the JDBC URI, then waits 10 s and sends the first message.
 * Each MsgRunAgain runs one pass on behalf of user id 0, then waits 2 minutes and sends the next
 * one. A pass visits the incomplete lists in random order, sums the recycled counts, and writes a
 * SysLog entry for each list that recycled any numbers.
 */
package ch.garlevan.app.queuemetrics.backend.threads;

import ch.garlevan.app.queuemetrics.backend.sbread.BaseTask;
import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.oss.slicedbread.messages.Msg;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.MiniTimer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.cs.pub.SysProps;

import java.sql.Connection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RealtimeThread extends BaseTask {
    /**
     * 10000 ms, used once from setup.
     */
    public static final int WAIT_BEFORE_FIRST_RUN = 1000 * 10; // ten seconds
    /**
     * 120000 ms, the pause after each completed pass.
     */
    public static final int WAIT_BEFORE_EACH_RUN  = 1000 * 60 * 2; // two minutes


    private static final Logger logger = LoggerFactory.getLogger(RealtimeThread.class);
    /**
     * Replaced on each runProcess and closed in its finally block.
     */
    private Connection conn = null;
    private String jdbc_uri = null;

    @Override
    public Logger logger() {
        return logger;
    }


    @Override
    public void setup() throws Throwable {

        jdbc_uri = SysProps.getInstance().getTpfInfo().jdbcUri;
        if ((jdbc_uri == null) || (jdbc_uri.trim().isEmpty())) {
            // The exception leaves setup, so BaseTask.run shuts the thread down and no pass is
            // ever scheduled.
            throw new TechException("Empty JDBC URI");
        }

        sendMsgRunAgain(WAIT_BEFORE_FIRST_RUN);
    }

    @Override
    public void onMsg(Msg m) throws Throwable {
        logger.info("Got message {}: {}",m.getClass(),m);
        if ( m instanceof MsgRunAgain ) {

            runProcess();
            // The next cycle is scheduled only after runProcess returns. If it throws, the
            // exception reaches BaseTask.run, which shuts the task down.
            sendMsgRunAgain(WAIT_BEFORE_EACH_RUN);

        } else {
            logger().warn("Unknown message {}: {}",m.getClass(),m);
        }
    }

    /**
     * Carries no data; its type alone marks the request for the next pass.
     */
    public static class MsgRunAgain extends Msg {}

    @Override
    public void shutdown() throws Throwable {
        logger.error("I'm dying");
    }



    /**
     * The wait runs on this task's own thread before sending, so BaseTask's receive loop does not
     * poll during it. A MsgPleaseStop sent meanwhile is read only after up to 2 minutes.
     */
    private void sendMsgRunAgain( int timeToWait ) {
        U.waitMs(timeToWait);
        Msg m = new MsgRunAgain();
        m.setFromPid(getOwnPid());
        m.setToPid(getOwnPid());
        getConsole().send(m);
    }


    public void runProcess() throws TechException {
        MiniTimer lgt = new MiniTimer();
        int recycled = 0 ;
        try {
            conn = SQL.openConnection("", jdbc_uri);

            LUser lu = new LUser(); // all activities on behalf of system user
            // User id "0" is the system user for every action in the pass.
            lu.setUserId("0");

            recycled = processAMO(conn,lu);

        } catch (Throwable t) {
            logger.error("Crashed because of error",t);
            // Rethrown after logging so onMsg, and then BaseTask.run, see the failure.
            throw t;
        } finally {
            SQL.closeConnection(conn);
        }

        lgt.logSlow(logger,"AMO run completed - {} numbers recycled",recycled);
    }

    public int processAMO( Connection conn , LUser lu  ) throws TechException {
        int todo = 0 ;
        AssistedManualOutboundManager amo = AssistedManualOutboundManager.buildWithSyslog(lu);
        // recycle amo lists
        List<String> amoListIdz = amo.allIncompleteListsForAmo(conn).getColumnS("amo_list_id");
        // The list ids are visited in a new random order on each pass.
        Collections.shuffle(amoListIdz);

        logger.warn("Now recycling AMO: found {} AMO lists",amoListIdz.size());

        for ( String amoId: amoListIdz ) {
            todo += processAmoList(conn,lu,amo,U.cint(amoId));
        }
        return todo;
    }

    public int processAmoList( Connection conn , LUser lu , AssistedManualOutboundManager amo , int amoId ) throws TechException {
        int recycled = amo.recycleList(conn,lu,amoId);
        if ( recycled > 0 ) {
            logger.warn("AMO: recycled {} numbers for listId {}",recycled,amoId);
            // A SysLog entry is written only for lists where something was recycled.
            SysLog.build(lu,null,null).logAmoNumbersRecycled(conn,amoId,recycled);
        }
        return recycled;
    }

}
