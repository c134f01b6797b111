/*
 * Loads queue-log rows from a SQL table, chosen by a preset, and passes them to the base analyzer
 * AnalizzaLog. init splits the setup string into a partition and a preset and looks up the table
 * settings in tbl. loadLogInfo and loadAttivitaAgente then take one of two paths. The classic path
 * runs queries and writes each row pipe-separated into a temporary file that the base class
 * parses. The cached path gets rows from the shared QlogSingletonHandler. init must run before any
 * load, because every query builder reads tbl.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.reports.settings.QLogTableSettings;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.QlogSingletonHandler;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalizzaLogMysql extends AnalizzaLog {
    static final Logger logger = LoggerFactory.getLogger(AnalizzaLogMysql.class);

    /**
     * Constructor: calls the base class 
     */
    public AnalizzaLogMysql() {
    }

/** La stringa di configurazione passata nell' init.
 * Funziona sia da partition che da stringa di configurazione completa :)
 */
    String stConfigParameters = "";
    /**
     * Starts as the whole setup string and is narrowed by init only when the string contains a
     * pipe.
     */
    String stPartition = "";
    String stPreset = "1";

  /**
   * The whole setup string is used as the partition first, so a string with no pipe (for example
   * "P01") gives partition "P01" and preset "1".
   */
  @Override
  public void init(String fileName, String setupString, Connection conn, QlogParserSettings ps) throws UserException {
      super.init(fileName, setupString, conn, ps); 
      this.conn = conn;
      this.stConfigParameters = setupString;
      this.stPartition = setupString;
      this.stPreset = "1";

      // The lazy first group stops at the first pipe and the second group takes the rest. So
      // "P01|3" gives partition "P01" and preset "3", "P01|a|b" gives preset "a|b", and "P01|"
      // leaves an empty preset that becomes DEFAULT_PRESET.
      Pattern pp = Pattern.compile("^(.*?)\\|(.*?)$", Pattern.CASE_INSENSITIVE);
      Matcher mm = pp.matcher(setupString);
      if (mm.find()) {
          this.stPartition = mm.group(1);
          this.stPreset = mm.group(2);
          if (this.stPreset.length()==0) stPreset = DEFAULT_PRESET;
      }

      // Every later query takes its table, column names and time format from these preset
      // settings.
      this.tbl = parserSettings.getSqlTablePreset(stPreset);
  }

    /** Torna la condizione SQL sulla partition (terminata da AND),
     * o una stringa vuota se il preset non ha un campo partition.
     */
    private String getSqlPartition() {
      // The clause ends with " AND ", so callers always follow it with either a parenthesised time
      // range or the literal " 1 ". Without that, an empty or non-empty partition clause would
      // both leave the WHERE clause incomplete.
      String out = "";

       if (tbl.stFieldPartition.length()>0) {
           out = Str.str(
                            SQL.qfld(tbl.stFieldPartition),
                                    "=",
                                    SQL.qq(stPartition),
                                    " AND "
                                                        );
       }

       return out;
    }

    /**
     * Used when the setup string has a pipe but nothing after it.
     */
    public static final String DEFAULT_PRESET = "1";
    
/** Giro le righe che ho letto */
    int nRigheLette = 0;
    Connection conn = null;
    private QLogTableSettings tbl = null;
    /**
     * Hold the time id and the increment value of the last row written to the temporary file.
     */
    String lastTimeId = "";
    String lastIncrement = "";
    /**
     * Column positions follow getSqlFields: the time id is the first of the eleven selected
     * columns, and the increment is the eleventh, at index 10.
     */
    final int COL_TIMEID = 0;
    final int COL_INCREM = 10;
    /**
     * Always selects eleven columns in a fixed order. A field left empty in the preset becomes the
     * literal '' so that the column positions stay the same.
     */
    private String getSqlFields() {
       return Str.str(
                                calcFieldName(tbl.stFieldTimeId),              " , ",
                                calcFieldName(tbl.stFieldCallId),              " , ",
                                calcFieldName(tbl.stFieldQueue),               " , ",
                                calcFieldName(tbl.stFieldAgent),               " , ",
                                calcFieldName(tbl.stFieldVerb),                " , ",
                                calcFieldName(tbl.stFieldData1),                " , ",
                                calcFieldName(tbl.stFieldData2),                " , ",
                                calcFieldName(tbl.stFieldData3),                " , ",
                                calcFieldName(tbl.stFieldData4),                " , ",
                                calcFieldName(tbl.stFieldData5),                " , ",
                                calcFieldName(tbl.stFieldIncr)
                                );
    }

    /**
     * An empty name yields the SQL literal '' instead of a quoted field.
     */
    private String calcFieldName(String stFieldName) {
        if (stFieldName.length()>0) return SQL.qfld(stFieldName);
        else return "''";
    }
    
