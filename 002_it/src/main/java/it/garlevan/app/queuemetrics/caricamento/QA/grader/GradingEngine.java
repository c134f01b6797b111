package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderResultRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRows;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATarget;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetIndividualAgents;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.TargetSet;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class implements the grading algorithm basing on a number of
* rules for grading calls. You have a resultset of calls to consider
* and some targets to reach.
* The output is given in form of a reduced set of calls to grade, and 
* you have some debug functions to dump the internal status.
*
*/
public class GradingEngine
{
    boolean boDebugMode = false;

    /** The list of call ids reported as having recordings in debug mode */
    ArrayList arDebugAudioFiles = null;

    /** The list of calls considered as already graded in debug mode */
    ArrayList arDebugGradedCalls = null;

    TargetSet obTargets = new TargetSet();
    LTable ltCallsOK = null;
    LTable ltAgentiNoti = new LTable(); // list of decorations for the agents
    GraderRows obGraderRows = new GraderRows(); // hold calls in "OK" status (theoretically unlimited)
    GraderRows obResults = new GraderRows(); // hold the result of grading (limited to max rows)
    HashMap hmAgentGroups = new HashMap(); // describes agent aliases
    HashMap hmOutcomesStatus = new HashMap(); // describes the codes for the OK calls

    int formId = 0;
    
    /** How many calls will be graded for each agent */
    int targetAgent_num = 0;
    
    /** Max percentage of calls a single agent will do */
    float targetAgent_perc = 0.0f;

    // Performance data
    int stats_nRigheIniziali = 0;
    int stats_nRigheEstratte = 0;
    long stats_durTotale = 0;

    long stats_durSqlCheckForm = 0;
    int stats_nRigheConForm = 0;

    int stats_nRicercheAudio = 0;
    long stats_durRicercheAudio = 0;

    Connection conn = null;
    PluggableListener pl = null;

    int MAX_BYTES_PER_QUERY = 100*1000; // maximum bytes accepted to make a SQL query
    LContext oC = null;

    private static final Logger logger = LoggerFactory.getLogger(GradingEngine.class);
    
    /** Setup a context
     *
     * @param oC the context
     */
    public GradingEngine( LContext oC )
    {
        this.oC = oC;
    }

    public void setDebug_graded( String sGradedList ) 
    {
        boDebugMode = true;
        arDebugGradedCalls = U.split(sGradedList, "|");
    }

    public void setDebug_audio( String sAudioFiles ) 
    {
        boDebugMode = true;
        arDebugAudioFiles = U.split(sAudioFiles, "|");
    }

    /** Initialize internal table with a set of call(s).
     * @param ltOK the table with data
     */
    public void setCallsOK(LTable ltOK)
    {
        this.ltCallsOK = ltOK;
    }

    public void setFormId( int formId )
    {
        this.formId = formId;
    }

    /** Set alias for an agent - by default, the agent to be graded is
     * set with a being its own group, but using this method it is possible to
     * remap a given agent to a level higher.
     * @param agent
     * @param alias
     */
    public void setAgent( String agent, String alias )
    {
        if ( hmAgentGroups.containsKey(agent) ) {
            hmAgentGroups.remove(agent);
        }
        if ( alias.length() > 0 ) {
            hmAgentGroups.put( agent, alias );
        }
    }

    /** Set the status flag for an outcome - the defalt is that each one is
     * different from the other, and with this method you can restrict the
     * disposition codes, as well as remapping them
     * @param outcome
     * @param status
     */
    public void setOutcome( String outcome, String status )
    {
        if ( hmOutcomesStatus.containsKey(outcome) ) {
            hmOutcomesStatus.remove(outcome);
        }
        if ( status.length()>0 ) {
            hmOutcomesStatus.put(outcome, status);
        }
    }

    /** Add a target to the list
     * @param qt
     */
    public void addTarget( QATarget qt ) {
        this.obTargets.addTarget(qt);
    }

    public void setMetaTargetsForIndividualAgents( int targetAgent_num, float targetAgent_perc )
    {
        this.targetAgent_num = targetAgent_num; // number of calls to grade for each agent
        this.targetAgent_perc = targetAgent_perc; // max percentage each agent can take
    }

    public TargetSet getTargets() {
        return this.obTargets;
    }

    public GraderRows getResults() {
        return this.obResults;
    }

    public void setTableAgentiNoti( LTable ltAgentiNoti )
    {
        this.ltAgentiNoti = ltAgentiNoti;
    }

