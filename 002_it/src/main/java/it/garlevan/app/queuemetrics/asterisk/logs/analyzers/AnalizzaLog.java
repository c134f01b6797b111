package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import ch.garlevan.app.queuemetrics.misc.StringCache;
import ch.garlevan.app.queuemetrics.reports.live.ALIndex;
import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.app.queuemetrics.asterisk.logs.ServerInfo;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.AgentRowRewriter;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.AliasTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.rewriters.HotdeskTracker;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.vars.VariableDecoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.presentation.templates.LSplitter;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Analizza un log di Asterisk.<br>
 * Le righe lette vengono passate a un gestore delle chiamate e a un gestore
 * delle sessioni degli agenti.
 *
 * <br><b>Formato del record di log</b><br>
 * <p>Ogni riga del file e' separata da '|' e contiene, in ordine:</p>
 * <ul>
 * <li>epoch			epoch dell'evento</li>
 * <li>callid 			identificativo della chiamata</li>
 * <li>q				coda di appartenenza</li>
 * <li>agent			agente destinatario i.e. SIP/XXXX</li>
 * <li>verb 			verbo dell'evento</li>
 * <li>data1..data5		info aggiuntive relative al verbo</li>
 * </ul>
 * <p>Il <b>verbo</b> dell'evento e' confrontato con le costanti VERB_* della classe.</p>
 *
 * <p>Ad ogni record viene sommato un offset temporale costante (in ore)
 * e sono considerati solo i record tra una data di inizio e una di fine.</p>
 */
public class AnalizzaLog {

	public int nRigheElaborate = 0;

	/** Tempi di spedizione (mysql) - righe totali del db. */
	public int spd_MysqlRows = 0;

	/** Tempi di spedizione (mysql) - millisecondi totali di lettura */
	public int spd_MysqlMs = 0;

	/** Tempi di spedizione (file log) - righe totali del log */
	public int spd_FileRows = 0;

	/** Tempi di spedizione (file log) - righe totali del log che superano i file di filtro */
	public int spd_FileRowsOk = 0;

	/** Tempi di spedizione (file log) - millisecondi totali di lettura */
	public int spd_FileMs = 0;

	/** Impostazioni del parser */
	public QlogParserSettings parserSettings = null;
	

    int tstInizio = 0;
    int tstFine = 0;
    int tzOffset = 0;

    int tstCorrente = 0;
    String stFileLog = "";
    int skipOffset=0;
    String serverId="";
    boolean boCachingAllowed = false;
    boolean boRewriteLocal = false;
    boolean boRewriteLocalWithQueueName = false;
    boolean boChiudiCallbackOnQueueStart = false;
    boolean boIgnoreQueueStarts = false;
    boolean boUseEndingChannelNames = false;
    /**
     * Thresholds this large mark no call as anomalous until setAnomalousLimits is called.
     */
    int minAnomalousWait = 9999999;
    int minAnomalousTalk = 9999999;
    boolean boAlwaysUnpausedOnLogons = false;
    boolean boSubQueueModeEnabled = false;
    boolean boExitOnAgentdumpSyscompat = true;
    boolean boIgnoreRingNoAnswer = false;
    boolean boStripChannelNames = true;
    boolean boDnisAreTags = false;
    boolean boRewriteHotdeskingChannels = true;
    boolean removeDoubleClosures = false;
    
    /**
     * Expressed in seconds; 1800 is 30 minutes.
     */
    int callStatusTimeout = 1800;

	/** Costante di comparazione per ENTERQUEUE
	 */
	public final static String VERB_ENTERQUEUE = "enterqueue";
	public final static String VERB_AGENTATTEMPT = "agentattempt";
	public final static String VERB_RINGNOANSWER = "ringnoanswer";
	public final static String VERB_RINGING = "ringing";
	public final static String VERB_RINGCANCELED= "ringcanceled";
	public final static String VERB_CONNECT = "connect";
	public final static String VERB_COMPLETEAGENT = "completeagent";
	public final static String VERB_COMPLETECALLER = "completecaller";
	public final static String VERB_TRANSFER = "transfer";
	public final static String VERB_EXITKEY = "exitwithkey";
	public final static String VERB_EXITTIMEOUT = "exitwithtimeout";
	public final static String VERB_EXITEMPTY = "exitempty";
	public final static String VERB_SYSCOMPAT = "syscompat";
	public final static String VERB_ABANDON = "abandon";
	public final static String VERB_AGENTDUMP = "agentdump";
	public final static String VERB_QUEUESTART = "queuestart";
	public final static String VERB_CONFIGRELOAD = "configreload";
	public final static String VERB_AGENTLOGIN = "agentlogin";
	public final static String VERB_AGENTLOGOFF = "agentlogoff";
	public final static String VERB_AGENTCBLOGIN = "agentcallbacklogin";
	public final static String VERB_AGENTCBLOGOFF = "agentcallbacklogoff";
	public final static String VERB_PAUSEALL = "pauseall";
	public final static String VERB_UNPAUSEALL = "unpauseall";
	public final static String VERB_PAUSE = "pause";
	public final static String VERB_UNPAUSE = "unpause";
	public final static String VERB_ADDMEMBER = "addmember";
	public final static String VERB_REMMEMBER = "removemember";
	public final static String VERB_CALLSTATUS = "callstatus";
	public final static String VERB_PAUSEREASON = "pausereason";
	public final static String VERB_HEARTBEAT = "heartbeat";
	public final static String VERB_ADDMEMBER2 = "addmember2";
	public final static String VERB_CALLOUTBOUND = "calloutbound";
	public final static String VERB_INFO = "info";
	public final static String VERB_HOTDESK = "hotdesk";
	public final static String VERB_MOH_START = "calleronhold";
	public final static String VERB_MOH_END = "calleroffhold";
	public final static String VERB_DID = "did";
	public final static String VERB_ATTENDEDTRANSFER = "attendedtransfer";
	public final static String VERB_BLINDTRANSFER = "blindtransfer";

