/*
 * JSON service that lists the current user's memos, narrowed by optional filters. processRequest
 * starts from an always-true WHERE fragment and appends one AND condition for each set date bound,
 * for the user restriction, for the memo type and for the view category. It then loads the tasks
 * through TaskFactory and casts each one to the concrete task class that matches its type id. Any
 * exception, including an unknown type or category value, is reported to QmErrorTracker and
 * returned as an ERROR reply. setRequest must run first, because it loads the "parameters" JSON
 * that getInput() returns.
 */
package ch.garlevan.app.queuemetrics.svc.memo;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.tasks.BasicTask;
import it.garlevan.app.queuemetrics.tasks.FlagTask;
import it.garlevan.app.queuemetrics.tasks.MeetingTask;
import it.garlevan.app.queuemetrics.tasks.NotesTask;
import it.garlevan.app.queuemetrics.tasks.QATask;
import it.garlevan.app.queuemetrics.tasks.RecallTask;
import it.garlevan.app.queuemetrics.tasks.TaskFactory;
import it.garlevan.app.queuemetrics.tasks.TodoTask;
import it.garlevan.app.queuemetrics.tasks.TrainingTask;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads a set of memos with advanced filtering methods embedded
 */
public class MemoLoadWithFilter extends JsonSvcV2_InSessionSvc<MemoLoadWithFilter.MemoLoadWithFilterInput> {

    private final static Logger logger = LoggerFactory.getLogger(MemoLoadWithFilter.class);
    HttpServletRequest httpRequest = null;
    
    /**
     * View categories, each with a numeric value from 0 to 6. processRequest looks them up by
     * constant name through valueOf, not through fromValue, so the input must be a name such as
     * "TASK_VIEW_GRP".
     */
    public static enum MEMO_CATEGORY {
        TASK_VIEW_TBD(0), // To be done, outstanding
        TASK_VIEW_GRP(1), // Outstanding for the group
        TASK_VIEW_OK (2), // Marked as OK
        TASK_VIEW_SNT(3), // Sent
        TASK_VIEW_ALL(4),  // All
        TASK_VIEW_ALL_DONE(5), // All done
        TASK_VIEW_ALL_TBD(6); // All tbd

        private final int value;
        
        MEMO_CATEGORY(int v){
            value = v;
        }
        
        public int getValue(){
            return value;
        }
        
        /**
         * Linear search over all constants; a value outside 0 to 6 throws
         * IllegalArgumentException.
         */
        public static MEMO_CATEGORY fromValue(int v) {
            for (MEMO_CATEGORY e : values()) {
                if (e.getValue() == v) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No category with value " + v);
        }         
    }
    
    
    /**
     * Memo types whose values 100 to 106 are the numbers written into the task_type condition and
     * returned by getTypeId.
     */
    public static enum MEMO_TYPE {
        MEMO_TYPE_NOTES(100),      // Just notes
        MEMO_TYPE_QA(101),         // Quality memos
        MEMO_TYPE_TRAINING(102),   // Training memos
        MEMO_TYPE_MEETING(103),    // Meetings / Appointments
        MEMO_TYPE_FLAG(104),       // Flags
        MEMO_TYPE_RECALL(105),     // Recalls
        MEMO_TYPE_TODO(106);       // ToDo
        
        
        private final int value;

        MEMO_TYPE(int v) {
            value = v;
        }
        