/** Torna il numero di righe lette */
    public int getNRigheLette() { return nRigheLette; }

    @Override
    public String getPartition() {
        return this.stPartition;
    }

    @Override
    public String getPreset() {
        return this.stPreset;
    }

    
    
/** Effettua il caricamento dei dati in memoria.
 * Usa la cache in RAM se abilitata, altrimenti la query classica su MySQL.
 */
@Override
    public void loadLogInfo(int maxrows) throws TechException {
        // Capisco se sono in caching modality o no
        if (parserSettings.useRamRowCache && boCachingAllowed) {
            // The RAM cache is used only when the settings enable it and boCachingAllowed,
            // inherited from the base class, is also true; otherwise the database is queried
            // directly.
            loadLogInfo_ramCached(maxrows);
        } else {
            loadLogInfo_classic(maxrows);
        }
    }


 /** Carica i dati eseguendo le query su database e scrivendo
     * le righe in un file temporaneo, poi letto dalla classe base.
     */
    public void loadLogInfo_classic(int maxrows) throws TechException {
       // createTempFile leaves an empty file. The HOTDESK query and the main query both append to
       // it, so it holds first the lookback rows and then the main rows.
       String stTempFile = getTempFileName();
       int revertTstInizio = 0;
       int revertTstFine = 0;

       try {
           // The originals are kept so the fields can be put back once the base class has read
           // rows stored in database time.
           revertTstInizio = this.tstInizio;
           revertTstFine = this.tstFine;
           
           // Shifts the window into database time. For example, tstInizio 10000 with tzOffset 3600
           // gives 6400.
           int tempTstInizio = this.tstInizio - tzOffset;
           int tempTstFine = this.tstFine - tzOffset;
           // With lookbackHotdesking 600, the previous example gives a lookback start of 5800.
           int tempInizioHotdeskingLookback = tempTstInizio - parserSettings.lookbackHotdesking;
           
           String stTstIni = formatLimits(tempTstInizio);
           String stTstFin = formatLimits(tempTstFine);
           String stTstIniHotdesking = formatLimits(tempInizioHotdeskingLookback);

           long timeStart = System.currentTimeMillis();
           long timeEnd = 0;

           String stSQL;
           // Computed once and reused by both queries; it is empty when the preset has no
           // partition field.
           String stPartitionClause = getSqlPartition();

           // Prima carico le righe HOTDESK del periodo di lookback
           if (parserSettings.lookbackHotdesking>0) {
               // Selects only HOTDESK rows between the lookback start and the window start, both
               // ends included. The " 1 " closes the partition clause's trailing AND, or follows
               // the plain AND when the partition clause is empty.
               stSQL =  Str.str(
                                "SELECT ",
                                getSqlFields(),
                                "  FROM ",
                                tbl.stTable,
                                " WHERE ",
                                SQL.qfld(tbl.stFieldVerb),
                                " = 'HOTDESK' ",
                                "  AND     (",
                                SQL.qfld(tbl.stFieldTimeId),
                                " >= ", stTstIniHotdesking, " AND ",
                                SQL.qfld(tbl.stFieldTimeId),
                                "<= ", stTstIni, ") ",
                                "  AND ",
                                stPartitionClause,
                                " 1 ",
                                " ORDER BY ", tbl.stFieldTimeId, " ASC "
                        );

               // These rows are written before the main rows, so the file stays in ascending time
               // order for the base parser.
               createTemporaryFile(stTempFile, stSQL, conn);

               // Sposto indietro il tstInizio per includere il lookback hotdesking

               this.tstInizio = tempTstInizio - parserSettings.lookbackHotdesking;
           }

           // Ora preparo le righe di dati veri e propri
           String stTempCodeFilter = creaFiltroCode(new ArrayList(super.getCodeIncluse()));

           // The main query covers the shifted window, adds the queue filter from creaFiltroCode,
           // and orders by time id and then by the increment field when sqlIncr supplies one.
           stSQL =  Str.str(
                   " SELECT ",
                           getSqlFields(),

                   "   FROM ", 
                   tbl.stTable,
                   "  WHERE ", 
                   stPartitionClause,
                   "       (",
                   SQL.qfld(tbl.stFieldTimeId),
                   " >= ",
                   stTstIni,
                   " AND ",
                   SQL.qfld(tbl.stFieldTimeId),
                   "<= ",
                   stTstFin,
                   " ) ",
                   stTempCodeFilter,
                   "  ORDER BY ", 
                   SQL.qfld(tbl.stFieldTimeId),
                   " ASC ",
                   sqlIncr()
                                        );

           // Appends to the same file because createTemporaryFile opens it in append mode.
           createTemporaryFile(stTempFile, stSQL, conn);

           timeEnd = System.currentTimeMillis();

           // The base class reads the temporary file as if it were a plain log file.
           super.setFileLog(stTempFile);

           // Chain to the base class 
           super.loadLogInfo(maxrows);

           // Put back the original values
           this.tstInizio = revertTstInizio;
           this.tstFine = revertTstFine;

           // Collect speed.
           this.spd_MysqlMs = (int) (timeEnd - timeStart);
           // The elapsed time covers only the queries and the file writing, not the parsing in the
           // base class. The row count is that of the main query alone.
           this.spd_MysqlRows = nRigheLette;

       } finally {
            // Runs in finally, so the temporary file is deleted even when a query or the parsing
            // throws.
            removeFile(stTempFile);
       }

    }