    /** Gestore delle informazioni sulle chiamate.
     *
     */
    CallTracker ct = new CallTracker();
    /** Gestione delle informazioni sulle sessioni dell'agente.
     *
     */
    SessionTracker st = new SessionTracker();
    
    /** Hotdesk tracker */
    AgentRowRewriter hotdesk = new HotdeskTracker();

    /** alias tracker */
    AgentRowRewriter aliases = new AliasTracker();
    
    StringFilter codeAmmesse = StringFilter.emptyWithNone();
    StringFilter agentiAmmessi = StringFilter.emptyWithNone();
    StringFilter codeEscluse = StringFilter.emptyFilter();
    
    StringCache agentNamesCache = new StringCache();
    
    private static final Logger logger = LoggerFactory.getLogger(AnalizzaLog.class);
    


    /** Costruttore di default.
     *
     */
    public AnalizzaLog() {}

    /** Inizializza il lettore di log
     */
    public void init(String stFileLog, String useless, Connection connection, QlogParserSettings lps) throws UserException {
    	this.stFileLog = stFileLog;
    	this.parserSettings = lps;
    }
    
    /**
     * Set the log file name. Should be used only when we're unit testing this class
     * @param stFileLog
     */
    protected void setFileLog(String stFileLog) {
    	this.stFileLog = stFileLog;
    	
    }

    /** Imposta l'orario corrente, usato per il calcolo di elapsed su chiamate incomplete.
     */
    public void setTstCorrente(Date dt) {
        // Milliseconds are truncated to whole epoch seconds, held in an int.
        this.tstCorrente = (int)(dt.getTime()/1000);
    }

    /** Imposta l'orario corrente, usato per il calcolo di elapsed su chiamate incomplete.
     */
    public void setTstCorrente(int tst) {
        this.tstCorrente = tst;
    }

    /** Imposta l'inizio di analisi.
     */
    public void setDataIniziale(Date dt) {
        // Like the end date, the start is truncated to whole seconds, but no second is taken off,
        // so the start bound stays inclusive.
        tstInizio = (int)(dt.getTime()/1000);
    }

    /** Imposta l'inizio di analisi.
     */
     public void setDataIniziale(int tst) {
        tstInizio = tst;
    }

     /** Fine di analisi come data.
      */
     public void setDataFinale(Date dt) {
        // The Date is cut to whole seconds and one second is taken off, so a row stamped exactly
        // at the end date is left out by the inclusive check. For example, an end date of
        // 1,000,000 s gives tstFine 999,999.
        tstFine = (int)(dt.getTime()/1000)-1;
    }

     /** Fine di analisi come tst.
      */
     public void setDataFinale(int tst) {
        tstFine = tst;
    }

    /** Setta un offset sulla lettura del log, in ore, in modo da
     * convertire l'orario GMT al fuso orario.
     */
    public void setTimeZoneOffset(int ore) {
        // Stored in seconds. getTimeZoneOffset divides back, so 2 hours becomes 7,200 and then 2
        // again.
        tzOffset = ore * 3600;
    }

    public int getTimeZoneOffset() {
        return tzOffset / 3600;
    }

    /** Imposta un filtro sugli agenti.
     * @param agente l'agente di cui leggere le attività.
     */
    public void setAgenteFiltro(String agente) {
        agentiAmmessi.addFilter(agente);
    }

    /** Aggiunge una coda ammessa alla stringa delle code.
     * @param stAggiungi nome della coda da aggiungere.
    */
    public void addCodaInclusa(String stAggiungi) {
    	codeAmmesse.addFilter(stAggiungi);
    }

    /** Aggiunge una coda esclusa al filtro delle code escluse.
     * @param stAggiungi nome della coda da escludere.
    */
    public void addCodaEsclusa(String stAggiungi) {
    	codeEscluse.addFilter(stAggiungi);
    }

    /** Aggiunge un insieme di code da escludere.
     * @param s code da escludere
     */
    public void addCodeEscluse(Collection<String> s) {
    	for (String coda : s)
    		addCodaEsclusa(coda);
    }

    /** Imposta la maschera degli agenti ammessi.
     * @param maschera maschera degli agenti ammessi.
     */
    protected void setAgentiFiltro(StringFilter maschera) {
    	agentiAmmessi = maschera;
    }

    /** Imposta una maschera di code come le uniche
     * da leggere
     * @param maschera maschera delle code ammesse
     */
    protected void addCodeIncluse(StringFilter maschera) {
    	codeAmmesse = maschera;
    }

    /** Indica che la cache delle chiamate e' consentita.
     */
    public void setCachingAllowed(boolean caching) {
    	boCachingAllowed = caching;
    }

    public void setDebug(boolean value) {
    	
    }
    
    /** Ritorna la stringa di e-partition corrente
     * @return la specifica del partition corrente, se implementata da sottoclasse
     */
    public String getPartition() {
    	return "";
    }
    
