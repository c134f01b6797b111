package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.svc.qap.ReserveAMOCall;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.containers.tuples.TupSI;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Assisted Manual Outbound (AMO): the numbers of the lists (amo_lists, amo_numbers) of the
 * campaigns (queues with amo_enabled) that agents call one at a time.
 * <p>
 * A number goes TODO (when its valid_from has come) - RESERVED by an agent (reserve) - DIALED by
 * that agent (dial) - PLACED once the agent's call is spotted (spotCalls, confirmPlaced) - and then,
 * by the outcome of the call (outcomeRegistered), FINISHED_OK when the outcome is a contact or a
 * sale, else back to TODO for a later retry (after the campaign's stepping) or FINISHED_KO after
 * MAX_ATTEMPTS calls. Each step is an attempt kept in previous_retries. A reservation or a dial
 * that goes nowhere for RESERVATION_TIMEOUT_S seconds is put back to TODO by recycleList, which
 * the realtime task runs on every open list.
 * <p>
 * A list's dlr_* columns count its numbers: added, completed (ok, ko, blacklisted), pulled
 * (reserved), reservable now (dlr_can_reserve); dlr_state is "completed" when no number of the
 * list is left to call, else "open". A campaign's amo_dlr_state is "completed" when all its lists
 * are.
 */
public class AssistedManualOutboundManager {

    private static final Logger logger = LoggerFactory.getLogger(AssistedManualOutboundManager.class);

    /** How long a reservation or a dial holds before the number is recycled, in seconds. */
    public static final int RESERVATION_TIMEOUT_S = 300;
    /** The wait before the first retry of a number whose call failed, in seconds. */
    public static final int RETRY_AFTER_S = 1800;
    /** Calls made to a number before it is given up. */
    public static final int MAX_ATTEMPTS = 3;

    /** The states of the numbers still to be called, as stored. */
    static final String OPEN_STATES = "'todo', 'reserved', 'dialed', 'placed'";

    static final String NUMBER_FIELDS = "N.amo_number_id, N.amo_list_id, N.number, N.attributes, N.state, N.retry_no,"
            + " N.current_uid, N.previous_retries, N.sys_user_modifica, N.sys_optilock,"
            + " UNIX_TIMESTAMP(N.sys_dt_modifica) AS tst_modifica, L.list_name, L.queue_id, C.nome_coda, C.amo_stepping";
    static final String NUMBER_JOIN = " FROM amo_numbers N JOIN amo_lists L ON L.amo_list_id = N.amo_list_id"
            + " LEFT JOIN code_possibili C ON C.id_coda = L.queue_id";

    /** The user the manager acts for, when a method is given none. */
    private final LUser user;

    private AssistedManualOutboundManager(LUser user) {
        this.user = user;
    }

    public static AssistedManualOutboundManager buildWithSyslog(LUser user) {
        return new AssistedManualOutboundManager(user);
    }

    /** As buildWithSyslog(user), for a page; request and context may be null. */
    public static AssistedManualOutboundManager buildWithSyslog(LUser user, HttpServletRequest request, ServletContext context) {
        return new AssistedManualOutboundManager(user);
    }

    /**
     * The ids of the queues (DATI_code: 1 composizione_coda, 2 id_coda) named as in Asterisk;
     * unknown names are left out.
     */
    public static List<Integer> queuesAsAsteriskToQueueIds(List<String> queues, LTable datiCode) {
        List<Integer> ids = new ArrayList<>();
        for (String q : queues) {
            for (int r = 0; r < datiCode.numRows(); r++) {
                if (datiCode.getS(r, 1).equalsIgnoreCase(Str.s(q).trim()) && !ids.contains(datiCode.getI(r, 2))) {
                    ids.add(datiCode.getI(r, 2));
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------
    // Agents: reserve, dial, spot, outcome
    // ------------------------------------------------------------------

    /**
     * Reserves for the user a number that can be called now, from the open lists of the queues,
     * a list picked at random by its weight. CANNOT_RESERVE when numbers are left but none can be
     * called now, TERMINATED when none is left.
     */
    public ReserveAMOCall.Response reserve(Connection conn, LUser u, List<Integer> queueIds) throws TechException {
        if (queueIds.isEmpty()) {
            return ReserveAMOCall.Response.terminated();
        }
        LTitledTable lists = select(conn, "SELECT L.amo_list_id, L.weight,"
                + " (SELECT COUNT(*) FROM amo_numbers N WHERE N.amo_list_id = L.amo_list_id AND N.state = 'todo'"
                + "   AND N.valid_from <= NOW()) AS can_reserve,"
                + " (SELECT COUNT(*) FROM amo_numbers N WHERE N.amo_list_id = L.amo_list_id AND N.state IN (" + OPEN_STATES
                + ")) AS open_numbers"
                + " FROM amo_lists L JOIN code_possibili C ON C.id_coda = L.queue_id"
                + " WHERE C.amo_enabled = 1 AND L.state = 'open' AND L.queue_id IN (" + marks(queueIds.size()) + ")",
                queueIds.toArray());

        List<TupSI> candidates = new ArrayList<>();
        int open = 0;
        for (int r = 0; r < lists.numRows(); r++) {
            open += lists.getI(r, "open_numbers");
            if (lists.getI(r, "can_reserve") > 0 && lists.getI(r, "weight") > 0) {
                candidates.add(new TupSI(lists.getS(r, "amo_list_id"), lists.getI(r, "weight")));
            }
        }
        Shuffler sh = Shuffler.build();
        while (!candidates.isEmpty()) {
            String listId = sh.asNew().addWeightedEntries(candidates).extractItem();
            int numberId = reserveInList(conn, u, U.cint(listId));
            if (numberId > 0) {
                exec(conn, "UPDATE amo_lists SET dlr_numbers_pulled = dlr_numbers_pulled + 1, dlr_last_pull = NOW(),"
                        + " dlr_last_pull_user = ? WHERE amo_list_id = ?", u.getNumericUserId(), U.cint(listId));
                refreshList(conn, U.cint(listId));
                logger.info("AMO: number #{} of list #{} reserved by {}", numberId, listId, u.getLogin());
                return lookupAMOCallById(conn, Integer.toString(numberId));
            }
            candidates.removeIf(c -> c.first.equals(listId));
        }
        return open > 0 ? ReserveAMOCall.Response.cannotReserve() : ReserveAMOCall.Response.terminated();
    }

    /** Reserves the first number of the list that can be called now; its id, or 0. */
    private int reserveInList(Connection conn, LUser u, int listId) throws TechException {
        LTitledTable n = select(conn, "SELECT amo_number_id FROM amo_numbers WHERE amo_list_id = ? AND state = 'todo'"
                + " AND valid_from <= NOW() ORDER BY retry_no, valid_from, amo_number_id LIMIT 10", listId);
        for (int r = 0; r < n.numRows(); r++) {
            int id = n.getI(r, 0);
            if (exec(conn, "UPDATE amo_numbers SET state = ?, sys_user_modifica = ?, sys_dt_modifica = NOW(),"
                    + " sys_optilock = sys_optilock + 1 WHERE amo_number_id = ? AND state = 'todo'",
                    NumberState.RESERVED.toDatabaseValue(), u.getNumericUserId(), id) == 1) {
                return id;
            }
        }
        return 0;
    }

    /**
     * Marks the number the user reserved as being dialed by the user.
     *
     * @throws TechException when the number is not reserved by the user
     */
    public void dial(Connection conn, LUser u, String numberId) throws TechException {
        if (exec(conn, "UPDATE amo_numbers SET state = ?, sys_dt_modifica = NOW(), sys_optilock = sys_optilock + 1"
                + " WHERE amo_number_id = ? AND state = 'reserved' AND sys_user_modifica = ?",
                NumberState.DIALED.toDatabaseValue(), U.cint(numberId), u.getNumericUserId()) != 1) {
            throw new TechException("AMO number #" + numberId + " is not reserved by " + u.getLogin());
        }
    }

    /**
     * The number by its id, as an agent page shows it: NUMBER_RESERVED with its state, or
     * TERMINATED when there is no such number.
     */
    public ReserveAMOCall.Response lookupAMOCallById(Connection conn, String numberId) throws TechException {
        LTitledTable t = select(conn, "SELECT " + NUMBER_FIELDS + NUMBER_JOIN + " WHERE N.amo_number_id = ?", U.cint(numberId));
        if (t.numRows() == 0) {
            return ReserveAMOCall.Response.terminated();
        }
        ReserveAMOCall.Response r = new ReserveAMOCall.Response();
        r.callMatched = ReservationAttempt.NUMBER_RESERVED;
        r.numberId = t.getS(0, "amo_number_id");
        r.number = t.getS(0, "number");
        r.numState = NumberState.buildFromDb(t.getS(0, "state"));
        r.attributes = Esc.urldecodeMap(t.getS(0, "attributes"));
        r.listId = t.getI(0, "amo_list_id");
        r.listName = t.getS(0, "list_name");
        r.queueId = t.getI(0, "queue_id");
        r.queueName = t.getS(0, "nome_coda");
        r.currentRecall = t.getI(0, "retry_no");
        r.previousAttempts = AmoAttempt.All.fromUrlencoded(t.getS(0, "previous_retries")).toPreviousAMOAttempts(conn);
        r.knownUniqueId = t.getS(0, "current_uid");
        r.userIdLastUpdate = t.getI(0, "sys_user_modifica");
        r.optilock = t.getS(0, "sys_optilock");
        if (r.numState == NumberState.RESERVED || r.numState == NumberState.DIALED) {
            r.reserverdUpTo = t.getI(0, "tst_modifica") + RESERVATION_TIMEOUT_S;
        }
        return r;
    }

    /**
     * The calls, each with the id of the AMO number it calls when it is one: a number the user is
     * dialing, called on the call's queue, or the number the call was already placed for.
     */
    public static List<AgentCall> spotCalls(Connection conn, int userId, List<AgentCall> calls) throws TechException {
        for (AgentCall c : calls) {
            LTitledTable t = select(conn, "SELECT N.amo_number_id" + NUMBER_JOIN
                    + " WHERE (N.current_uid <> '' AND N.current_uid = ?) OR (N.state = 'dialed' AND N.sys_user_modifica = ? AND N.number = ?"
                    + " AND C.composizione_coda = ?) ORDER BY N.sys_dt_modifica DESC LIMIT 1",
                    Str.s(c.uniqueId), userId, Str.s(c.callerId).trim(), Str.s(c.queueId));
            c.amoNumberId = t.numRows() > 0 ? t.getS(0, 0) : "";
        }
        return calls;
    }

    /**
     * Confirms that the call uniqueId was placed for the number the user is dialing, if the dial
     * is no older than timeout seconds. Gives the variables to write into the call's queue log
     * (AMO_ID, AMO_LIST), none when the call is not confirmed.
     */
    public List<TupS> confirmPlaced(Connection conn, LUser u, int timeout, String numberId, String uniqueId) throws TechException {
        int n = exec(conn, "UPDATE amo_numbers SET state = ?, current_uid = ?, sys_dt_modifica = NOW(),"
                + " sys_user_modifica = ?, sys_optilock = sys_optilock + 1 WHERE amo_number_id = ? AND state = 'dialed'"
                + " AND sys_dt_modifica >= NOW() - INTERVAL ? SECOND",
                NumberState.PLACED.toDatabaseValue(), Str.s(uniqueId), u.getNumericUserId(), U.cint(numberId), timeout);
        List<TupS> vars = new ArrayList<>();
        if (n == 1) {
            LTitledTable t = select(conn, "SELECT " + NUMBER_FIELDS + NUMBER_JOIN + " WHERE N.amo_number_id = ?", U.cint(numberId));
            vars.add(new TupS("AMO_ID", numberId));
            vars.add(new TupS("AMO_LIST", t.getS(0, "list_name")));
        }
        return vars;
    }

    /**
     * Applies the outcome of the call of the number: done when the outcome is a contact or a
     * sale (call_status), else retried later, or given up after MAX_ATTEMPTS calls.
     */
    public void outcomeRegistered(Connection conn, LUser u, String numberId, String outcome) throws TechException {
        LTitledTable t = select(conn, "SELECT " + NUMBER_FIELDS + NUMBER_JOIN + " WHERE N.amo_number_id = ?", U.cint(numberId));
        if (t.numRows() == 0) {
            throw new TechException("Unknown AMO number #" + numberId);
        }
        boolean ok = select(conn, "SELECT status_code FROM call_status WHERE status_code = ? AND (isContact = 1 OR isSale = 1)",
                Str.s(outcome)).numRows() > 0;
        AmoAttempt.All attempts = AmoAttempt.All.fromUrlencoded(t.getS(0, "previous_retries"));
        attempts.add(AmoAttempt.build(t.getS(0, "current_uid"), new Date(), u.getNumericUserId(),
                ok ? AmoAttempt.Reason.OK : AmoAttempt.Reason.KO, Str.s(outcome)));
        int retry = t.getI(0, "retry_no") + 1;
        NumberState next = ok ? NumberState.FINISHED_OK : retry >= MAX_ATTEMPTS ? NumberState.FINISHED_KO : NumberState.TODO;
        DialerStepping stepping = DialerStepping.buildFromDb(t.getS(0, "amo_stepping"));
        int wait = next == NumberState.TODO
                ? (stepping == null ? DialerStepping.FIXED : stepping).timeToNextReschedule(retry - 1, RETRY_AFTER_S) : 0;
        if (exec(conn, "UPDATE amo_numbers SET state = ?, retry_no = ?, previous_retries = ?, current_uid = '',"
                + " valid_from = IF(? > 0, NOW() + INTERVAL ? SECOND, valid_from), sys_dt_modifica = NOW(),"
                + " sys_user_modifica = ?, sys_optilock = sys_optilock + 1 WHERE amo_number_id = ?"
                + " AND state IN (?, ?) AND sys_optilock = ?",
                next.toDatabaseValue(), retry, attempts.urlEncode(), wait, wait, u.getNumericUserId(), U.cint(numberId),
                NumberState.DIALED.toDatabaseValue(), NumberState.PLACED.toDatabaseValue(), t.getI(0, "sys_optilock")) != 1) {
            logger.warn("AMO: number #{} is not dialed or placed, outcome '{}' by {} ignored", numberId, outcome, u.getLogin());
            return;
        }
        refreshList(conn, t.getI(0, "amo_list_id"));
        logger.info("AMO: number #{} outcome '{}' by {}: now {}", numberId, outcome, u.getLogin(), next);
    }

    // ------------------------------------------------------------------
    // Lists: editors and the realtime task
    // ------------------------------------------------------------------

    /** Counts numbers added to the list (the list opens again) and refreshes its counters. */
    public void numbersAdded(Connection conn, int listId, int added) throws TechException {
        exec(conn, "UPDATE amo_lists SET dlr_numbers_added = dlr_numbers_added + ? WHERE amo_list_id = ?", added, listId);
        refreshList(conn, listId);
    }

    /** The lists (amo_list_id, queue_id) of AMO campaigns that are not completed. */
    public LTitledTable allIncompleteListsForAmo(Connection conn) throws TechException {
        return select(conn, "SELECT L.amo_list_id, L.queue_id FROM amo_lists L JOIN code_possibili C ON C.id_coda = L.queue_id"
                + " WHERE C.amo_enabled = 1 AND L.dlr_state <> 'completed' ORDER BY L.amo_list_id");
    }

    /**
     * Puts back to TODO the numbers of the list reserved or dialed more than
     * RESERVATION_TIMEOUT_S seconds ago, each with an attempt that says so.
     *
     * @return how many were put back
     */
    public int recycleList(Connection conn, LUser u, int listId) throws TechException {
        LTitledTable t = select(conn, "SELECT amo_number_id, state, current_uid, previous_retries, sys_user_modifica,"
                + " UNIX_TIMESTAMP(sys_dt_modifica) AS tst, sys_optilock FROM amo_numbers"
                + " WHERE amo_list_id = ? AND state IN ('reserved', 'dialed') AND sys_dt_modifica < NOW() - INTERVAL ? SECOND",
                listId, RESERVATION_TIMEOUT_S);
        int recycled = 0;
        for (int r = 0; r < t.numRows(); r++) {
            NumberState s = NumberState.buildFromDb(t.getS(r, "state"));
            AmoAttempt.All attempts = AmoAttempt.All.fromUrlencoded(t.getS(r, "previous_retries"));
            attempts.add(AmoAttempt.build(t.getS(r, "current_uid"), new Date(t.getI(r, "tst") * 1000L), t.getI(r, "sys_user_modifica"),
                    s == NumberState.DIALED ? AmoAttempt.Reason.RECYCLED_DIALED : AmoAttempt.Reason.RECYCLED_RESERVED, ""));
            recycled += exec(conn, "UPDATE amo_numbers SET state = 'todo', current_uid = '', previous_retries = ?,"
                    + " sys_dt_modifica = NOW(), sys_user_modifica = ?, sys_optilock = sys_optilock + 1"
                    + " WHERE amo_number_id = ? AND sys_optilock = ?",
                    attempts.urlEncode(), u.getNumericUserId(), t.getI(r, "amo_number_id"), t.getI(r, "sys_optilock"));
        }
        refreshList(conn, listId);
        return recycled;
    }

    /** Recounts the list's numbers and sets its dialer state and its campaign's. */
    private void refreshList(Connection conn, int listId) throws TechException {
        exec(conn, "UPDATE amo_lists L SET"
                + " dlr_numbers_completed = (SELECT COUNT(*) FROM amo_numbers N WHERE N.amo_list_id = L.amo_list_id"
                + "   AND N.state IN ('ok', 'ko', 'blklist')),"
                + " dlr_can_reserve = (SELECT COUNT(*) FROM amo_numbers N WHERE N.amo_list_id = L.amo_list_id"
                + "   AND N.state = 'todo' AND N.valid_from <= NOW()),"
                + " dlr_state = IF(EXISTS (SELECT 1 FROM amo_numbers N WHERE N.amo_list_id = L.amo_list_id"
                + "   AND N.state IN (" + OPEN_STATES + ")), ?, ?)"
                + " WHERE L.amo_list_id = ?",
                ListDialerState.OPEN.toDatabaseValue(), ListDialerState.COMPLETED.toDatabaseValue(), listId);
        exec(conn, "UPDATE code_possibili C SET C.amo_dlr_state ="
                + " IF(EXISTS (SELECT 1 FROM amo_lists L WHERE L.queue_id = C.id_coda AND L.dlr_state <> ?), ?, ?)"
                + " WHERE C.id_coda = (SELECT L.queue_id FROM amo_lists L WHERE L.amo_list_id = ?)",
                ListDialerState.COMPLETED.toDatabaseValue(), ListDialerState.OPEN.toDatabaseValue(),
                ListDialerState.COMPLETED.toDatabaseValue(), listId);
    }

    // ------------------------------------------------------------------
    // SQL with parameters
    // ------------------------------------------------------------------

    static String marks(int n) {
        return String.join(", ", Collections.nCopies(n, "?"));
    }

    static LTitledTable select(Connection conn, String sql, Object... parms) throws TechException {
        LTitledTable out = new LTitledTable();
        try (PreparedStatement st = prepare(conn, sql, parms); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            for (int c = 0; c < md.getColumnCount(); c++) {
                out.setColumnName(md.getColumnLabel(c + 1), c);
            }
            while (rs.next()) {
                int r = out.numRows();
                for (int c = 0; c < md.getColumnCount(); c++) {
                    out.putS(r, c, Str.s(rs.getString(c + 1)));
                }
            }
        } catch (SQLException e) {
            throw new TechException("Query failed: " + sql + " - " + e.getMessage(), e);
        }
        return out;
    }

    /** Runs the statement; the rows it changed. */
    static int exec(Connection conn, String sql, Object... parms) throws TechException {
        try (PreparedStatement st = prepare(conn, sql, parms)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            throw new TechException("Statement failed: " + sql + " - " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... parms) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        for (int i = 0; i < parms.length; i++) {
            st.setObject(i + 1, parms[i]);
        }
        return st;
    }
}