/**
 * Widens the base class window back by the hotdesking lookback, but asks the cache only for the
 * shifted range from tstIni to tstFin.
 */
public void loadLogInfo_ramCached(int maxrows) throws TechException {
    QlogSingletonHandler singletonHandler = QlogSingletonHandler.getInstance();

    List rows;

    long ts = System.currentTimeMillis();

    int revTstIni = this.tstInizio;
    int revTstFin = this.tstFine;

    int tstIni = this.tstInizio - tzOffset;
    int tstFin = this.tstFine - tzOffset;
    // Equals tstIni unless a positive lookback is configured.
    int tstIniHotdesking = tstIni;

    if (parserSettings.lookbackHotdesking>0) {
        tstIniHotdesking = tstIni - parserSettings.lookbackHotdesking;
    }

    // Must be set before loadLogInfo_fromRows, which reads these fields while filtering the rows.
    this.tstInizio = tstIniHotdesking;
    this.tstFine = tstFin;

    rows = singletonHandler.fetchData(stPartition, stPreset, tstIni, tstFin, parserSettings, conn);

    super.loadLogInfo_fromRows(rows, maxrows);

    this.tstInizio = revTstIni;
    this.tstFine = revTstFin;

    // Unlike the classic path, this elapsed time also includes the row processing in the base
    // class.
    this.spd_MysqlMs =  (int) (System.currentTimeMillis()-ts);
    this.spd_MysqlRows = this.nRigheLette;
}