    /** Ritorna la stringa del preset corrente (se supportato)
     * @return la specifica del preset attualmente preso in esame
     */
    public String getPreset() {
    	return "";
    }
    
    public void setRewriteLocal(boolean astia) {
        boRewriteLocal = astia;
    }

    public void setRewriteLocalWithQueueName(boolean astiaQname) {
        boRewriteLocalWithQueueName = astiaQname;
        // Turning queue-name rewriting on also turns local rewriting on. Turning it off leaves
        // local rewriting as it was.
        if (astiaQname) {
        	setRewriteLocal(true);
        }
        
    }

    public void setChiudiCallBackOnQueueStart(boolean closeCB) {
        boChiudiCallbackOnQueueStart = closeCB;
    }

    public void setIgnoreQueueStarts(boolean ignore) {
        boIgnoreQueueStarts = ignore;
    }

    public void setUseEndingChannelNames(boolean value) {
        boUseEndingChannelNames = value;
    }

    /** If this flag is true, we will add a machine-unpause
     * whenever we see a machine logging in. This will avoid
     * the machine to be in logged out state if its initial
     * state is not unpaused.
     * @param v
     */
    public void isAlwaysUnpausedOnLogon(boolean v) {
    	this.boAlwaysUnpausedOnLogons = v;
    }

    /** If this flag is true, we will track the subqueues of each machine
     * and its login times in each queue. Subqueues will thus be tracked. 
     * @param v
     */
    public void isSubQueueModeEnabled(boolean v) {
    	this.boSubQueueModeEnabled = v;
    }

    /** If this flag is true, calls are closed when we receive
     * an AGENTDUMP or an SYSCOMPAT event.
     * @param v
     */
    public void setExitOnAgentDumpSyscompat(boolean v) {
    	this.boExitOnAgentdumpSyscompat = v;
    }

    /** If this flag is true, RINGNOANSWER and RINGCANCELED
     * events are ignored.
     * @param v
     */
    public void setIgnoreRingNoAnswer(boolean v) {
    	this.boIgnoreRingNoAnswer = v;
    }


    /** Imposta le soglie di anomalia. Le soglie definiscono se una
     * chiamata è sopra la soglia e quindi degna di attenzione particolare.
     * @param min_wa attesa sopra la quale segnalare la chiamata
     * @param min_ta conversazione sotto la quale segnalare la chiamata
     */
    public void setAnomalousLimits(int min_wa, int min_ta) {
    	this.minAnomalousWait = min_wa;
    	this.minAnomalousTalk = min_ta;
    }
    
   /** Imposta l'id del server. Il server ID è la stringa che
     * denota univocamente il server di provenienza dei dati.
     *
     * @param id
     */
    public void setServerId(String id) {
    	// The id is interned. A null id throws NullPointerException here.
    	this.serverId = id.intern();
    }

    /** Imposta lo stripping dei nomi canale. Se è attivo (default) rende
     * le sessioni dell'agente indipendenti dalla parte terminale del
     * nome canale.
     *
     * @param value
     */
    public void setStripChannelNames(boolean value) {
    	this.boStripChannelNames = value;
    }

    /** Imposta il timeout della call status (in secondi).
	 * @param callStatusTimeout number of seconds.
	 */  
    public void setCallStatusTimeout(final int callStatusTimeout) {
    	this.callStatusTimeout = callStatusTimeout;
    }

    /** Imposta il comportamento di lettura dei campi DNIS, ossia
     * se interpretarli come tag.
     * @param v
     */
    public void setDnisAreTags(boolean v) {
    	this.boDnisAreTags = v;
    }
    
    /** If set to true, will remove duplicate closes
     * 
     * @param removeDoubleClosure
     */
    public void setRemoveDoubleClosure(boolean removeDoubleClosure) {
	   this.removeDoubleClosures = removeDoubleClosure; 
    }
    
   /** Indica se rinominare i canali dell'agente che provengono dal desking
     * @param v
     */
    public void setRewriteHotdeskingChannels(boolean v) {
    	this.boRewriteHotdeskingChannels = v;
    }

    /** Imposta una serie di nomi alternativi per i canali.
     * @param aliases table of strings, 0 = alias, 1 = generator
     */
    public void setAliases(LTable aliases) {
    	// Column 1 holds the generator channel and column 0 the friendly name. The cast holds only
    	// while aliases is the AliasTracker built in this class.
    	for (int i=0; i<aliases.numRows(); i++) {
    		((AliasTracker)this.aliases).addFriendlyName(aliases.getS(i, 1), aliases.getS(i,0));
    	}
    }
    /** Internal ONLY. Serve per convertire un tst in stringa
     * @param tst tstamp
     * @return human-readable timestamp, generally used on dump
     */
    private String tst(int tst) {
    	// The long cast keeps the multiplication from overflowing int. 1,700,000,000 × 1000 does
    	// not fit in 32 bits.
    	Date dummy = new Date((long)tst * 1000);
    	return Str.str(Integer.toString(tst), " = ", dummy.toString());
    }


