package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.RigaLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class constructs the fetchRows query to load data for the Qlog cache
 */
public class DbFetchRows {


    static final Logger logger=LoggerFactory.getLogger( DbFetchRows.class );

    /**
     * Stays null until loadPresets() runs. Every other method dereferences it.
     */
    public QLogTableSettings tbl = null;

    /**
     * Selects the table preset which will be used to load the data
     * 
     * @param qps
     * @param table 
     */
    public void loadPresets( QlogParserSettings qps, String table ) {
        tbl = qps.getSqlTablePreset( table );
    }
    
    /**
     * Returns the comma-joined list of SQL fields to pick data from the Qlog table
     * @return a SELECT-clause which can be used to load the qlog table
     */
    public String getSqlFields( ) {
        // fetchRows() reads columns 1 to 10 by position, so this order must not change.
        return Str.str(
                    calcFieldName(tbl.stFieldTimeId),  " , ", 
                    calcFieldName(tbl.stFieldCallId),  " , ", 
                    calcFieldName(tbl.stFieldQueue),   " , ", 
                    calcFieldName(tbl.stFieldAgent),   " , ", 
                    calcFieldName(tbl.stFieldVerb),    " , ", 
                    calcFieldName(tbl.stFieldData1),   " , ", 
                    calcFieldName(tbl.stFieldData2),   " , ", 
                    calcFieldName(tbl.stFieldData3),   " , ", 
                    calcFieldName(tbl.stFieldData4),   " , ", 
                    calcFieldName(tbl.stFieldData5),   " , ", 
                    calcFieldName(tbl.stFieldIncr)
               );
    }
    
    /**
     * This method deals with DB tables that are not equipped 
     * with one particular column used by the reports.
     * By returning an empty string literal, the column is still
     * present in the result set.
     * 
     * @param name
     * @return 
     */
    private String calcFieldName( String name ) {
        if ( name.length()>0 ){
            return name;
        } else {
            // An empty field name becomes the SQL literal '', which keeps the column count and
            // positions fixed.
            return "''";
        }
    }
    
    /**
     * Loads all the requested records from the database.
     * The qlog received is not filtered to drop log records oustide the range
     *
     * @param sql
     *          The SQL command to perform the load
     * @return
     *          The List of RigaLog items loaded from the database, in the order returned by the query
     * @throws TechException
     */
    public List<RigaLog> fetchRows( String sql, Connection c ) throws TechException {
        logger.info("SELECT fetchRows: {}", sql);
        Statement stmt = null;
        ResultSet rst  = null;
        List<RigaLog> l = new ArrayList<RigaLog>();
        try {
            // Forward-only, read-only access with a fetch size of 2000 lets the driver deliver
            // rows in batches instead of holding the whole result at once.
            stmt = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY );
            stmt.setFetchSize( 2000 );
            rst = stmt.executeQuery( sql );
            while ( rst.next() ) {
                // Column 1 is decoded into epoch seconds. The other columns map null to "" before
                // lowercasing.
                RigaLog ll = RigaLog.buildI(
                  decodeDateIfNotTimestamp( rst.getString( 1 ) ),
                  lc( rst.getString( 2 ) ),
                  lc( rst.getString( 3 ) ),
                  lc( rst.getString( 4 ) ),
                  lc( rst.getString( 5 ) ),
                  lc( rst.getString( 6 ) ),
                  lc( rst.getString( 7 ) ),
                  lc( rst.getString( 8 ) ),
                  lc( rst.getString( 9 ) ),
                  lc( rst.getString( 10) )
                );
                l.add(ll);
            }
            logger.info("N righe lette: "+l.size());
        } catch (Exception e) {
           logger.error("Running SQL", e);
           // Any failure, including a date that cannot be parsed, discards the rows read so far.
           throw new TechException("Errore file/DB: "+e.toString());
        } finally {
            // The result set is closed before the statement. Close errors are only logged, so they
            // never replace the original exception.
            if (rst!=null) try { rst.close();  } catch (SQLException ex) { logger.error("Errore nella rst.close()",  ex); }
            if (stmt!=null) try { stmt.close(); } catch (SQLException ex) { logger.error("Errore nella stmt.close()", ex); }
        }
        return l;
    }

    /**
     * Lowercase, anche se restituisce stringa vuota se la stringa =null
     * @param s
     * @return 
     */
    private String lc( String s ) {
        if (s==null) return "";
        return s.toLowerCase();
    }
    
    /**
     * Gestisce automaticamente il calcolo di time
     * @param n
     * @return 
     */
    private int decodeDateIfNotTimestamp( String n ) {
        // With timeIsTimestamp, the column already holds epoch seconds. Otherwise it holds a
        // "yyyy-MM-dd HH:mm:ss" string.
        if (tbl.timeIsTimestamp) {
          return U.cint( n );
        } else {
          // milliseconds to seconds
          return (int)(U.stringToDate(n, "yyyy-MM-dd HH:mm:ss").getTime()/1000);
        }
    }
    
    /**
     * Return the ORDER BY clause required to align the results
     * @return 
     */
    public String getOrderBy( ) {
        StringBuilder sb = new StringBuilder();
        // Sorts by time, then by the optional incr column. BinarySearchList and QlogCache.addLot
        // rely on rows arriving in time order.
        sb.append(" ORDER BY ").append(tbl.stFieldTimeId).append(" ASC ");
        if ( tbl.stFieldIncr.length()>0 ) {
           sb.append(", ").append(tbl.stFieldIncr).append(" ASC ");
        }
        return sb.toString();
    }
    
    /**
     * Formats an epoch time as a quoted SQL literal, either as a
     * timestamp or as a date string, depending on the table preset.
     */
    public String formatTimestamp( int dt ) {
        if ( tbl.timeIsTimestamp ) {
            // The epoch value is quoted as a string literal too.
            return " '"+dt+"' ";
        } else {
            // The multiplication uses long, because an int would overflow: 1,700,000,000 s times
            // 1000 exceeds Integer.MAX_VALUE.
            Date d = new Date( 1000L * dt );
            return " '"+U.gtData( "yyyy-MM-dd HH:mm:ss" , d)+"' ";
        }
    }  
}