        public int getValue() {
            return value;
        }
        /**
         * Linear search; any value outside 100 to 106 throws IllegalArgumentException.
         */
        public static MEMO_TYPE fromValue(int v) {
            for (MEMO_TYPE e : values()) {
                if (e.getValue() == v) {
                    return e;
                }
            }
            throw new IllegalArgumentException("No type with value " + v);
        }
    }

    
    @Override
    public String[] withSecurityKeys() {
        return new String[]{""};
    }
    
    
    public void setRequest(HttpServletRequest rqst) throws TpfException {
        this.httpRequest = rqst;
        doLoadFromJsonParm(rqst, "parameters", MemoLoadWithFilterInput.class);
    }
    
    
    public Object processRequest() throws TechException {

        MemoLoadWithFilterInput i = getInput();
        MemoLoadWithFilterResponse o = new MemoLoadWithFilterResponse();

        try {
            // OK is set first and replaced only if the catch block runs.
            o.setup(OutputReply.Status.OK, 0);
            
            // An always-true seed, so that every filter can append its condition as " AND ..."
            // without checking whether it is the first.
            String where = "1 = 1";
            // Formats to whole seconds in the JVM default time zone; the same pattern is used by
            // getDueDayWhereClause.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            // Strict bound: only memos expiring before this instant pass.
            if ( i.due != null ){
                String df = sdf.format(i.due);
                where += " AND expires_on < " + SQL.qq( df );
            }
            
            
            // Keeps memos that have become valid by this instant.
            if ( i.from != null ){
                String dt = sdf.format(i.from);
                where += " AND valid_from <= " + SQL.qq( dt );
            }
            
            // Filter on a single due day
            if ( i.due_day != null ){
                where += getDueDayWhereClause( i.due_day );
            }
            
            // Inclusive lower bound. Combined with due_to below, it gives a closed range: setting
            // both to the same instant keeps only memos expiring at exactly that second.
            if ( i.due_from != null ){
                String dt = sdf.format(i.due_from);
                where += " AND expires_on >= " + SQL.qq( dt );
            }
            
            // Inclusive upper bound; it can overlap with due and due_day, since every condition is
            // simply ANDed together.
            if ( i.due_to != null ){
                String dt = sdf.format(i.due_to);
                where += " AND expires_on <= " + SQL.qq( dt );
            }

            where += " AND ( to_user = " + getUser().getNumericUserId()
                     + " OR sys_user_creazione = " + getUser().getNumericUserId() + ")";
            
            // The type string is parsed with U.cint and mapped to a constant. For example, "104"
            // becomes MEMO_TYPE_FLAG and appends " AND task_type = 104". A number that is not a
            // known type throws, and the catch below returns ERROR.
            if ( i.type.length() > 0 ) {
                switch ( MEMO_TYPE.fromValue( U.cint( i.type ) ) ){
                    case MEMO_TYPE_NOTES: 
                            where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_NOTES.getValue();
                        break;
                        
                    case MEMO_TYPE_MEETING:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_MEETING.getValue();
                        break;
                        
                    case MEMO_TYPE_TODO:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_TODO.getValue();
                        break;
                        
                    case MEMO_TYPE_FLAG:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_FLAG.getValue();
                        break;
                        
                    case MEMO_TYPE_TRAINING:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_TRAINING.getValue();
                        break;
                        
                    case MEMO_TYPE_RECALL:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_RECALL.getValue();
                        break;
                        
                    case MEMO_TYPE_QA:
                        where += " AND task_type = " + MEMO_TYPE.MEMO_TYPE_QA.getValue();
                        break;
                }
            }
                        
            // Uses valueOf, so for example "TASK_VIEW_TBD" adds task_status = 0 for memos
            // addressed to the user. An unknown name throws IllegalArgumentException, which the
            // catch handles.
            if ( i.category.length() > 0 ) {
                
                switch ( MEMO_CATEGORY.valueOf(i.category) ){
                    
                    case TASK_VIEW_TBD: 
                            where += " AND task_status = 0 AND to_user = " + SQL.qq( getUser().getNumericUserId() ) + " ";
                        break;
                        
                    // Adds nothing, so only the user restriction and the other filters apply.
                    case TASK_VIEW_ALL:                        
                        break;

                    case TASK_VIEW_ALL_DONE:
                        where += " AND task_status != 0 ";
                        break;                        

                    case TASK_VIEW_ALL_TBD:
                        where += " AND task_status = 0 ";
                        break;                        
                        
                    // Matches outstanding memos sent to the user's class, but still within the
                    // rows already limited to the user as recipient or creator.
                    case TASK_VIEW_GRP:
                        where += " AND task_status = 0 AND to_class = " + SQL.qq( getUser().getIdClasse() ) + " ";
                        break;
                        
                    case TASK_VIEW_OK:
                        where += " AND task_status != 0 AND to_user = " + SQL.qq( getUser().getNumericUserId() ) + " ";
                        break;
                        
                    // Last case, so no break is needed; it keeps only memos the user created.
                    case TASK_VIEW_SNT:
                        where += " AND sys_user_creazione = " + SQL.qq( getUser().getNumericUserId() ) + " ";
                }
            }
                        
            // The finished WHERE fragment is passed as a whole to TaskFactory.
            BasicTask r[] = TaskFactory.loadTasks(getConnection(), getDecoder(), getUser(), where );
            // Replaces the immutable empty default so that tasks can be added to it.
            o.memos = new ArrayList<BasicTask>();
            
            // Each task is cast to the class for its type id. A type id outside 100 to 106 makes
            // fromValue throw, and a task that is not the matching class throws
            // ClassCastException; in both cases the catch turns the whole request into an ERROR
            // reply.
            for( BasicTask t : r ){
                switch( MEMO_TYPE.fromValue( t.getTypeId() ) ){
                    case MEMO_TYPE_NOTES: 
                            o.memos.add((NotesTask) t );
                        break;
                        
                    case MEMO_TYPE_MEETING:
                        o.memos.add((MeetingTask) t );
                        break;
                        
                    case MEMO_TYPE_TODO:
                        o.memos.add( (TodoTask) t );
                        break;
                        
                    case MEMO_TYPE_FLAG:
                        o.memos.add( (FlagTask) t );
                        break;
                        
                    case MEMO_TYPE_TRAINING:
                        o.memos.add( (TrainingTask) t );
                        break;
                        
                    case MEMO_TYPE_RECALL:
                        o.memos.add( (RecallTask) t );
                        break;
                        
                    case MEMO_TYPE_QA:
                        o.memos.add( (QATask) t );
                        break;
                        
                    default:
                        o.memos.add( t );
                        break;
                }
            }
            
        } catch (Exception e) {
            String error = getDecoder().k("memo_filter_error");
            QmErrorTracker.notifyError(e, getLContext());
            o.setup(OutputReply.Status.ERROR, 0, error);
        }
        return o;

    }