    /** Recupera tutte le indicazioni sull'ambiente di lavoro
     * dell'analizzatore di log corrente.
     */
    public String dumpSetup() {

        StringBuilder sb = new StringBuilder();
        sb.append("===== Configurazione oggetto Analizzalog ===========");
        sb.append("\n");
		sb.append(" File        : ").append(stFileLog).append('\n');
		sb.append(" Tst Iniziale: ").append(tst(tstInizio)).append('\n');
		sb.append(" Tst Finale  : ").append(tst(tstFine)).append('\n');
		sb.append(" Tst corrente: ").append(tst(tstCorrente)).append('\n');
		sb.append(" Agenti amm. : ").append(agentiAmmessi.getElements()).append('\n');
		sb.append(" Code amm.   : ").append(codeAmmesse.getElements()).append('\n');
		sb.append(" Code escluse: ").append(codeEscluse.getElements()).append('\n');
		sb.append(" TZ Offset   : ").append(tzOffset).append('\n');
		sb.append(" RewrLocal   : ").append(boRewriteLocal).append('\n');
		sb.append(" RewrLocalQN : ").append(boRewriteLocalWithQueueName).append('\n');
		sb.append(" ChiudiCB/QSt: ").append(boChiudiCallbackOnQueueStart).append('\n');
		sb.append(" Ign QStart  : ").append(boIgnoreQueueStarts).append('\n');
		sb.append(" Ending ch.na: ").append(boUseEndingChannelNames).append('\n');
		sb.append(" UnpauseLogon: ").append(boAlwaysUnpausedOnLogons).append('\n');
		sb.append(" SubQueueMode: ").append(boSubQueueModeEnabled).append('\n');
		sb.append(" Min Anom Wai: ").append(minAnomalousWait).append('\n');
		sb.append(" Min Anom Tal: ").append(minAnomalousTalk).append('\n');
		sb.append(" Server ID   : ").append(serverId).append('\n');
		sb.append(" Exit AD / SC: ").append(boExitOnAgentdumpSyscompat).append('\n');
		sb.append(" Ign RingNoAn: ").append(boIgnoreRingNoAnswer).append('\n');
		sb.append(" Strip ch.nam: ").append(boStripChannelNames).append('\n');
		sb.append(" Dnis as Tags: ").append(boDnisAreTags).append('\n');
		sb.append(" CStatusT/out: ").append(callStatusTimeout).append('\n');
		sb.append(" RewriteHDChn: ").append(boRewriteHotdeskingChannels).append('\n');
		sb.append(" RemDblClosur: ").append(removeDoubleClosures).append('\n');
        sb.append("====================================================");
        sb.append("\n");

		return sb.toString();
    }

   /************************************************************************************************
    * LETTURA DEI DATI
    ************************************************************************************************/

    /** Dopo avere analizzato il log di asterisk,
     * recupera la lista delle chiamate evase.
     * @return
     */
    public LTable getChiamateOK() {
        return ct.getCallsOk();
    }


    /** Dopo avere analizzato il log di asterisk,
     * recupera la lista delle chiamate non evase.
     */
    public LTable getChiamateKO() {
        return ct.getCallsKo();
    }

    /** Dopo avere analizzato il log di asterisk,
     * recupera la lista completa delle chiamate non evase, senza filtri.
     * @return table of calls
     */
    public LTable getCallsKOUnfiltered() {
    	return ct.getAllCallsKo();
    }

    /** Rimette insieme tutte le chiamate in corso.
     * @return
     */
    public LTable getRealTime() {
    	// The limits and the current time are passed in on each call, because doQueueStart leaves
    	// the limits at 0,0.
    	ct.setAnomalousLimits(this.minAnomalousWait, this.minAnomalousTalk);
    	ct.setTstNow(this.tstCorrente);

    	return ct.getCallsRealtime();
    }

    /** Retrive the list of agent attempts
     * @return
     */
    public LTable getAgentAttemptData() {
   		return ct.getAgentAttempts();
    }

    /** Dopo avere analizzato il log di asterisk,
     * recupera la mappa di tutti gli agenti.
     * @return
     */
    public LTable getAgenti() {
    	return st.getAgenti();
    }

    /** Dopo avere analizzato il log di asterisk,
     * ottiene la mappa degli agenti loggati
     * nell'intervallo dato mediante Callback.
     */
    public LTable getAgentiLoggatiViaCallback() {
    	return st.getAgentiLoggatiViaCallback();
    }


    /** Recupera la lista di code incluse.
     * @return insieme delle code incluse
     */
    public Set<String> getCodeIncluse() {
    	return codeAmmesse.getElements();
    }

    /** Ritorna la lista dei server. Il parametro di ritorno è ArrayList
     * se procede dal log di asterisk.
     */
    public ArrayList getServerInfo() {
    	ArrayList l = new ArrayList();
    	// A file source always reports a single server entry with an empty id.
    	l.add(ServerInfo.build("", 1, stFileLog));
    	return l;
    }

    /** Ritorna l'esito di tutti i record di info che sono stati letti.
     */
    public LTable getInfoRecords() {
    	return ct.getInfoRecords();
    }
    
    public VariableDecoder getVariableDecoder() {
    	return ct.getVariableDecoder();
    }

   /** Fai l'analisi del log di asterisk.
    * <b>NB</b><code>tstInizio</code> e <code>tstFine</code> devono essere due date valide !
    * @throws it.garlevan.tpf.common.exceptions.TechException Errore tecnico per cui non si va avanti.
    * @param tstQuandoStampare is EPOCH seconds; if set, a queuestart event simulated at that time will
    * be sent
     */

    public void loadLogInfo(int tstQuandoStampare) throws TechException {
        	loadLogInfo_fromFile(tstQuandoStampare);
    }
    public void loadLogInfo() throws TechException {
        loadLogInfo(0);
    }