    public String dumpState()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "FORM ID#:").append( this.formId) .append("\n");
        sb.append( "CALLS:\n" ).append( obGraderRows.toString() ).append("\n");
        sb.append( "TARGETS:\n" ).append( obTargets.toString() ).append("\n");
        sb.append( "RESULTS:\n" ).append( obResults.toString() ).append("\n");
        sb.append( "STATS:\n" )
            .append( " Initial rows: ").append( stats_nRigheIniziali )
            .append( " Extracted rows: ").append( stats_nRigheEstratte )
            .append( " Tot time: ").append( stats_durTotale ).append(" ms").append("\n")

            .append( " SQL form fetch time: ").append( stats_durSqlCheckForm ).append(" ms")
            .append( " found ").append( stats_nRigheConForm ).append(" rows ")
            .append( " [hit ratio ").append( stats_nRigheIniziali>0?(stats_nRigheConForm*100/stats_nRigheIniziali) : 0 ).append("%]")
            .append("\n")

            .append( " Audio searches: ").append( stats_nRicercheAudio ).append(" took: ").append( stats_durRicercheAudio ).append(" ms")
            .append( " [hit ratio ").append( stats_nRicercheAudio>0?(stats_nRigheEstratte*100/stats_nRicercheAudio) : 0 ).append("%]")
            .append("\n");
        return sb.toString();
    }

    private void resetStats()
    {
        stats_durRicercheAudio = 0;
        stats_durSqlCheckForm = 0;
        stats_durTotale = 0;
        stats_nRicercheAudio  = 0;
        stats_nRigheEstratte = 0;
        stats_nRigheIniziali = 0;
        stats_nRigheConForm = 0;
    }

    /** Pass a database connection used to look up which calls have
    * already been graded. Without a connection, no call is considered graded.
    * @param conn
    */
    public void setConnector( Connection conn )
    {
        this.conn = conn;
    }

    /** Set the pluggable listener object for audio recordings.
    * @param pl the PL
    */
    public void setPluggableListener( PluggableListener pl )
    {
        this.pl = pl;
    }

    /** Main method - run the grading algorithm
    * to get the results back in form of a table
    */
    public void run( int iTotRecords )
    {
        long ts_start = System.currentTimeMillis();

        this.stats_nRigheIniziali = this.ltCallsOK.numRows();

        // Load the table of calls - this is the "entire" set of elements the grading engine
        // will use to extract the list of calls to grade

        TreeSet tsAgents = new TreeSet();
        TreeSet tsCallIds = new TreeSet();
        TreeSet tsOutcomes = new TreeSet();

        for ( int i=0; i<this.ltCallsOK.numRows(); i++ )
        {
           GraderRow gr = new GraderRow(  );
           gr.loadFromCallsOk( this.ltCallsOK, i, this.hmAgentGroups, this.hmOutcomesStatus );
           obGraderRows.addRow(gr);
           tsAgents.add( gr.getAgent() );
           tsCallIds.add( gr.getCallID() );
        }

        // AUTO-ADD the metrics targets to grade time a minimum of calls for each agent.
        Iterator iA = tsAgents.iterator();
        while ( iA.hasNext() )
        {
            String sAgent = (String)iA.next();
            String sCaption = FA.decodificaAgenteWithIcon(sAgent, this.ltAgentiNoti);
            QATargetIndividualAgents qtia = new QATargetIndividualAgents( sAgent );
            qtia.setDecoratedParameter( sCaption );
            qtia.setTargetPercent( targetAgent_perc );
            qtia.setTargetAbsolute( targetAgent_num );
            this.addTarget( qtia );
        }

        // Query the DB or perform real-time inspection on which form has been already completed
        TreeSet tsCallIdsGraded = loadFormInformation( this.formId, tsCallIds );

        // First "label" the entries we already have with the status.
        // The flag is set only if the form was already completed for the call
        for ( int i=0; i<this.obGraderRows.numRows(); i++ )
        {
            GraderRow gr = this.obGraderRows.getRow(i);
            if ( tsCallIdsGraded.contains( gr.getCallID() ) ) {
                gr.setFormCompleted(true);
            }
            else {
                gr.setFormCompleted(false);
            }
        }


        // Pass 1 - zero out all and find the minimum elements for each group
        this.obTargets.runPhase1DataCollection( this.obGraderRows );

        // Pass 2 - any target which has not yet be achieved, get a random element with its weight
        this.obTargets.runPhase2TargetSetting( this.obGraderRows );

        // Pass 3 - pick randomly all records that still have a weight and fill up to "tot" records
        this.obGraderRows.reindex();
        GraderRow gr = null;
        do
        {
            gr = this.obGraderRows.getRandowWeightedRow();
            if ( gr!=null )
            {
               LTable ltAudioHits = this.hasRecordings(
                       new QMUId( gr.getCallID() ),
                       gr.getTstEnter(),
                       gr.getQueue(),
                       gr.getAgent(),
                       gr.isOutgoing());
                if ( ltAudioHits.numRows()>0 )
                {
                    GraderResultRow grr = gr.cloneToResultRow();
                    grr.setAudioCalls( ltAudioHits );
                    this.obResults.addRow( grr );
                }
            }
        } while ( gr!=null && this.obResults.numRows()<iTotRecords );

        this.stats_durTotale = System.currentTimeMillis()-ts_start;
        this.stats_nRigheEstratte = this.obResults.numRows();
    }


