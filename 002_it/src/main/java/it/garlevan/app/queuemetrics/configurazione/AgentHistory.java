/*
 * Records and reads per-agent history events in the agent_history table, each row holding a type
 * tag and a compact event_data payload. The add methods build INSERT statements that keep the
 * #INS_COLS# and #INS_VALS# markers and pass them to SQL.insertSql together with the current user.
 * The read methods select rows padded with constant zero columns, which gives the resulting LTable
 * spare slots at fixed indexes. decodeEventDependentData then rewrites each row in place: it
 * splits or resolves the payload into those slots and, when a decoder was supplied, fills a
 * localized description column. addAgentGroupChange depends on the id-based reader to find the
 * current group, and getDaysInTheLastGroup depends on the name-based reader returning the newest
 * row first.
 */
package it.garlevan.app.queuemetrics.configurazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

/**
 * Manages the history events recorded for every agent
 * 
 */
public class AgentHistory {

    // History entry types
    public final String EVENT_TYPE_UNKNOWN = "unknown";
    /**
     * These tags are written into the event_type column, and decodeEventDependentData compares
     * them case-insensitively to choose a decoder for each row.
     */
    public final String EVENT_TYPE_AGENT_GROUP_CHANGE = "agroupchange";
    public final String EVENT_TYPE_CBT = "cbtevent";
    public final String EVENT_TYPE_MEETING = "mtgevent";

    
    /**
     * Indexes into the LTable built by the readers. Indexes 0 to 3 are the first four selected
     * columns, and the five literal 0 columns of the SELECT fill 4 to 8, which the decoders reuse
     * as scratch slots.
     */
    public static final int EVENT_ID_COL = 0;
    public static final int EVENT_AGENT_ID_COL = 1;
    public static final int EVENT_TYPE_COL = 2;
    public static final int EVENT_DATA_COL = 3;
    /**
     * FROM shares index 3 with EVENT_DATA_COL, so decoding a group change overwrites the raw
     * "old|new" payload with the old group id.
     */
    public static final int EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL = 3;
    public static final int EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL = 4;
    
    /**
     * Does not replace dynamic data.
     */
    public static final int EVENT_TYPE_CBT_TASK_ID_COL = 3;
    /**
     * Does replace dynamic data.
     */
    public static final int EVENT_TYPE_CBT_TASK_NAME = 4;
    /**
     * Index 4 also serves as the CBT task name and the group-change TO column; only one meaning
     * applies to a given row because each row has a single event type.
     */
    public static final int EVENT_TYPE_MEETING_TASK_NAME = 4;
    
    
    /**
     * Indexes 9 to 12 follow the selected tail columns; 12 (real_name) exists only in the
     * name-based queries. Index 13 is not selected at all and is written only by the description
     * decoders.
     */
    public static final int EVENT_NOTE_COL = 9;
    public static final int EVENT_ADDEDBY_USERID_COL = 10;
    public static final int EVENT_ADDEDTIME_COL = 11;
    public static final int EVENT_ADDEDBY_USERNAME_COL = 12;
    public static final int EVENT_DESCRIPTION_COL = 13;

    /**
     * conn and oU are used for every query, insert and task load. oDec is optional: when it is
     * null, the CBT and meeting decoders and all description builders return early, so only the
     * group-change payload split runs.
     */
    private Connection conn = null;
    private LUser oU=null;
    private LDecoder oDec=null;

    /**
     * An instance built without a decoder still splits group-change payloads but leaves task names
     * and descriptions unfilled.
     */
    public AgentHistory(Connection _conn, LUser _oU){
        conn=_conn;
        oU=_oU;
    }
    
    public AgentHistory(Connection _conn, LUser _oU, LDecoder _oDec){
        this(_conn,_oU);
        oDec=_oDec;
    }
    
    /**
     * Adds a row vs. an agent.
     * @param agentName
     * @param groupId
     * @param notes
     * @throws TechException
     * @throws OptiLockException 
     */
    public void addAgentGroupChange(String agentName, int groupId, String notes) throws TechException, OptiLockException{
        // Resolves the agent code to its numeric id and then applies the same change-detection
        // logic as the id overload.
        int agentId = FA.fromAgentCodeToAgentId(conn, agentName);
        addAgentGroupChange(agentId, groupId, notes);
    }