    private void loadLogInfo_fromFile(int tstQuandoStampare) throws TechException {
		String riga = "";
		long startTs = System.currentTimeMillis();
		setupParser();

        //controllo su file
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		LSplitter ls = new LSplitter();
		
		try {
			fis = new FileInputStream(stFileLog);
			// The skip is in bytes, so reading may begin inside a line. skip() may move fewer
			// bytes than asked, and only a log line records that.
			if(skipOffset > 0) {
				long res = fis.skip(skipOffset);
				if (res != skipOffset) {
					logger.info("SKIPPING: req: " + skipOffset + " bug got " + res + " bytes.");
				}
			}
			isr = new InputStreamReader(fis, "UTF-8");
	        br = new BufferedReader(isr);

			// Lines are decoded as UTF-8, and readLine drops the line terminator before the '|'
			// split.
			while ((riga = br.readLine()) != null) {
				ls.split(riga, '|');
				// epoch | callid | coda | agente | verbo | data1 .. data5

				if (ls.getNext()) { int tstCurrent = ls.retrieveInt() + tzOffset; // tempo
										 // Both ends are inclusive. Rows outside the range are
										 // dropped before any other field is parsed.
										 if (tstCurrent>=tstInizio && tstCurrent<=tstFine) {
											 ls.getNext();
											 // Fields are lowercased here, and the verb constants
											 // and all prefix checks depend on lowercase input.
											 String callId = ls.retrieveLowerCase(); //callid
											 ls.getNext();
											 String queue = ls.retrieveLowerCase();  //coda
											 ls.getNext();
											 String agent = ls.retrieveLowerCase();  //agente
											 // Si leggono solo le code ammesse
											 if (codeAmmesse.isIncluded(queue)) {
                                                 ls.getNext();
                                                 String verb = ls.retrieveLowerCase(); // verbo
                                                 ls.getNext();
                                                 String data1 = ls.retrieveLowerCase();    // data1
                                                 ls.getNext();
                                                 String data2 = ls.retrieveLowerCase();    // data2
                                                 ls.getNext();
                                                 String data3 = ls.retrieveLowerCase();    // data3
                                                 ls.getNext();
                                                 String data4 = ls.retrieveLowerCase();    // data4
                                                 ls.getNext();
                                                 String data5 = ls.retrieveLowerCase();    // data5
                                                 
                                                 RigaLog msg = RigaLog.build(tstCurrent, callId, queue, agent, verb, data1, data2, data3, data4, data5);
	                                             feedRow(msg);
										 	}
									 }

									 // spd_FileRows conta le righe del file che hanno almeno un campo
									 spd_FileRows++;
				}
			} //fine while dell'assegnazione
		} catch (EOFException exc) {
			logger.error("", exc);
			throw new TechException("EOF: " + exc.toString());
        } catch (IOException exc3) {
			logger.error("", exc3);
			throw new TechException("Eccezione di I/O: " + exc3.toString());
        } finally {
            // Each close has its own try, so a failure in one still lets the others run.
            try {
            	if (br != null) {
            		br.close();
            	}
            } catch (Exception e) {
    			logger.error("", e);
    			logger.error("err Chiuso br");
            }
            try {
            	if (isr != null) {
            		isr.close();
            	}
            } catch (Exception e) {
                logger.error("", e);
    			logger.error("err Chiuso isr");
            }
            try {
            	if (fis != null) {
            		fis.close();
            	}
            } catch (Exception e) {
    			logger.error("", e);
    			logger.error("err Chiuso fis");
            }
            br = null;
            isr = null;
            fis = null;
        }


        endParser(tstQuandoStampare);

    	// The elapsed time includes the simulated queuestart done by endParser.
    	spd_FileMs = (int)(System.currentTimeMillis()-startTs);
    }



	private void endParser(int tstQuandoStampare) {
		// Only a positive value simulates a final queuestart, and it always closes callback
		// sessions too. Zero means open calls and sessions are left as they are.
		if (tstQuandoStampare > 0) {
			doQueueStart(tstQuandoStampare, true);
		}
	}

	/**
	 * These settings are copied into the trackers when a load starts. Setters called after a load
	 * have no effect until the next load.
	 */
	private void setupParser() {
        codeAmmesse.initPassThrough();
    	agentiAmmessi.initPassThrough();
		ct.setUseEndingChannelNames(boUseEndingChannelNames);

		st.setAgentiAmmessi(agentiAmmessi);
		ct.setAgentiAmmessi(agentiAmmessi);
		ct.setServerId(serverId);
		ct.setDnisAreTags(boDnisAreTags);
		ct.setCallStatusTimeout(callStatusTimeout);
		ct.setRemoveDoubleClosures(removeDoubleClosures);

		st.setServerId(serverId);
		st.setAlwaysUnpausedOnLogon(this.boAlwaysUnpausedOnLogons);
		st.setSubQueueModeEnabled(boSubQueueModeEnabled);
	}

	/**
	 * Load log info from pre-loaded collection of rows.
	 * @param rows
	 * @param tstQuandoStampare if positive, a queuestart event is simulated at this timestamp
	 * after all rows have been processed.
	 * @throws TechException
	 */
	public void loadLogInfo_fromRows(List<RigaLog> rows, int tstQuandoStampare) throws TechException {
		long startTs = System.currentTimeMillis();

		setupParser();

		for (RigaLog row : rows) {
			feedUncheckedRow(row);
		}

		endParser(tstQuandoStampare);

		spd_FileMs = (int)(System.currentTimeMillis()-startTs);
	}