    /**
     * Builds an inclusive range covering the whole calendar day of dd in the default time zone;
     * for example, an input at 14:30 gives bounds of 00:00:00 and 23:59:59 on that same day.
     */
    private static String getDueDayWhereClause(Date dd) {
        
        String sql = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
        // Uses the default time zone and locale, the same ones the SimpleDateFormat relies on, so
        // the midnight bounds line up with the formatted text.
        Calendar c = Calendar.getInstance();
        c.setTime(dd);
        c.set(Calendar.HOUR_OF_DAY, 0);     
        c.set(Calendar.MINUTE, 0);       
        c.set(Calendar.SECOND, 0);       
        c.set(Calendar.MILLISECOND, 0);
        
        // Captured before the calendar is changed again, because the same Calendar is reused for
        // the end of the day.
        Date t1 = c.getTime();

        c.set(Calendar.HOUR_OF_DAY, 23);     
        c.set(Calendar.MINUTE, 59);       
        c.set(Calendar.SECOND, 59);       
        c.set(Calendar.MILLISECOND, 999);
        Date t2=c.getTime();
        
        // Milliseconds are dropped by the pattern, so the upper bound is effectively 23:59:59.
        String d1 = sdf.format(t1);
        String d2 = sdf.format(t2);
        
        sql += " AND expires_on >= " + SQL.qq( d1 );
        sql += " AND expires_on <= " + SQL.qq( d2 );
        
        return sql;
        
    }
    
    
     /**
      * String fields left empty and Date fields left null switch their filter off; id is not read
      * by processRequest.
      */
     public static class MemoLoadWithFilterInput implements Serializable {
        public String id = "";

        /**
         * Must be an exact MEMO_CATEGORY constant name.
         */
        public String category = "";
        /**
         * Must be the decimal form of one of the MEMO_TYPE values, such as "101".
         */
        public String type = "";

        public Date due;
        public Date from;

        public Date due_day;
        public Date due_from;
        public Date due_to;
        
    }
    
    /**
     * Same reply shape as the other memo services, with the list typed as BasicTask even though it
     * holds the concrete subclasses.
     */
    public static class MemoLoadWithFilterResponse extends OutputReply implements Serializable {
        public List<BasicTask> memos = Collections.emptyList();
                
        /**
         * Sets status, run time and message together and stamps srvTime with the current time.
         */
        public void setup(Status s, int rt, String msg){
            status = s;
            runTimeMs = rt;
            message = msg;
            srvTime = System.currentTimeMillis();
        }                

    }
    
    
}