    /**
     * Adds a row vs. an agent.
     * @param agentId
     * @param newGroupId
     * @param notes
     * @throws TechException
     * @throws OptiLockException 
     */
    public void addAgentGroupChange(int agentId, int newGroupId, String notes) throws TechException, OptiLockException{
        // Reads all of this agent's group changes newest first with no date bounds, so row 0's TO
        // column holds the current group. With no history, oldGroup stays 0 and the first change
        // is stored as "0|newGroup".
        LTable old = getAgentGroupChangeLog(agentId, null, null, true);
        int oldGroup = 0;
        if (old.numRows()>0)
            oldGroup = old.getI(0, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL);

        // No row is inserted when the group is unchanged, so repeated calls with the same group
        // leave one entry. Example: current group 5 with newGroupId 5 inserts nothing; newGroupId
        // 7 inserts payload "5|7".
        if (oldGroup != newGroupId){
            String message = oldGroup+"|"+newGroupId;
            String sql = "INSERT INTO `agent_history` (`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES (NULL , '"
                    + agentId + "', '"
                    + EVENT_TYPE_AGENT_GROUP_CHANGE + "', '"
                    + message + "', '"
                    + SQL.quoteString( notes ) + "',#INS_VALS#); ";
            SQL.insertSql(conn, sql, oU);
        }
    }
    
    /**
     * Stores the task id as event_data. Unlike group changes there is no duplicate check, so every
     * call adds a row.
     */
    public void addCBTEvent(int agentId, int newTask, String notes) throws TechException, OptiLockException{
        String sql = "INSERT INTO `agent_history` (`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES (NULL, '"
                + agentId + "', '"
                + EVENT_TYPE_CBT + "', '"
                + newTask + "', '"
                + SQL.quoteString( notes ) + "',#INS_VALS#); ";
        SQL.insertSql(conn, sql, oU);
    }
    
    /**
     * Same row layout as CBT events, with the meeting id in event_data and the meeting tag in
     * event_type.
     */
    public void addMeetingEvent(int agentId, int newMeeting, String notes) throws TechException, OptiLockException{
        String sql = "INSERT INTO `agent_history` (`id_history`,`agent_id`,`event_type`,`event_data`,`notes`,#INS_COLS#) VALUES (NULL, '"
                + agentId + "', '"
                + EVENT_TYPE_MEETING + "', '"
                + newMeeting + "', '"
                + SQL.quoteString( notes ) + "',#INS_VALS#); ";
        SQL.insertSql(conn, sql, oU);
    }
    