	public void feedUncheckedRow(RigaLog row) {
		// Rows given directly are used with their own timestamps; no timezone offset is added
		// here. They still pass the same range and queue checks as file rows.
		if (row.getOra() >= tstInizio && row.getOra() <= tstFine) {
			if (codeAmmesse.isIncluded(row.getQueue())) {
				feedRow(row);
			}
		}
	}
	
    /** Prendiamo una tupla e la trasportiamo sulle liste.
     * Attenzione! l'ordine di processamento e' <b>vitale</b> !
     */
	private void feedRow(RigaLog row) {
    	// The order matters. Excluded queues are dropped first, then agent names are normalised,
    	// then aliases are applied, and only then hotdesk mappings. Either rewriter may return
    	// null, and that drops the row.
    	if(codeEscluse.isNotIncluded(row.getQueue())) {
    		row = formatAgentNames(row);
    		row = aliases.rewriteThisRow(row);
    		if (row != null) {
                row = hotdesk.rewriteThisRow(row);
                if (row != null) {
                	processRow(row);
                }    			
    		}
    	}
	}

	/**
	 * Verbs are matched by exact string in an if/else chain, and at most one branch runs per row.
	 * Unknown verbs are ignored, and configreload and heartbeat are accepted with no action. pause
	 * and pauseall both reach pauseAll, and unpause and unpauseall both reach unpauseAll.
	 */
	private void processRow(RigaLog row) {
		//
		// INFO / DID / ENTERQUEUE
		//------------
		if (row.getVerb().equals(VERB_INFO)) {
			ct.callInfo(row);
		} else if (row.getVerb().equals(VERB_DID)) {
			ct.callDid_rewritesRecord(row);
		} else if (row.getVerb().equals(VERB_ENTERQUEUE)) {
			ct.enterCall(row);
		} else

		// out call
		//-------------
		if (row.getVerb().equals(VERB_CALLOUTBOUND)) {
			BasicCall bc = ct.callOutbound(row);
			st.updateLastCallForAgent(bc);
		} else

		// AGENTATTEMPT
		//-------------
		if (row.getVerb().equals(VERB_AGENTATTEMPT)) {
			ct.attempt(row);
		} else

		// CONNECT
		//------------
		if (row.getVerb().equals(VERB_CONNECT)) {
			BasicCall bc = ct.connect(row);
			st.updateLastCallForAgent(bc);
			// A connect for an agent with no open session opens one implicitly, starting at the
			// call's enter time.
			if (bc.needsImplicitLogin())
				st.loginImplicit(row, bc.getTstEnter());
		} else

		// COMPLETEAGENT
		//------------
		if (row.getVerb().equals(VERB_COMPLETEAGENT)) {
			TakenCall bc = ct.completeAgent(row);
			st.updateLastCallForAgent(bc);
		} else

		// COMPLETECALLER
		//------------
		if (row.getVerb().equals(VERB_COMPLETECALLER)) {
			TakenCall bc = ct.completeCaller(row);
			st.updateLastCallForAgent(bc);
		} else

		// TRANSFER
		//------------
		if (row.getVerb().equals(VERB_TRANSFER)) {
			TakenCall bc = ct.completeTransfer(row);
			st.updateLastCallForAgent(bc);
		} else

		// ATTENDEDTRANSFER
		//------------
		if (row.getVerb().equals(VERB_ATTENDEDTRANSFER)) {
			TakenCall bc = ct.completeAtXfr(row);
			st.updateLastCallForAgent(bc);
		} else

		// BLINDTRANSFER
		//------------
		if (row.getVerb().equals(VERB_BLINDTRANSFER)) {
			TakenCall bc = ct.completeBlindXfr(row);
			st.updateLastCallForAgent(bc);
		} else


		// EXITWITHTIMEOUT
		//------------
		if (row.getVerb().equals(VERB_EXITTIMEOUT)) {
			ct.exitTimeout(row);
		} else

		// EXITWITHKEY
		//------------
		if (row.getVerb().equals(VERB_EXITKEY)) {
			ct.exitKey(row);
		} else

		// AGENTDUMP
		//------------
		if (row.getVerb().equals(VERB_AGENTDUMP)) {
			// By default, agentdump and syscompat close the call. When the flag is off, they are
			// recorded without exiting.
			if (boExitOnAgentdumpSyscompat)
				ct.exitAgentDump(row);
			else
				ct.agentDump(row);
		} else

		// EXITEMPTY
		//------------
		if (row.getVerb().equals(VERB_EXITEMPTY)) {
			ct.exitEmpty(row);
		} else

		// SYSCOMPAT
		//------------
		if (row.getVerb().equals(VERB_SYSCOMPAT)) {
			if (boExitOnAgentdumpSyscompat)
				ct.exitSysCompat(row);
			else
				ct.sysCompat(row);
		} else

		// ABANDON
		//------------
		if (row.getVerb().equals(VERB_ABANDON)) {
			LostCall bc = ct.exitAbandon(row);
			st.updateLastCallForAgent(bc);
		} else

		// CALLSTATUS
		//------------
		if (row.getVerb().equals(VERB_CALLSTATUS)) {
			ct.callStatus(row);
		} else

		// RINGNOANSWER
		//------------
		if (row.getVerb().equals(VERB_RINGNOANSWER)) {
			// When the flag is set, ring-no-answer rows neither update calls nor open implicit
			// logins.
			if (!boIgnoreRingNoAnswer) {
				int ringNoAnswer = ct.ringNoAnswer(row);
				st.loginImplicitRingNoAnswer(row, ringNoAnswer);
			}
		} else

		// RINGCANCELED
		//------------
		if (row.getVerb().equals(VERB_RINGCANCELED)) {
			if (!boIgnoreRingNoAnswer) {
				int ringCanceled = ct.ringCanceled(row);
				st.loginImplicitRingNoAnswer(row, ringCanceled);
			}
		} else

		// CALLERONHOLD
		//------------
		if (row.getVerb().equals(VERB_MOH_START)) {
			ct.callerOnHold(row);
		} else

		// CALLEROFFHOLD
		//------------
		if (row.getVerb().equals(VERB_MOH_END)) {
			ct.callerOffHold(row);
		} else

		// AGENTLOGIN
		//------------
		if (row.getVerb().equals(VERB_AGENTLOGIN)) {
			st.loginSimple(row);
		} else

		// AGENTCALLBACKLOGIN
		//------------
		if (row.getVerb().equals(VERB_AGENTCBLOGIN)) {
			// Callback logins and logoffs drop the "@context" part of par1, so the same extension
			// matches in both.
			RigaLog rfd = row.rewriteParm1(toglieContext(row.getPar1()));
			st.loginCallBack(rfd);
		} else

		// ADDMEMBER
		//------------
		if (row.getVerb().equals(VERB_ADDMEMBER)) {
			st.loginMember(row);
		} else

		// ADDMEMBER2
		//------------
		if (row.getVerb().equals(VERB_ADDMEMBER2)) {
			st.loginMember2(row);
		} else

		// AGENTLOGOFF
		//------------
		if (row.getVerb().equals(VERB_AGENTLOGOFF)) {
			st.logoffSimple(row);
		} else

		// AGENTCALLBACKLOGOFF
		//------------
		if (row.getVerb().equals(VERB_AGENTCBLOGOFF)) {
			RigaLog rfd = row.rewriteParm1(toglieContext(row.getPar1()));
			st.logoffCallBack(rfd);
		} else

		// REMMEMBER
		//------------
		if (row.getVerb().equals(VERB_REMMEMBER)) {
			st.logoffMember(row);
		} else

		// PAUSE
		//------------
		if (row.getVerb().equals(VERB_PAUSE)) {
			st.pauseAll(row);
		} else

		// UNPAUSE
		//------------
		if (row.getVerb().equals(VERB_UNPAUSE)) {
			st.unpauseAll(row);
		} else

		// PAUSEALL
		//------------
		if (row.getVerb().equals(VERB_PAUSEALL)) {
			st.pauseAll(row);
		} else

		// UNPAUSEALL
		//------------
		if (row.getVerb().equals(VERB_UNPAUSEALL)) {
			st.unpauseAll(row);
		} else

		// PAUSEREASON
		//------------
		if (row.getVerb().equals(VERB_PAUSEREASON)) {
			st.pauseReason(row);
		} else

		// CONFIGRELOAD
		//------------
		if (row.getVerb().equals(VERB_CONFIGRELOAD)) {
		} else

		// QUEUESTART
		//------------
		if (row.getVerb().equals(VERB_QUEUESTART)) {
			// A queuestart closes all sessions and calls at its own timestamp unless queue starts
			// are ignored.
			if (!boIgnoreQueueStarts)
				doQueueStart(row.getOra(), boChiudiCallbackOnQueueStart);
		} else

		// HEARTBEAT
		//------------
		if (row.getVerb().equals(VERB_HEARTBEAT)) {
		}
	}
	
