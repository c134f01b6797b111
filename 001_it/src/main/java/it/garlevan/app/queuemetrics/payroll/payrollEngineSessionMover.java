package it.garlevan.app.queuemetrics.payroll;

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
 * Moves the start or end of an agent session, meaning its login/ADDMEMBER and logoff/REMOVEMEMBER
 * events in queue_log.
 */
public class payrollEngineSessionMover extends payrollEngineMover
{
    /**
     * A row of ltSessionDetails, where column 0 holds the agent and column 15 the partition.
     */
    private int sessionRow;
	
	public payrollEngineSessionMover()
	{
		super();
		sessionRow = 0;
	}
	
	/**
	* Fa il setup della classe chiamando l'init della superclasse poi inizializza i campi e fa i check necessari
	* @param ltSessionDetails (LTable) contiene i dettagli della sessione da muovere
	* @param currentRow (int) riga della sessione pivot
	* @param ltMoveInfo (LTable) contiene le informazioni sul dettaglio da muovere (quale tipo di sessione, quale evento tra inizio e fine, e le date di inizio/fine e quella di inserimento)
	* @param request (HttpServletRequest)
	* @param ctx (ServletContext)
	* @param logged(LUser)
	* @throws UserException 
	* @throws TechException 
	* */
	public void init(LTable ltSessionDetails, int currentRow, LTable ltMoveInfo, int pivotSessionRow, LDecoder oDec, Connection conn, HttpServletRequest request, ServletContext ctx, LUser logged) throws UserException, TechException
	{
	    super.init( ltSessionDetails, ltMoveInfo, pivotSessionRow, oDec, conn, request, ctx, logged ); // In questo contesto segno come sessione pivot quella con indice pari a pivotSessionRow
		    
	    // This must be set before any query, because every lookup reads the agent and partition
	    // from this row.
	    this.sessionRow = currentRow;
		
		// Without ltMoveInfo nothing is validated, not even that the session exists, because the
		// session times come from ltMoveInfo.
		if(ltMoveInfo==null)
		{
			return;
		}
		
		
	    // verifico che la sessione in effetti esista
		boolean validSession = this.checkSessionValidity();
		if (!validSession)
		{
			throw new UserException(oDec.k("prl_invalid_session"));
		}
	    
	    // vedo se la finestra scelta cade all'interno dei valori indicati
	    boolean startIsValid, endIsValid, startIsBeforeEnd;
	    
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
	* Ritorna la tabella dei dettagli della sessione da muovere. 
	* @param oDec è il decoder
	* @return la tabella dei dettagli della sessione da muovere
	 * */
	public LTable getDetailsOfSessionToMove(LDecoder oDec) 
	{
		LTable ltSessionDet = new LTable();
		ltSessionDet.putS(0, 0, oDec.k("prl_sessionstart") ); // label
		ltSessionDet.putS(0, 1, ""+this.getPivotSessionStartTime()); // selected time
		ltSessionDet.putS(0, 2, ""+this.getPivotSessionMinStartTime()); // min time
		ltSessionDet.putS(0, 3, ""+this.getPivotSessionMaxStartTime()); // max time
		ltSessionDet.putS(0, 4, ""); // message to show		
		
		ltSessionDet.putS(1, 0, oDec.k("prl_sessionend") ); // label
		ltSessionDet.putS(1, 1, ""+this.getPivotSessionEndTime() ); // selected time
		ltSessionDet.putS(1, 2, ""+this.getPivotSessionMinEndTime() ); // min time
		ltSessionDet.putS(1, 3, ""+this.getPivotSessionMaxEndTime() ); // max time
		ltSessionDet.putS(1, 4, ""); // message to show
		
		return ltSessionDet;		
	}
	
	/**
	* Muove in avanti o indietro l'orario di inizio della sessione.
	* Se e' necessario muovere l'inizio, crea e salva su DB le nuove query SQL e mette a false il flag relativo.
	* Se prima del return l'orario di inizio della sessione e' cambiato, aggiorna l'orario e la data di inizio della nota.
	* @throws TechException
	* @throws UserException
	 * */
	public void moveSessionStartTime() throws UserException, TechException
	{
		// Unlike the pause mover, the log is not standardized first; only the rows found at the
		// exact start time are moved.
		if (this.checkIsToMove( 0 ))
		{
			LTitledTable ltSQL = this.identifySessionStartStatement();
			String[] rollbackSQLs = generateSQLForRollback( 0, ltSQL );
			String[] queries = generateNewSQL( 0, ltSQL );
			boolean sqlApplied = applyChanges( ltSQL, rollbackSQLs, queries );
			if (!sqlApplied)
			{
				throw new UserException( oDec.k("prl_error_changesession") );
			}
		}
			
		// aggiorno la data di inizio nota
		updateInputTimeAndDate( 0 );
	}
	
	/**
	* Muove in avanti o indietro l'orario di fine della sessione. 
	* Se e' necessario muovere la fine, crea e salva su DB le nuove query SQL e mette a false il flag relativo.
	* Se prima del return l'orario di fine della sessione e' cambiato, aggiorna l'orario e la data di inizio della nota.
	* @throws TechException
	* @throws UserException
	 * */
	public void moveSessionEndTime() throws UserException, TechException
	{
		if (this.checkIsToMove( 1 ))
		{
			LTitledTable ltSQL = this.identifySessionEndStatement();
			String[] rollbackSQLs = generateSQLForRollback( 1, ltSQL );
			String[] queries = generateNewSQL( 1, ltSQL );
			boolean sqlApplied = applyChanges( ltSQL, rollbackSQLs, queries );
			if (!sqlApplied)
			{
				throw new UserException( oDec.k("prl_error_changesession") );
			}			
		}
		
		// aggiorno la data di inizio nota
		updateInputTimeAndDate( 1 );
	}

	/**
	* Verifica che esistano gli eventi di inizio (AGENTLOGIN/AGENTCALLBACKLOGIN/ADDMEMBER/ADDMEMBER2) e di fine
	* (AGENTLOGOFF/AGENTCALLBACKLOGOFF/REMOVEMEMBER) della sessione pivot e che almeno una coppia abbia la stessa partizione.
	* @throws TechException
	*/
	private boolean checkSessionValidity() throws TechException
	{
		String agent = SQL.quoteString(ltSessionDetails.getS(sessionRow, 0));
		// Row 0 holds the session start and row 1 the end, both in column 1.
		long pivotStartTime = U.clng(ltMoveInfo.getS(0, 1));
		long pivotEndTime = U.clng(ltMoveInfo.getS(1, 1));
		String partition = SQL.quoteString(ltSessionDetails.getS(sessionRow, 15));
		
		String query = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log WHERE "
						+"`time_id` = '"+pivotStartTime+"' AND `verb` IN ('AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') " 
						+" AND `agent` = '"+agent+"' AND `partition` = '"+partition+"'" 
						+" ORDER BY `partition`";
		
		LTable ltStartSession = SQL.selectLt(conn, query);
		// Several start rows are accepted, for example one per queue. Only having none makes the
		// session invalid.
		if (ltStartSession.numRows() == 0)
		{
			return false;
		}
		
		query = "SELECT `partition`, `time_id`, `verb`, `queue` FROM queue_log WHERE "
					+"`time_id` = '"+pivotEndTime+"' AND `verb` IN ('AGENTLOGOFF', 'AGENTCALLBACKLOGOFF', 'REMOVEMEMBER') " 
					+" AND `agent` = '"+agent+"' AND `partition` = '"+partition+"'" 
					+" ORDER BY `partition`";
		
		LTable ltEndSession = SQL.selectLt(conn, query);
		if (ltEndSession.numRows() == 0)
		{
			return false;
		}
		
		// Both queries already filter on the same partition, so the loop finds a case-insensitive
		// match whenever both returned rows.
		boolean found = false;
		for (int i = 0; i < ltStartSession.numRows() && !found; i++)
		{
			String temp1 = ltStartSession.getS(i, 0);	// partitionstart
			
			for (int j = 0; j < ltEndSession.numRows() && !found; j++)
			{
				String temp2 = ltEndSession.getS(j, 0);	// partitionend
				found = (temp1.equalsIgnoreCase(temp2));
			}
		}
		
		return found;
	}

	/**
	* Ritorna i dati sullo statement di inizio
	* della sessione identificata dalla riga sessionRow di ltSessionDetails. Ritorna vuota se non trova l'evento
	* */
	private LTitledTable identifySessionStartStatement() throws TechException
	{
		String agent = SQL.quoteString(ltSessionDetails.getS(sessionRow, 0));
		long minTime = U.clng(ltMoveInfo.getS(0, 1));
		String partition = SQL.quoteString(ltSessionDetails.getS(sessionRow, 15));
		
		// This is an exact time match, and every matching start row is moved together.
		String query = "SELECT * FROM queue_log WHERE "
						+"`time_id` = '"+minTime+"' "
						+" AND `verb` IN ('AGENTLOGIN', 'AGENTCALLBACKLOGIN', 'ADDMEMBER', 'ADDMEMBER2') "
						+" AND `agent` = '"+agent+"' "
						+"AND `partition` = '"+partition+"' ";
		
		LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
		
		return ltSessionDetails;
	}
	
	/**
	 * Returns the session end events at the time in row 1 of ltMoveInfo. The result is empty if
	 * none is found.
	 */
	private LTitledTable identifySessionEndStatement() throws TechException
	{
		String agent = SQL.quoteString(ltSessionDetails.getS(sessionRow, 0));
		long minTime = U.clng(ltMoveInfo.getS(1, 1));
		String partition = SQL.quoteString(ltSessionDetails.getS(sessionRow, 15));
		
		String query = "SELECT * FROM queue_log WHERE "
						+"`time_id` = '"+minTime+"' "
						+" AND `verb` IN ('AGENTLOGOFF', 'AGENTCALLBACKLOGOFF', 'REMOVEMEMBER') "
						+" AND `agent` = '"+agent+"' "
						+"AND `partition` = '"+partition+"'";
		
		LTitledTable ltSessionDetails = SQL.selectLtt(conn, query);
		
		return ltSessionDetails;
	}
}