/** Torna il filtro per le code
 * @param hs_code Lista contenente le code
 * @return una stringa vuota se e' presente '*', altrimenti una clausola AND con un IN delle code
 */
    private String creaFiltroCode(List<String> hs_code) {
        // A "*" anywhere in the list disables queue filtering and returns an empty string.
        boolean hasStar = false;

        for (String s : hs_code) {
            if (s.equals("*")) {
                hasStar = true;
                break;
            }
        }

        if (hasStar) return "";

        // this is the case where a pre-defined set of queues is present.
        // in this case, we simply build a long IN clause.
        List<String> lt = new ArrayList<String>();
         // The empty queue and "NONE" are always allowed, so codes [q1, q2] produce an IN list of
         // "", "NONE", q1 and q2. An empty code list still matches those two values.
         lt.add("");
         lt.add("NONE");
         lt.addAll(hs_code);

         // Starts with " AND " because it is appended right after the closing parenthesis of the
         // time range.
         return " AND " + SQL.clauseIn(tbl.stFieldQueue, lt);
    }


    @Override
    public void loadAttivitaAgente(String agent, int nSec) throws TechException {
        // Capisco se sono in caching modality o no
        if (parserSettings.useRamRowCache && boCachingAllowed) {
            // Uses the same cache switch as loadLogInfo.
            loadAttivitaAgente_ramCached(agent, nSec);
        } else {
            loadAttivitaAgente_classic(agent, nSec);
        }
    }

    
    /** Carica l' attivita' dell' agente indicato
     * 
     * @param agent L' agente da prendere in considerazione
     * @param nSec Il numero di secondi da prendere in considerazione
     * @throws TechException In caso di errore nella query
     */
    public void loadAttivitaAgente_classic(String agent, int nSec) throws TechException {
        // The agent window uses the wall clock and, unlike loadLogInfo_classic, applies no
        // tzOffset.
        String stTempFile = getTempFileName();

        // Limiti temporali della ricerca
        int nTimeNow = (int) (System.currentTimeMillis() / 1000);
        // For example, nSec 3600 at current time T starts the window at T-3600.
        int nTstIniAttAgente = nTimeNow - nSec;
        // With lookbackHotdesking 600, the lookback starts at T-4200 and ends at the window start.
        int lookbackHotDesking = nTimeNow - (nSec + parserSettings.lookbackHotdesking);
        String stPartitionClause = this.getSqlPartition();

        try {
             String stSQL;

             String stTstNow = formatLimits(nTimeNow);
             String stTstIni = formatLimits(nTstIniAttAgente);
             String stTstIniHotDeskingLookback = formatLimits(lookbackHotDesking);

             if (parserSettings.lookbackHotdesking>0) {
                    stSQL = 
                        "SELECT "
                        + getSqlFields()
                        + "  FROM "
                        + tbl.stTable
                        + " WHERE "
                        + tbl.stFieldVerb
                        + " = 'HOTDESK' "
                        + "   AND  ( "

                        + tbl.stFieldTimeId + " >= "
                        + stTstIniHotDeskingLookback
                        + "       AND "
                        + tbl.stFieldTimeId + " <= "
                        + stTstIni + " "
                        + " ) "
                        + "  AND "
                        + stPartitionClause
                        + " 1 "
                        + " ORDER BY "
                        + tbl.stFieldTimeId
                        + " ASC ";

                    // The HOTDESK rows are written first, so the file stays in ascending time
                    // order.
                    createTemporaryFile(stTempFile, stSQL, conn);
              }

              // Ora carico normalmente

             stSQL = " SELECT " + getSqlFields()
                 + "   FROM " + tbl.stTable
                 + "  WHERE "
                 + stPartitionClause
                 + "        ( "
                 + tbl.stFieldTimeId + " >=  " 
                 + stTstIni
                 + "       AND "
                 + tbl.stFieldTimeId + " <=  " 
                 + stTstNow 
                 + " )"
                 + "       AND "
                 + tbl.stFieldVerb
                 + " NOT IN ( 'RINGNOANSWER', 'AGENTATTEMPT', 'HEARTBEAT' ) "
                 + "  ORDER BY "
                 + tbl.stFieldTimeId
                 + " ASC "
                 + sqlIncr();

             // Appends the rows from the window start up to now, leaving out the RINGNOANSWER,
             // AGENTATTEMPT and HEARTBEAT verbs.
             createTemporaryFile(stTempFile, stSQL, conn);

             super.setFileLog(stTempFile);

             // Chain to the base class 
             super.loadAttivitaAgente(agent, 100000000);


        } finally {
            // The temporary file is deleted whether or not loading succeeds.
            removeFile(stTempFile);
        }
    }

    /**
     * Gets only the last nSec seconds, with no hotdesking lookback. It then filters on the agent
     * and includes every queue through "*" before handing the rows to the base class.
     */
    public void loadAttivitaAgente_ramCached(String agent, int nSec) throws TechException {
        QlogSingletonHandler singletonHandler = QlogSingletonHandler.getInstance();

         List rows;

        // Limiti temporali della ricerca
        int nTimeNow = (int) (System.currentTimeMillis() / 1000);
        int nTstIniAttAgente = nTimeNow - nSec;

         rows = singletonHandler.fetchData(stPartition, stPreset, nTstIniAttAgente, nTimeNow, parserSettings, conn);

         this.setAgenteFiltro(agent);
         super.addCodaInclusa("*");

         super.loadLogInfo_fromRows(rows, 0);
    }



    /**
     * Appends the connection, partition, hotdesking lookback and cache flag after the base class
     * setup dump.
     */
    @Override
    public String dumpSetup() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.dumpSetup());

        sb.append(
                  "===-------------- MYSQL extension ---------------===\n"
                + " Connection  : " + conn + "\n"
                + " Partition   : " + stPartition + "\n"
                + " Hotdesking  : " + parserSettings.lookbackHotdesking + "\n"
                + " UseRowCache : " + parserSettings.useRamRowCache + "\n"
                + "====================================================\n"
                                    );

        return sb.toString();
    }



    /** Ottiene il nome del file temporaneo.
     * In caso di errore lancia una TechException.
     * @return il nome del file
     */
    public String getTempFileName() throws TechException {
        // Creates an empty uniquely named file in the default temporary directory. An I/O or
        // security failure is turned into a TechException.
        try {
            File fle = File.createTempFile("garlevan_qm_", ".log");
            return fle.getCanonicalPath();
        } catch (IOException ex) {
            throw new TechException("It is not possible to create a temporary file. - " + U.stringifyException(ex));
        } catch (SecurityException ex) {
            throw new TechException("Java security currently prevents the creation of a temporary file. - " + U.stringifyException(ex));
        }
    }

    /** Cancella un file. Limitandosi a loggare AL MASSIMO una
     * eccezione verificata.
     * 
     * @param stFile 
     */
    private void removeFile(String stFile) {
        // Only exceptions are logged; the result of delete is not checked.
        try {
            File f = new File(stFile);
            f.delete();
        } catch (Exception ex) {
            logger.warn("Could not delete file '{}'", stFile, ex);
        }
    }

    /**
     * Writes every result row as a line of column values, each followed by '|'. For example,
     * eleven columns give "1400000000|c1|q1|...|5|" and a newline. The file is opened in append
     * mode, so repeated calls add to the same file. Any failure is logged and rethrown as a
     * TechException.
     */
    private void createTemporaryFile(String stTempFile, String stSQL, Connection conn) throws TechException {
        Statement stmt = null;
        ResultSet rst = null;

       FileOutputStream fwOut = null;
       BufferedWriter fOut = null;

       // Ora processo la query su file.
          try {
              // A forward-only, read-only statement with a fetch size of 2000 lets large results
              // be read in batches instead of all at once.
              stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                                          ResultSet.CONCUR_READ_ONLY);
              // This is a buffer of 2000 rows, 
              stmt.setFetchSize(2000);
              rst = stmt.executeQuery(stSQL);
              int nCols = rst.getMetaData().getColumnCount();

              nRigheLette = 0;


              // Preparo il file.
              fwOut = new FileOutputStream(stTempFile, true);
              
              // Writes in UTF-8 whatever the platform default encoding is.
              OutputStreamWriter osw = new OutputStreamWriter(fwOut, "UTF-8");
              fOut = new BufferedWriter(osw);

              while (rst.next()) {
                  StringBuilder stbLine = new StringBuilder();

                  for (int i = 0; i < nCols; i++) {
                      String stVal = rst.getString(i + 1);

                      // The time id is turned into epoch seconds when the column is not a native
                      // timestamp, so the file always carries seconds.
                      if (i == COL_TIMEID) {
                        // Add support for SQLServer which does NOT have a 
                        // native timestamp -- QM detects and corrects at run time

                        stVal = decodeDateIfNotTimestamp(stVal);
                          lastTimeId = stVal;
                      }
                      if (i == COL_INCREM) {
                          lastIncrement = stVal;
                      }

                      stbLine.append(stVal);
                      stbLine.append('|');
                  }
                  stbLine.append('\n');

                  fOut.write(stbLine.toString());
                  nRigheLette++;
              }
              // Closed here so that buffered lines are flushed before the base class reads the
              // file. The closes in finally cover the failure paths.
              fOut.close();
          } catch (Exception err) {
              logger.error("ERR: ", err);
              throw new TechException("Errore file/DB: " + err.toString());
          } // try
          finally {
            if (rst != null) {
              try {
                rst.close();
              }
              catch (SQLException sqlEx) {
                  logger.error("Errore nella rst.close():", sqlEx);
              }
            } // end if
            if (stmt != null) {
              try {
                stmt.close();
              }
              catch (SQLException sqlEx) {
                  logger.error("Errore nella stmt.close():", sqlEx);
              }
            } // end if
            try {
               if (fwOut!=null) fwOut.close();
            } catch (Exception err) {
                logger.error("err Chiuso fwOut", err);
            }
            try {
               if (fOut!=null) fOut.close();
            } catch (Exception err) {
                   logger.error("err Chiuso fOut", err);
            }
          } // finally
          
    }

    public String getVersion() {
        return "$Id: AnalizzaLogMysql.java,v 1.34 2015/05/08 10:47:38 devuser Exp $";
    }

    /**
     * Adds the increment field as a secondary ascending sort key, using the raw field name, or
     * nothing when the preset has no such field.
     */
    public String sqlIncr() {
        if (tbl.stFieldIncr.length()==0) return "";
        else {
            return ", " + tbl.stFieldIncr + " ASC ";
        }
    }

    /**
     * Reports one entry carrying the current partition.
     */
    @Override
    public ArrayList getServerInfo() {
        ArrayList<ServerInfo> lst = new ArrayList<ServerInfo>();
        lst.add(ServerInfo.build("", 2, stPartition));
        return lst;
    }

  /** Formatta un timestamp come limite per la query:
   * secondi se la colonna e' un timestamp, altrimenti data testuale.
   */
    private String formatLimits(int nTimeStamp) {
        // A timestamp column gets the seconds quoted, for example '1400000000'. A text column gets
        // a yyyy-MM-dd HH:mm:ss string. The long cast keeps 1400000000 * 1000 from overflowing an
        // int.
        if (tbl.timeIsTimestamp) return "'" + Integer.toString(nTimeStamp) + "'";
        else {
            Date dt = new Date(((long)nTimeStamp) * 1000L);
            return "'" + U.gtData("yyyy-MM-dd HH:mm:ss", dt) + "'";
        }
    }

    /** Se la colonna non e' un timestamp nativo, converte la data
     * testuale in un timestamp in secondi.
     */
    private String decodeDateIfNotTimestamp(String stDate) {
        // Does the reverse of formatLimits: it parses the yyyy-MM-dd HH:mm:ss text and divides the
        // milliseconds by 1000.
        if (tbl.timeIsTimestamp) return stDate;
        else {
            long n = U.stringToDate(stDate, "yyyy-MM-dd HH:mm:ss").getTime();
            return n/1000 + "";
        }
    }

    public String getCurrentPartition() { return stPartition; }

    public String getCurrentPreset() {
        return this.stPreset;
    }
}