	public void loadAttivitaAgente(String agente, int limit) throws TechException {
		File f = new File(stFileLog);
		// The file length is cast to int, so this sum only holds for files under 2^31 bytes.
		int fSize = (int) f.length();
		
		if( fSize > limit ) {
		     // The offset keeps only the last `limit` bytes. A 5,000,000-byte file with a limit of
		     // 1,000,000 skips 4,000,000 bytes.
		     skipOffset = fSize - limit; 
		}
		
	    setAgenteFiltro(agente);
		// "*" is added so rows from every queue pass the included-queue filter, and only the agent
		// filter narrows the result.
		addCodaInclusa("*");
		
        loadLogInfo_fromFile(0);
	}

	public void doQueueStart(int tst, boolean chiudicb) {
		// queue start. Close all sessions calls!
		st.closeSessions(tst, chiudicb);
		
		// The anomaly limits are set only while the remaining calls are closed, and are reset to
		// 0,0 afterwards.
		ct.setAnomalousLimits(this.minAnomalousWait, this.minAnomalousTalk);
		ct.closeAllCalls(tst);
		ct.setAnomalousLimits(0, 0);
	}


	public String formatAgentsName_cached_interned(String agentName, String queueName, boolean rewriteLocal, boolean rewriteLocalQueue, boolean stripChName) {
		// With queue-name rewriting, the result depends on the queue as well as the agent, so a
		// cache keyed on the agent name alone would give wrong names. The name is computed again
		// every time.
		if (rewriteLocalQueue) {
			// No caching in this scenario...
			return Interner.intern(formatAgentsName(agentName, queueName, rewriteLocal, true, stripChName));
		}
		// Convert name only if missing from local cache
		return agentNamesCache.getOrBuild(agentName, (String key) ->
				 Interner.intern(formatAgentsName(key, "", rewriteLocal, false, stripChName))
			);
	}
	