    /**
     * Get group change events for one agent. Order according to creation time.
     * @param agentId Agent ID
     * @param from
     * @param to
     * @param orderDesc Order by creation timestamp, descending
     * @throws TechException 
     */
    public LTable getAgentGroupChangeLog(int agentId, Date from, Date to, boolean orderDesc) throws TechException{
        // Looks the agent up by numeric id and selects only 12 columns (no real_name), so index 12
        // is absent from this table.
        String sql = "SELECT "
                + "`id_history`,`agent_id`,`event_type`, `event_data`, 0, 0, 0, 0, 0, `notes`,`sys_user_creazione`,`sys_dt_creazione`  "
                + "FROM `agent_history` "
                + "WHERE `event_type` = '"+EVENT_TYPE_AGENT_GROUP_CHANGE+"' AND `agent_id` = '"
                + agentId + "' ";
        // Each bound is optional; a null Date leaves that side of the creation-time range open.
        if (from!=null) sql += " AND `sys_dt_creazione` >= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", from)+ "' ";
        if (to!=null) sql += " AND `sys_dt_creazione` <= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", to)+ " '";
        // Without orderDesc no ORDER BY is added, so row order is left to the database;
        // addAgentGroupChange always passes true so that row 0 is the latest.
        if (orderDesc) sql += " ORDER BY `sys_dt_creazione` DESC";
        
        LTable lt = SQL.selectLt(conn, sql);
        // Decoding happens before returning, so callers receive the split FROM/TO columns rather
        // than the raw payload.
        decodeEventDependentData(lt);
        
        return lt;
    }
    
    /**
     * Get all history patches for an agent
     * @param agentName
     * @param from
     * @param to
     * @param orderDesc
     * @throws TechException 
     */
    public LTable getAgentHistory(String agentName, Date from, Date to, boolean orderDesc) throws TechException{
        // Returns every event type for the agent by joining the agent name through agenti_noti.
        // The LEFT JOIN keeps rows whose creating user has no arch_users match, leaving real_name
        // null in column 12.
        String sql = "SELECT "
                + "`AI`.`id_history`,`AI`.`agent_id`,`AI`.`event_type`, `AI`.`event_data`, 0, 0, 0, 0, 0, `AI`.`notes`,`AI`.`sys_user_creazione`,`AI`.`sys_dt_creazione`, `AU`.`real_name`  "
                + "FROM `agenti_noti` as AN, `agent_history` as AI LEFT JOIN `arch_users` as AU ON `AU`.`user_id` = AI.sys_user_creazione  "
                + "WHERE `AI`.`agent_id` = `AN`.`id_agente` AND `AN`.`nome_agente`= '"
                + SQL.quoteString( agentName ) + "' ";
        if (from!=null) sql += " AND `AI`.`sys_dt_creazione` >= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", from)+ "' ";
        if (to!=null) sql += " AND `AI`.`sys_dt_creazione` <= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", to)+ " '";
        if (orderDesc) sql += " ORDER BY `AI`.`sys_dt_creazione` DESC";
        
        LTable lt = SQL.selectLt(conn, sql);
        decodeEventDependentData(lt);
        
        return lt;
    }
    
     /**
     * Get group changes for an agent. Order according to creation time.
     * @param agentName Agent name
     * @param from
     * @param to
     * @param orderDesc Order by creation timestamp, descending
     * @throws TechException 
     */
    public LTable getAgentGroupChangeLog(String agentName, Date from, Date to, boolean orderDesc) throws TechException{
        // Same join as getAgentHistory, with an added filter that keeps only group-change events.
        String sql = "SELECT "
                + "`AI`.`id_history`,`AI`.`agent_id`,`AI`.`event_type`, `AI`.`event_data`, 0, 0, 0, 0, 0, `AI`.`notes`,`AI`.`sys_user_creazione`,`AI`.`sys_dt_creazione`, `AU`.`real_name`  "
                + "FROM `agenti_noti` as AN, `agent_history` as AI LEFT JOIN `arch_users` as AU ON `AU`.`user_id` = AI.sys_user_creazione "
                + " WHERE `event_type` = '"+EVENT_TYPE_AGENT_GROUP_CHANGE+"' AND `AI`.`agent_id` = `AN`.`id_agente` AND `AN`.`nome_agente`= '"
                + SQL.quoteString( agentName ) + "' ";
        if (from!=null) sql += " AND `AI`.`sys_dt_creazione` >= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", from)+ "' ";
        if (to!=null) sql += " AND `AI`.`sys_dt_creazione` <= '"+ U.gtData("yyyy-MM-dd HH:mm:ss", to)+ " '";
        if (orderDesc) sql += " ORDER BY `AI`.`sys_dt_creazione` DESC";
        
        LTable lt = SQL.selectLt(conn, sql);
        
        decodeEventDependentData(lt);
        
        return lt;
    }
    
    /**
     * Replaces the payload with actual event data
     * @param lt
     * @throws TechException 
     */
    protected void decodeEventDependentData(LTable lt) throws TechException{
        // Each payload decoder runs before its description builder because the description reads
        // the column the payload step fills (the TO group or the task name). Rows with any other
        // event type are left untouched.
        for (int ix=0; ix<lt.numRows(); ix++){
            String event_type = lt.getS(ix, EVENT_TYPE_COL);
            if (event_type.compareToIgnoreCase(EVENT_TYPE_AGENT_GROUP_CHANGE)==0){
                decodeAgentGroupChangePayload(lt, ix);
                decodeAgentGroupEventString(lt, ix);
            } else if (event_type.compareToIgnoreCase(EVENT_TYPE_CBT)==0){
                decodeCBTPayload(lt, ix);
                decodeCBTEventString(lt, ix);
            } else if (event_type.compareToIgnoreCase(EVENT_TYPE_MEETING)==0){
                decodeMeetingPayload(lt, ix);
                decodeMeetingEventString(lt, ix);
            }
        }
    }
    
    /**
     * Example: "5|7" writes "5" to column 3 and "7" to column 4. Any payload that does not split
     * into exactly two parts only clears column 3, leaving column 4 at its selected 0.
     */
    protected void decodeAgentGroupChangePayload(LTable lt, int ix){
        String orig = lt.getS(ix, EVENT_DATA_COL);
        ArrayList res = U.split(orig, "|");
        if (res.size()==2){
            String from = (String)res.get(0);
            String to = (String)res.get(1);
            lt.putS(ix, EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL, from);
            lt.putS(ix, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL, to);
        } else {
            lt.putS(ix, EVENT_TYPE_AGENT_GROUP_CHANGE_FROM_COL, "");
        }
    }
    
    /**
     * Looks up the name of the new group from column 4 in agent_groups. If no group matches, the
     * description column is not set for that row.
     */
    protected void decodeAgentGroupEventString(LTable lt, int ix) throws TechException{
        if (oDec==null){
            return;
        }
        
        String txt = oDec.k("agt_history_groupchange") + " ";
        
        int groupId = lt.getI(ix, EVENT_TYPE_AGENT_GROUP_CHANGE_TO_COL);
        // Decode group Id
        String sql = "SELECT group_name FROM agent_groups WHERE id_group = " + groupId;
        LTable tGroup = SQL.selectLt(conn, sql); 
        if (tGroup.numRows()==0)
            return; // group wasn't found
        txt = txt + tGroup.getS(0, 0); 
        lt.putS(ix, EVENT_DESCRIPTION_COL, txt);  
    }
    
    
    /**
     * The task id is taken from column 3, which still holds the raw event_data for CBT rows. If
     * the task cannot be loaded, column 4 keeps its selected 0, and the description then ends in
     * that 0.
     */
    protected void decodeCBTPayload(LTable lt, int ix) throws TechException{
        if (oDec==null){
            return;
        }
        int task_id = lt.getI(ix, EVENT_TYPE_CBT_TASK_ID_COL);
        TrainingTask t = (TrainingTask)TaskFactory.loadTask(conn, oDec, oU, task_id);
        if (t==null){
            return;
        }
        lt.putS(ix, EVENT_TYPE_CBT_TASK_NAME, t.getTitle());
    }
    
    /**
     * Builds the description as the localized label, a space and the task name from column 4.
     */
    protected void decodeCBTEventString(LTable lt, int ix) {
        if (oDec==null){
            return;
        }
        
        String txt = oDec.k("agt_history_cbt") ;
        String taskName = lt.getS(ix, EVENT_TYPE_CBT_TASK_NAME);
        txt = txt + " " + taskName;
        lt.putS(ix, EVENT_DESCRIPTION_COL, txt);  
    }
    
    protected void decodeMeetingPayload(LTable lt, int ix) throws TechException{
        if (oDec==null){
            return;
        }
        // Meeting rows reuse the CBT task-id index, since both keep their id in event_data at
        // column 3.
        int meeting_id = lt.getI(ix, EVENT_TYPE_CBT_TASK_ID_COL);
        MeetingTask t = (MeetingTask)TaskFactory.loadTask(conn, oDec, oU, meeting_id);
        if (t==null){
            return;
        }
        lt.putS(ix, EVENT_TYPE_MEETING_TASK_NAME, t.getTitle());
    }
    
    protected void decodeMeetingEventString(LTable lt, int ix) {
        if (oDec==null){
            return;
        }
        
        String txt = oDec.k("agt_history_mtn") ;
        String taskName = lt.getS(ix, EVENT_TYPE_MEETING_TASK_NAME);
        txt = txt + " " + taskName;
        lt.putS(ix, EVENT_DESCRIPTION_COL, txt);  
    }
    
    /**
     * From the given date, returns the number of days since the agent's last group change.
     * @param agentName
     * @param now
     * @return The number of days, counted from the epoch if no data can be found
     * @throws TechException 
     */
    public int getDaysInTheLastGroup(String agentName, Date now) throws TechException{
        // Passing now as the upper bound with newest-first order makes row 0 the last change at or
        // before now.
        LTable lt = getAgentGroupChangeLog(agentName, null, now, true);
        // With no group change found, last stays at the epoch, so the result counts days from the
        // epoch.
        Date last = new Date((long)0);
        if (lt.numRows()>0){
            String sdate = lt.getS(0, EVENT_ADDEDTIME_COL);
            // The creation time is parsed with a day-only pattern, so the day count is taken from
            // that parsed value.
            last = U.stringToDate(sdate, "yyyy-MM-dd");
        }
        // 86400000 is the number of milliseconds in a day, and integer division truncates partial
        // days. For example, a difference of 190000000 ms gives 2.
        long datediff = ( now.getTime() - last.getTime() ) / 86400000;
        return (int)datediff;
    }
    

}