/******** look up the graded forms in SQL and stats ***********/


    /** Check in the database which calls have already been graded 
    * and return a list of them
    * 
    * @param formId
    * @param tsCallIds the calls to check
    * @return the selection of calls that have been graded for this form
    */
    private TreeSet loadFormInformation( int formId, TreeSet tsCallIds )
    {
        TreeSet tsRet = new TreeSet();

        long ms_start = System.currentTimeMillis();

        if ( this.boDebugMode )
        {
            Iterator i = tsCallIds.iterator();
            while (i.hasNext()) 
            {
                String sCallId = (String)i.next();
                if ( this.arDebugGradedCalls != null && this.arDebugGradedCalls.contains(sCallId) ) {
                    tsRet.add( sCallId );
                }
            }
        }
        else 
        {
            tsRet = loadFormInformation_fromSQL( formId, tsCallIds, MAX_BYTES_PER_QUERY );
        }
        this.stats_durSqlCheckForm += ( System.currentTimeMillis() ) - ms_start;
        this.stats_nRigheConForm = tsRet.size();
        return tsRet;
    }

    public TreeSet loadFormInformation_fromSQL( int formId, TreeSet tsCallIds, int MAX_BYTES_PER_QUERY )
    {
        TreeSet tsRet = new TreeSet();
        ArrayList arQueries = new ArrayList();
        StringBuffer sql = new StringBuffer();
        // Build an array with selects
        Iterator i = tsCallIds.iterator();
        while (i.hasNext()) 
        {
           if ( sql.length() > MAX_BYTES_PER_QUERY ) 
           {
                arQueries.add(sql.toString());
                sql = new StringBuffer();
           }
           if ( sql.length() > 0 ) {
                sql.append(" , ");
           }
           // escape the call id so it cannot break out of the SQL literal
           sql.append("'").append(((String)i.next()).replace("\\", "\\\\").replace("'", "''")).append("'");
        }
        // .. and the remainder
        if ( sql.length() > 0 ) {
            arQueries.add(sql.toString());
        }
        // go..
        for ( int j=0; j<arQueries.size(); j++ )
        {
            try
            {
                LTable ltRet = null;
                sql = null;
                sql = new StringBuffer();
                sql.append( "SELECT call_id " );
                sql.append( "  FROM qa_data " );
                sql.append( " WHERE form_id =").append( formId ).append(" ");
                sql.append( "  AND call_id IN ( ").append( (String)arQueries.get(j) ).append(" ) " );
                if ( this.conn != null ) {
                    ltRet = SQL.selectLt(conn, sql.toString() );
                } else {
                    ltRet = new LTable();
                }
                for( int k=0; k<ltRet.numRows(); k++ ) {
                     tsRet.add( ltRet.getS(k, 0) );
                }
            }
            catch ( TechException te ) {                
                logger.error(U.stringifyException(te));
            }
        }

        return tsRet;
    }

    /** Checks to see if the call has recordings and gets back the URL of the
     * recording complete with prefix
     *
     * @param uid the call id
     * @param iTstEnter the call start time
     * @param sQueue the queue
     * @param sAgent the agent
     * @param boIsOutgoing whether the call is outgoing
     * @return LTable with the URLs of the calls
     */
    private LTable hasRecordings(  QMUId uid, 
                                int iTstEnter, 
                                String sQueue, 
                                String sAgent, 
                                boolean boIsOutgoing )
    {
       LTable ltAudioHits = null;
       long ms_start = System.currentTimeMillis();

       if ( this.boDebugMode )
       {
           ltAudioHits = new LTable();
           if ( this.arDebugAudioFiles != null && this.arDebugAudioFiles.contains( uid.getASTUId() )  ) 
           {
               ltAudioHits.putS(0, 0, uid.getASTUId() );
           }
       } 
       else 
       {
            ltAudioHits = hasRecordings_usePL( uid, iTstEnter, sQueue, sAgent, boIsOutgoing );
       }
       
       this.stats_durRicercheAudio += System.currentTimeMillis() - ms_start;
       this.stats_nRicercheAudio  ++;

       return ltAudioHits;
    }

    /** Check the audio using the pluggable listener
    * @param uid the call id
    * @return the URLs, or an empty table if we have no audio
    */
    public LTable hasRecordings_usePL( QMUId uid, int iTstEnter, String sQueue, String sAgent, boolean boIsOutgoing )
    {
        LTable lt = new LTable();

        if ( this.pl!=null ) 
        {
            this.pl.setCallId( uid, iTstEnter, sQueue, sAgent, !boIsOutgoing );
            try {
                if ( this.pl.isCallPresent() )
                {
                    lt = this.pl.getCallUrls();
                }
            } catch ( TechException te ) {
                QmErrorTracker.notifyError(te, "Error Retrieving recordings: {}", oC);                
            }
            this.pl.reset(); // next time around, reset
        }
        return lt;
    }

    public void close()
    {
        if ( this.pl != null ) {
            this.pl.close();
        }
    }

}
