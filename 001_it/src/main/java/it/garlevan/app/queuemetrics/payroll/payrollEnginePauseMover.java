package it.garlevan.app.queuemetrics.payroll;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Moves the start or end of a pause in queue_log. The pivot pause comes from the selected row of
 * the session details, and index 0 always means the start and 1 the end.
 */
public class payrollEnginePauseMover extends payrollEngineMover
{

/*
* Fa il setup della classe chiamando l'init della superclasse poi inizializza i campi e fa i check necessari
* @param ltSessionDetails (LTable) contiene i dettagli della sessione da muovere
* @param ltMoveInfo (LTable) contiene le informazioni sul dettaglio da muovere (quale tipo di pause, quale evento tra inizio e fine, e le date di inizio/fine e quella di inserimento)
* @param request (HttpServletRequest)
* @param ctx (ServletContext)
* @param logged(LUser)
* @throws UserException 
* @throws TechException 
* */
public void init(LTable ltSessionDetails, LTable ltMoveInfo, int iSelectedRow, int pivotSessionRow, LDecoder oDec, Connection conn, HttpServletRequest request, ServletContext ctx, LUser logged) throws UserException, TechException
{
	super.init(ltSessionDetails, ltMoveInfo, pivotSessionRow, oDec, conn, request, ctx, logged); // In questo contesto segno come sessione pivot quella con indice pari a pivotSessionRow
	    
	// The pivot pause must be set before the validity check, because that check reads its agent,
	// partition and start and end times.
	this.setPivotPause(ltSessionDetails, iSelectedRow, pivotSessionRow);
	boolean validPause = this.checkPauseValidity(); // Verifica la validita' della pausa, cioe' che corrispondano i record di inizio e fine con i log presenti
	if (!validPause)
	{
		throw new UserException(oDec.k("prl_invalid_pause"));
	}
	
	// The pause validity is enforced even without ltMoveInfo. The boundary checks below need the
	// requested times it carries, so they are skipped when it is null.
	if(ltMoveInfo==null)
		return;
	
	// verifica che la finestra scelta cada all'interno dei valori indicati
	boolean startIsValid, endIsValid, startIsBeforeEnd;
	
	// Each edge is checked against its own allowed range first. Then the requested start must come
	// before the requested end.
	startIsValid = this.checkBoundary(0);
	if(!startIsValid)
		throw new UserException( oDec.k("prl_time_excedes_range")+"\n"+oDec.k("prl_time_start_time_check") );
	
	endIsValid = this.checkBoundary(1);
	if(!endIsValid)
		throw new UserException( oDec.k("prl_time_excedes_range")+"\n"+oDec.k("prl_time_end_time_check") );
	
	startIsBeforeEnd = this.checkBoundary(0, 1);
	if(!startIsBeforeEnd)
		throw new UserException( oDec.k("prl_time_wrong_period") );
}
	
/**
* Ritorna la tabella dei dettagli della pausa da muovere. 
* @param oDec è il decoder
* @return la tabella dei dettagli della pausa da muovere
 * */
public LTable getDetailsOfPauseToMove(LDecoder oDec) 
{
	// Row 0 describes the start and row 1 the end, using the same 0/1 indexes as checkBoundary and
	// checkIsToMove.
	LTable ltPauseDet = new LTable();
	ltPauseDet.putS(0, 0, oDec.k("prl_pausestart") ); // label
	ltPauseDet.putS(0, 1, ""+this.getPivotPauseStartTime()); // selected time
	ltPauseDet.putS(0, 2, ""+this.getPivotPauseMinStartTime()); // min time
	ltPauseDet.putS(0, 3, ""+this.getPivotPauseMaxStartTime()); // max time
	ltPauseDet.putS(0, 4, ""); // limit message to show
		
	ltPauseDet.putS(1, 0, oDec.k("prl_pauseend") ); // label
	ltPauseDet.putS(1, 1, ""+this.getPivotPauseEndTime() ); // selected time
	ltPauseDet.putS(1, 2, ""+this.getPivotPauseMinEndTime() ); // min time
	ltPauseDet.putS(1, 3, ""+this.getPivotPauseMaxEndTime() ); // max time
	ltPauseDet.putS(1, 4, ""); // message to show
		
	return ltPauseDet;
}
	
/**
* Ritorna vero se la pausa che e' stata scelta per lo spostamento e' di tipo fatturabile
* e l'elemento si sta allungando.
* */
public boolean isBillablePauseGrowing(LTable lt)
{
	// The pause is billable only when the value found in lt for the pivot pause code is non-zero.
	// Otherwise growth is not checked and the result is false.
	if (U.cint(FA.decodificaDaLTable(this.getPivotPausePauseCode(), lt, 0, 2, false)) != 0)
		return this.isItemGrowing();
	return false;
}
	
	
/**
* Muove in avanti o indietro l'orario di inizio della pausa. 
* Se e' necessario muovere l'inizio, crea e salva su DB le nuove query SQL e mette a false il flag relativo.
* Se prima del return l'orario di inizio della pausa e' cambiato, aggiorna l'orario e la data di inizio della nota.
* @throws TechException
* @throws UserException
 * */
public void movePauseStartTime() throws UserException, TechException
{
	// This also re-checks the PAUSEALL/UNPAUSEALL pair and throws if it is no longer unique. Only
	// the start move does this; movePauseEndTime works on the log as it stands.
	this.standardizePauseInLog(); // Prima di muovere la pausa rimuove gli eventi di pause superflui
	
	if (this.checkIsToMove( 0 ))
	{
		LTitledTable ltSQL = this.identifyPauseStartStatement();
		// The rollback statements are built before the new ones and from the same rows, so they
		// restore the values read here.
		String[] rollbackSQLs = generateSQLForRollback( 0, ltSQL );
		String[] queries = generateNewSQL( 0, ltSQL );
		boolean sqlApplied = applyChanges( ltSQL, rollbackSQLs, queries );
		if (!sqlApplied)
		{
			throw new UserException( oDec.k("prl_error_changepause") );
		}
	}
		
	// aggiorno la data di inizio nota
	updateInputTimeAndDate( 0 );
}
	
/**
* Muove in avanti o indietro l'orario di fine della pausa. 
* Se e' necessario muovere la fine, crea e salva su DB le nuove query SQL e mette a false il flag relativo.
* Se prima del return l'orario di fine della pausa e' cambiato, aggiorna l'orario e la data di inizio della nota.
* @throws TechException
* @throws UserException
 * */
public void movePauseEndTime() throws UserException, TechException
{
	
	if (this.checkIsToMove( 1 ))
	{
		LTitledTable ltSQL = this.identifyPauseEndStatement();
		String[] rollbackSQLs = generateSQLForRollback( 1, ltSQL );
		String[] queries = generateNewSQL( 1, ltSQL );
		boolean sqlApplied = applyChanges( ltSQL, rollbackSQLs, queries );
		if (!sqlApplied)
		{
			throw new UserException( oDec.k("prl_error_changepause") );
		}			
	}
	
	// aggiorno la data di inizio nota
	updateInputTimeAndDate( 1 );
}	
	
	
/**
* Verifica se esistono e se sono uniche nel sistema la coppia di eventi PAUSEALL, UNPAUSEALL
* agli orari di inizio e fine della pausa pivot.
* */
private boolean checkPauseValidity() throws TechException
{
	String agent = SQL.quoteString(this.getPivotPauseAgentCode());
	String partition = SQL.quoteString(this.getPivotPausePartition());
	long pivotStartTime = this.getPivotPauseStartTime();
	long pivotEndTime = this.getPivotPauseEndTime();
	
	String query = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log WHERE "
					+"`time_id` = '"+pivotStartTime+"' AND `verb` = 'PAUSEALL'"
					+" AND `agent` = '"+agent+"' AND `partition` = '"+partition+"'" 
					+" ORDER BY `time_id` ASC, `unique_row_count` ASC";	
	
	LTable ltStartSession = SQL.selectLt(conn, query);
	// Exactly one match is required. No row, or duplicate rows at the same time, both make the
	// pause invalid.
	if (ltStartSession.numRows() != 1)
	{
		return false;
	}
	
	query = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log WHERE "
				+"`time_id` = '"+pivotEndTime+"' AND `verb` = 'UNPAUSEALL'"
				+" AND `agent` = '"+agent+"' AND `partition` = '"+partition+"'"
				+" ORDER BY `time_id` ASC, `unique_row_count` ASC";
		
	LTable ltEndSession = SQL.selectLt(conn, query);
	if (ltEndSession.numRows() != 1)
	{
		return false;
	}
	
	return true;
}
	
/**
* Ritorna gli eventi di inizio pausa compresi nella pausa pivot, insieme ai PAUSEREASON collegati.
* Ritorna vuota se non trova l'evento.
 * @throws UserException 
* */
private LTitledTable identifyPauseStartStatement() throws TechException, UserException
{
	String agent = SQL.quoteString(this.getPivotPauseAgentCode());
	String partition = SQL.quoteString(this.getPivotPausePartition());
	long startTime = this.getPivotPauseStartTime();
	long endTime = this.getPivotPauseEndTime();
	
	// Both bounds are inclusive, so any PAUSE events inside the pivot pause are moved together
	// with the PAUSEALL.
	String query = "SELECT * FROM queue_log WHERE "
						+"`time_id` >= '"+startTime+"' "
						+" AND `time_id` <= '"+endTime+"' "
						+" AND `verb` IN ('PAUSEALL', 'PAUSE') "
						+"AND `agent` = '"+agent+"' "
						+" AND `partition` = '"+partition+"'";
	
	LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
	
	// Aggiungo i PAUSEREASON collegati
	LTitledTable ltSessionDetails2 = searchPauseReasonStatements();
	ltSessionDetails.concat(ltSessionDetails2);
	
	return ltSessionDetails;
}
	
/**
* Ritorna gli eventi di fine pausa compresi tra gli orari indicati in ltMoveInfo. Ritorna vuota se non trova l'evento.
* */
private LTitledTable identifyPauseEndStatement() throws TechException
{
	String agent = SQL.quoteString(this.getPivotPauseAgentCode());
	String partition = SQL.quoteString(this.getPivotPausePartition());
	// The end search uses the requested times from ltMoveInfo, row 0 for the start and row 1 for
	// the end, not the pivot pause times.
	long minTime = U.clng(ltMoveInfo.getS(0, 1));
	long maxTime = U.clng(ltMoveInfo.getS(1, 1));
	
	String query = "SELECT * FROM queue_log WHERE "
					+"`time_id` >= '"+minTime+"' "
					+" AND `time_id` <= ' "+maxTime+"' "
					+" AND `verb` IN ('UNPAUSE', 'UNPAUSEALL') "
					+"AND `agent` = '"+agent+"' "
					+" AND `partition` = '"+partition+"'";
	
	LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
	
	return ltSessionDetails;
}
	
	
/**
* Rimuove dal log gli eventi di pausa intermedi e i PAUSEREASON collegati alla pausa pivot.
* Ritorna il codice dell'ultimo PAUSEREASON trovato, o stringa vuota.
* */
protected String standardizePauseInLog() throws TechException, UserException
{
	boolean validPause = this.checkPauseValidity();
	if (!validPause)
	{
		throw new UserException(oDec.k("prl_invalid_pause"));
	}

	// The reason code is read before the rows that hold it are deleted. It is the data1 of the
	// latest PAUSEREASON, or an empty string if there is none.
	LTitledTable ltSessionDetails2 = searchPauseReasonStatements();
	String pausereasonCode = "";
	if(ltSessionDetails2.numRows()!=0)
	{
		pausereasonCode = ltSessionDetails2.getS(ltSessionDetails2.numRows() - 1, "data1");
	}
	
	// Rimuovo tutti i PAUSEREASON intermedi e gli eventi di pause intermedi (PAUSEALL, PAUSE, UNPAUSE, UNPAUSEALL)
	LTitledTable ltSessionDetails3 = searchFieldsToBeDeletedInLog();
	// The linked PAUSEREASON rows are deleted together with the intermediate pause events, and the
	// whole set is rolled back as one.
	ltSessionDetails3.concat(ltSessionDetails2);
	
	String[] rollbackSQLs = generateSQLForRollbackStandardization( ltSessionDetails3 );
	String[] queries = generateNewSQLStandardization( ltSessionDetails3 );
	boolean sqlApplied = applyChanges( ltSessionDetails3, rollbackSQLs, queries );
	if (!sqlApplied)
	{
		throw new UserException( oDec.k("prl_error_changepause") );
	}
	return pausereasonCode;
}
	
/**
* Restituisce i PAUSEREASON collegati alla pausa intercorsa tra minTime e maxTime.
* */
protected LTitledTable searchPauseReasonStatements() throws TechException
{
	long minTime = this.getPivotPauseStartTime();
	// The search reaches past the pause end, and the loop below narrows it. For example, an end of
	// 1000 gives an upper bound of 2800.
	long maxTime = this.getPivotPauseEndTime() + 1800L;
	String agent = SQL.quoteString(this.getPivotPauseAgentCode());
	String partition = SQL.quoteString(this.getPivotPausePartition());
	
	String query = "SELECT * FROM `queue_log` WHERE "
						+"`verb` IN ('PAUSEALL', 'PAUSE', 'PAUSEREASON', 'UNPAUSE', 'UNPAUSEALL', 'AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') "
						+" AND `agent` = '"+agent+"'"
						+" AND time_id >= "+minTime
						+" AND time_id <= "+maxTime
						+" AND `partition` = '"+partition+"' ";
	
	query += " ORDER BY `time_id` ASC, `unique_row_count` ASC";
	
	LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
	
	// Il primo evento dopo la fine della pausa che apre una nuova pausa o sessione chiude la finestra di ricerca
	boolean found = false;
	for (int i = 0; i < ltSessionDetails.numRows() && !found; i++)
	{
		String verb = ltSessionDetails.getS(i, "verb");
		int currentTimeId = ltSessionDetails.getI(i, "time_id");
		
		// Only events after the pause end can close the window. The first one that opens a new
		// pause or session, or unpauses, sets the bound.
		if (currentTimeId > this.getPivotPauseEndTime() && (
				(verb.equalsIgnoreCase("PAUSEALL") && currentTimeId != minTime) || verb.equalsIgnoreCase("UNPAUSEALL")
				|| verb.equalsIgnoreCase("PAUSE") || verb.equalsIgnoreCase("UNPAUSE") || verb.equalsIgnoreCase("AGENTLOGIN") 
				|| verb.equalsIgnoreCase("AGENTCALLBACKLOGIN") || verb.equalsIgnoreCase("ADDMEMBER")
				|| verb.equalsIgnoreCase("ADDMEMBER2")))
		{
			maxTime = currentTimeId;
			found = true;
		}
	}
	
	// This excludes the closing event itself. For example, a next event at 1500 limits PAUSEREASON
	// rows to 1000..1499. The guard keeps the bound from falling below the start.
	if (maxTime > minTime)
		maxTime = maxTime - 1;	// Try to not take UNPAUSE/UNPAUSEALL

	query = "SELECT * FROM `queue_log` WHERE "
						+"`verb` = 'PAUSEREASON'"
						+" AND `agent` = '"+agent+"'" 
						+" AND time_id >= "+minTime
						+" AND time_id <= "+maxTime
						+" AND `partition` = '"+partition+"' ";
	
	query += " ORDER BY `time_id` ASC, `unique_row_count` ASC";
	
	ltSessionDetails = SQL.selectLtt(conn, query);
	
	return ltSessionDetails;
}
	
/**
* Restituisce gli eventi di pausa (PAUSEALL, PAUSE, UNPAUSE, UNPAUSEALL) strettamente compresi tra inizio e fine della pausa pivot.
* */
private LTitledTable searchFieldsToBeDeletedInLog() throws TechException
{
	long minTime = this.getPivotPauseStartTime();
	long maxTime = this.getPivotPauseEndTime();
	String agent = SQL.quoteString(this.getPivotPauseAgentCode());
	String partition = SQL.quoteString(this.getPivotPausePartition());
	
	String query = "SELECT * FROM `queue_log` WHERE "
						+"`verb` IN ('PAUSEALL', 'PAUSE', 'UNPAUSE', 'UNPAUSEALL') "
						+"AND `agent` = '"+agent+"'" 
						+" AND time_id > "+minTime
						+" AND time_id < "+maxTime
						+" AND `partition` = '"+partition+"' ";
	
	query += " ORDER BY `time_id` ASC, `unique_row_count` ASC";
	
	LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
	
	return ltSessionDetails;
}
	
/**
* Genera le SQL statements necessari per il rollback.
* */
private String[] generateSQLForRollbackStandardization(LTitledTable ltSQL)
{
	// The rollback mirrors the commit in reverse. It first deletes the standardized PAUSEREASON,
	// if one was inserted, then re-inserts every deleted row. The array holds one slot per row,
	// plus one when a pause code is present.
	int addition = 0;
	
	String pausereason = getPivotPausePauseCode();
	boolean inserisciReason = pausereason.length() != 0;
	if (inserisciReason)
		addition = 1;
	
	int totStatement = ltSQL.numRows() + addition;
	String[] queries = new String[totStatement];
	
	int j = 0;
	if (inserisciReason)
	{	
		// The standardized PAUSEREASON sits one unit after the pause start so it follows the
		// PAUSEALL. The commit uses the same time and code, which lets this delete match it.
		long time = this.getPivotPauseStartTime() + 1;
		
		String agent = SQL.quoteString(this.getPivotPauseAgentCode());
		String partition = SQL.quoteString(this.getPivotPausePartition());		
		
		String sql = "DELETE FROM `queue_log`"
						+" WHERE `partition` = '"+partition+"'"
						+" AND `time_id` = "+time
						+" AND `call_id` = 'NONE' "
						+"AND `queue` = 'NONE' "
						+"AND `agent` = '"+agent+"' "
						+"AND `verb` = 'PAUSEREASON' "
						+"AND `data1` = '"+SQL.quoteString(pausereason)+"'";
		
		queries[j] = sql;
	
		j = j + 1;
	}
	
	// adding the updates
	for (int i = 0; i < ltSQL.numRows(); i++)
	{
		String partition = SQL.quoteString(ltSQL.getS(i, "partition"));
		String timeId = SQL.quoteString(ltSQL.getS(i, "time_id"));
		String callId = SQL.quoteString(ltSQL.getS(i, "call_id"));
		String queue = SQL.quoteString(ltSQL.getS(i, "queue"));
		String agent = SQL.quoteString(ltSQL.getS(i, "agent"));
		String verb = SQL.quoteString(ltSQL.getS(i, "verb"));
		String data1 = SQL.quoteString(ltSQL.getS(i, "data1"));
		String data2 = SQL.quoteString(ltSQL.getS(i, "data2"));
		String data3 = SQL.quoteString(ltSQL.getS(i, "data3"));
		String data4 = SQL.quoteString(ltSQL.getS(i, "data4"));
		String data5 = SQL.quoteString(ltSQL.getS(i, "data5"));
		String serverid = SQL.quoteString(ltSQL.getS(i, "serverid"));
		String unique_row_count = SQL.quoteString(ltSQL.getS(i, "unique_row_count"));
		
		// unique_row_count goes into the statement unquoted, so an empty value is written as 0 to
		// keep the INSERT well formed.
		if (unique_row_count.isEmpty()) 
			unique_row_count = "0";
		
		String sql = "INSERT INTO `queue_log` (`partition`, `time_id`, `call_id`, `queue`, `agent`, `verb`, `data1`, `data2`, `data3`, `data4`, `data5`, `serverid`, `unique_row_count`)" 
						+" VALUES ('" + partition + "'" 
						+ ", " + timeId
						+ ", '" + callId + "'"
						+ ", '" + queue + "'"
						+ ", '" + agent + "'"
						+ ", '" + verb + "'"
						+ ", '" + data1 + "'"
						+ ", '" + data2 + "'"
						+ ", '" + data3 + "'"
						+ ", '" + data4 + "'"
						+ ", '" + data5 + "'"
						+ ", '" + serverid + "'"
						+ ", " + unique_row_count + ")";
		
		queries[j] = sql;
		
		j = j + 1;
	}	
	return queries;
}
	
/**
* Genera le SQL statements necessari per il commit.
* */
private String[] generateNewSQLStandardization(LTitledTable ltSQL) throws TechException, UserException
{
	int addition = 0;
	
	String pausereason = getPivotPausePauseCode();
	boolean inserisciReason = pausereason.length() != 0;
	if (inserisciReason)
		addition = 1;
	
	// This length matches generateSQLForRollbackStandardization, so the two arrays line up for
	// applyChanges.
	int totStatement = ltSQL.numRows() + addition;
	String[] queries = new String[totStatement];
	
	int j = 0;
	// adding the updates
	for (j = 0; j < ltSQL.numRows(); j++)
	{
		String partition = SQL.quoteString(ltSQL.getS(j, "partition"));
		String verb = SQL.quoteString(ltSQL.getS(j, "verb"));
		String timeId = SQL.quoteString(ltSQL.getS(j, "time_id"));
		String callId = SQL.quoteString(ltSQL.getS(j, "call_id"));
		String queue = SQL.quoteString(ltSQL.getS(j, "queue"));
		String agent = SQL.quoteString(ltSQL.getS(j, "agent"));
		String serverid = SQL.quoteString(ltSQL.getS(j, "serverid"));
		String unique_row_count = SQL.quoteString(ltSQL.getS(j, "unique_row_count"));
		
		String sql = "DELETE FROM `queue_log` ";
		String sql2 = "WHERE `partition` = '" + partition
						+ "' AND `time_id` = '" + timeId
						+ "' AND `call_id` = '" + callId + "'"
						+ " AND `queue` = '" + queue + "'"
						+ " AND `agent` = '" + agent + "'"
						+ " AND `verb` = '" + verb + "'"
						+ " AND `serverid` = '" + serverid  + "'";
		
		// Without unique_row_count, the DELETE matches every row with the same other columns.
		if (!unique_row_count.isEmpty())
			sql2 = sql2 + " AND `unique_row_count` = " + unique_row_count;
		
		sql = sql + sql2;
		queries[j] = sql;
	}	
	
	if (inserisciReason)
	{
		// This query runs before applyChanges, so it still sees the rows about to be deleted. The
		// new PAUSEREASON takes the next count after row 0, for example 41 becomes 42.
		LTitledTable ltPauseDetails = identifyPauseStartStatement();
		int uniqueRowCount = ltPauseDetails.getI(0, "unique_row_count");
		long time = this.getPivotPauseStartTime() + 1;
		
		String agent = SQL.quoteString(this.getPivotPauseAgentCode());
		String partition = SQL.quoteString(this.getPivotPausePartition());
		
		pausereason = SQL.quoteString(pausereason);
		
		String sql = "INSERT INTO `queue_log` (`partition`, `time_id`, `call_id`, `queue`, `agent`, `verb`, `data1`, `unique_row_count`)" 
				+" VALUES ('" + partition + "'" 
				+ ", " + time
				+ ", 'NONE'"
				+ ", 'NONE'"
				+ ", '" + agent + "'"
				+ ", 'PAUSEREASON'"
				+ ", '" + pausereason + "'"
				+ ", " + (uniqueRowCount+1) + ")";
		
		// After the loop, j equals ltSQL.numRows(), so the PAUSEREASON insert fills the last slot.
		queries[j] = sql;
	}
	
	return queries;
}
}