	/** Rinomina il nome di una sessione implicita.
	 * @param aName
	 * @return
	 */
    public static String formatAgentsName(String aName, String queueName, boolean rewriteLocal, boolean rewriteLocalQueue, boolean stripChName) {
            // "none" is the no-agent marker and is never rewritten.
            if (aName.equals("none")) return aName;

            // Everything between "local/" and the first '@' becomes the agent, or up to the end if
            // there is no '@'. "local/1234@ctx" becomes "agent/1234", or "agent/q1-1234" when
            // queue names are used with queue q1.
            if (rewriteLocal && aName.startsWith("local/")) {

            	int stLen = "local/".length();
                int stEnds = aName.indexOf('@');
                if(stEnds==-1) {
                    stEnds = aName.length();
                } 
                if (rewriteLocalQueue) {
                	return "agent/" + queueName + "-" + aName.substring(stLen,stEnds);
                } else {
                	return "agent/" + aName.substring(stLen, stEnds);
                }

            } else
            if (aName.startsWith("local/") && aName.endsWith("/n")) {
                return aName.substring(0, aName.length()-2);
            } else  
            if (aName.startsWith("local/") && aName.lastIndexOf(',') > -1) {
            	if (!stripChName) {
            		return aName.substring(0, aName.lastIndexOf(','));
            	} else {
            		if (aName.lastIndexOf('-') > -1 && aName.lastIndexOf(',') > aName.lastIndexOf('-') + 1) {
            			return aName.substring(0, aName.lastIndexOf('-'));
            		}
            	}
            } else {
	            if (stripChName) {
	            	aName = stripChannelName(aName);
	            }
            }
            
            // All oh323 channels collapse into the single name "oh323/-".
            if (aName.startsWith("oh323/")) return "oh323/-";
            	return agenteImplicito(aName);

    }

    public static String stripChannelName(String aName) {
        // The prefixes are lowercase because every field is lowercased when read. Only these
        // technologies lose the suffix after the last '-', so "sip/200-0000abcd" becomes
        // "sip/200".
        if (aName.startsWith("sip/") || aName.startsWith("pjsip/") ||
                aName.startsWith("asyncgoto/") || aName.startsWith("zap/") ||
                aName.startsWith("iax/") || aName.startsWith("iax2/") ||
                aName.startsWith("sccp/")) {

            int stEnds = aName.lastIndexOf('-');
            if (stEnds > -1) {
            	return aName.substring(0, stEnds);
            }

        }

        return aName;
    }

    /** Parsing degli agenti semplici.
     * @param aName
     * @return
     */
    private static String agenteImplicito(String aName) {
        // A name that already has a technology part ('/') is kept. A bare name such as "200"
        // becomes "agent/200". Null, empty and "none" are returned unchanged.
        if (aName == null || aName.length() == 0 || aName.equals("none") || aName.indexOf('/')!=-1) {
            // empty, none or what
            return aName;
        }
        return "agent/" + aName;
    }



     /************************************************************************************************
      * GESTIONE LOG CODE
      ************************************************************************************************/

	/** Riscrive i nomi degli agenti presenti nella riga.
	 *
	 * @param r riga da riscrivere
	 */
	private RigaLog formatAgentNames(RigaLog r) {
		RigaLog rewritten = formatAgentsName_rewriteAgent(r);
		// Hotdesk rows carry a channel in par1, so that field gets the same name rewriting as the
		// agent field.
		if (boRewriteHotdeskingChannels && r.getVerb().equals(VERB_HOTDESK)) {
			rewritten = formatAgentsName_rewriteHotdeskingAgent(rewritten);
		}
		return rewritten;
	}

	private RigaLog formatAgentsName_rewriteAgent(RigaLog r) {
    	String newName = formatAgentsName_cached_interned(r.getAgent(), r.getQueue(), boRewriteLocal, boRewriteLocalWithQueueName, boStripChannelNames);
    	// The row is returned as is when the name does not change, so no new row is built.
    	if (r.getChannel().equals(newName)) { return r; }
    	else { return r.rewriteAgentAlreadyInterned(newName); }
	}

	private RigaLog formatAgentsName_rewriteHotdeskingAgent(RigaLog r) {
    	String newName = formatAgentsName_cached_interned(r.getPar1(), r.getQueue(), boRewriteLocal, boRewriteLocalWithQueueName, boStripChannelNames);
    	if (r.getPar1().equals(newName)) { return r; }
    	else { return r.rewriteParm1AlreadyInterned(newName); }
	}

	private String toglieContext(String p) {
		if (p != null) {
			int p0 = p.indexOf('@');
			if (p0 > -1) {
				return p.substring(0, p0);
			}
		}
		return p;
	}

	/** Get the list of all aliases for a given user.
	 * @param user username.
	 * @return list of aliases of the users.
	 */
	public List<String> currentAliasesForUser(String user) {
		// Hotdesk channels come first, then static alias channels. Duplicates are not removed.
		List<String> ret = new ArrayList<String>();
		List<String> aliases = hotdesk.getChannelsForAlias(user);
		ret.addAll(aliases);
		ret.addAll(this.aliases.getChannelsForAlias(user));
		return ret;
	}
	
	public String dumpStats() {
		return Str.str("Analyzer: rows ", Integer.toString(nRigheElaborate), " - DB fetched ", Integer.toString(spd_MysqlRows), 
					" in ", Integer.toString(spd_MysqlMs), " ms", " - File fetched ", Integer.toString(spd_FileRows),
					" (ok ", Integer.toString(spd_FileRowsOk), ") in ", Integer.toString(spd_FileMs), " ms");

	}

	public ALIndex deriveIndex() {
		return new ALIndex(stFileLog);
	}
}
