/*
 * Builds the grader search results. The QA grader filters are copied into a separate context, the
 * queue data analysis is run on it to get the filtered calls, and a GradingEngine is loaded with
 * agents, outcome types, those calls and the targets typed into the form. After the engine runs,
 * its targets and proposed calls become two tables in the session context, along with the
 * supervisor list and the selectable CBT list. The engine must be fully loaded before run is
 * called. The calls table must be built from the same filtered table, because the result rows
 * point into it by row index.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.QMUId;
import it.garlevan.app.queuemetrics.callListen.listeners.PluggableListener;
import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.ContactTracker;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.OutcomesDO;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderResultRow;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.GraderRows;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATarget;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetAgentGroup;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetAllCalls;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.QATargetOutcomes;
import it.garlevan.app.queuemetrics.caricamento.QA.grader.BO.TargetSet;
import it.garlevan.app.queuemetrics.tasks.CBTPersister;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class performGraderSearch implements TpfProcessorInterface {

	
	/**
	 * Column indexes of the target compliance table built by getTargetTable; TT_SORT_ORDER is the
	 * column the rows are sorted on, and TT_HIDE_ME holds the decoded visibility value.
	 */
	public static final int TT_TYPE_DESC=0;
	public static final int TT_TARGET=1;
	public static final int TT_TYPE=2;
	public static final int TT_TYPE_ID=3;
	public static final int TT_HIDE_ME=4;
	public static final int TT_PERC_MIN=5;
	public static final int TT_NUM_MIN=6;
	public static final int TT_PERC_ACT=7;
	public static final int TT_NUM_ACT=8;
	public static final int TT_NUM_TOT=9;
	public static final int TT_SORT_ORDER=10;
	public static final int TT_REMAIN_ACT=11;
	
	/**
	 * Column indexes of the proposed calls table built by getCallsTable; CL_TIME holds the value
	 * read from column 9 of the filtered calls, and the table is sorted on it.
	 */
	public static final int CL_TIME=0;
	public static final int CL_QUEUE=1;
	public static final int CL_CALLER=2;
	public static final int CL_AGENT=3;
	public static final int CL_WAIT=4;
	public static final int CL_TALK=5;
	public static final int CL_OUTCOME=6;
	public static final int CL_AUDIO=7;
	public static final int CL_FORMS=8;
	public static final int CL_COMPLETE=9;
	public static final int CL_CALLID=10;
	public static final int CL_JUMPURL=11;
	public static final int CL_SUPVISOR=12;


	
	@Override
	public void doRun(HttpServletRequest request, ServletContext context,
			Connection cnn) throws UserException, OptiLockException, TechException 
	{
			
			// Context, decoder and user come from the session, so the QAG_ filters read below are
			// the ones left there by the earlier grader search steps, and the results go back into
			// the same context.
			HttpSession session = request.getSession();
			LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
			LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
			LUser u = (LUser) session.getAttribute("TPF_USER");
			LProperties props=it.garlevan.app.queuemetrics.FA.props(context);


			LTable tabellaAgenti=ctx.getLt("DATI_agenti");
			LTable tabellaOutcomes=ctx.getLt("DATI_call_status");

		
			// preparo il contesto da passare all'engine dei dati
			LContext ctxx = new LContext();
			// The data engine gets its own context holding only the CODA_ keys mapped from the
			// QAG_ filters, plus the agent table, the file key and the licence keys.
			ctxx.putLt("DATI_agenti", tabellaAgenti);
			ctxx.putS("CODA_input", ctx.getS("QAG_queue") ); 
			// The queue list is passed only when no single queue was chosen; with a queue set,
			// CODA_queuesIn stays unset.
			if (ctx.getS("QAG_queue").length()==0) ctxx.putS("CODA_queuesIn", ctx.getS("QAG_queuesIn") ); 
			ctxx.putS("CODA_F_idAgentGroup", ctx.getS("QAG_idAgentGroupFiltro") ); 
			ctxx.putS("CODA_F_idLocation", ctx.getS("QAG_idLocationFiltro") );
			ctxx.putS("CODA_F_agenteFiltro", ctx.getS("QAG_agenteFiltro") );
			ctxx.putS("CODA_F_outcome", ctx.getS("QAG_idOutcomesFiltro") );
			ctxx.putS("CODA_dtInizio", ctx.getS("QAG_dtInizio") ); 
			ctxx.putS("CODA_dtFine", ctx.getS("QAG_dtFine") ); 
			ctxx.putS("CODA_file", ctx.getS("CODA_file"));
			ctxx.putS("SYS_LIC_appl", ctx.getS("SYS_LIC_appl") );
			ctxx.putS("SYS_LIC_keys", ctx.getS("SYS_LIC_keys") );
			// runDataAnalysis fills ctxx, and the filtered calls are read from it just below, so
			// this call must come before anything that uses tabellaDati.
			AnalisiCoda.runDataAnalysis(ctxx,cnn,u,dec,request,context,props);

			// The engine reports results as row indexes into this table through
			// getIdRigaTabellaCallsOk, so the same table must be passed to getCallsTable.
			LTable tabellaDati=(LTable)ctxx.getLt("CODA_ltOK");  // dati filtrati

			GradingEngine gg = new GradingEngine(ctx);
			gg.setConnector(cnn);
			PluggableListener pl=PluggableListener.pluggableListenerFactory( props, u, request, cnn);
			gg.setPluggableListener(pl);
			
			// carico la lista degli agenti
			int l=tabellaAgenti.numRows();
			for (int i=0; i<l; i++)
			{
				// For each known agent, column 0 is used as the id and column 8 as the group name.
				String idNum=tabellaAgenti.getS(i,0);
				String groupName=tabellaAgenti.getS(i,8);
				gg.setAgent(idNum, groupName);
			}


			// creo l'inizializzatore del decoder di outcomes
			ContactTracker tracker=OutcomesDO.initContactTracker(tabellaOutcomes);

			// carico la lista degli outcome 
			for (int i=0; i<tabellaOutcomes.numRows(); i++)
			{
				// For each outcome code in column 0, the tracker's attribute type is handed to the
				// engine as text, e.g. type 2 becomes "2".
				String codice = tabellaOutcomes.getS(i, 0);
				
				int ctype=tracker.getCodeAttrType(codice);
				
				gg.setOutcome(codice, "" + ctype);
			}


			// Known agents and filtered calls must be set before run, together with the targets
			// loaded next.
			gg.setTableAgentiNoti(tabellaAgenti);
			gg.setCallsOK(tabellaDati);

			
			// carico l'array dal form dei valori impostati manualmemte
			caricaDatiTargetsPerAgentGroup(ctx, dec,gg);
			// Agent group, all calls and outcome targets become target objects added to the
			// engine, while the individual agent values are passed as meta targets.
			caricaDatiTargetsPerAllCalls(ctx, dec,gg);
			caricaDatiTargetsPerOutcomes(ctx, dec,gg);
			setMetaTargetsIndividualAgents(ctx,dec, gg);
			// The same form id is used later to build the grading links and to leave the current
			// form out of the completed forms list.
			gg.setFormId(ctx.getI("QAG_form") );
			
			// esegui l'analisi
			gg.run(10);
			
			// The result rows point back into tabellaDati, and each target carries both the
			// requested and the measured values.
			GraderRows resultRows=(GraderRows)gg.getResults();
			TargetSet targetResults = gg.getTargets();

			
			// AGGIUNGIAMO LA LISTA DEI SUPERVISORI
			it.garlevan.tpf.common.containers.LTable ltSup = it.garlevan.app.queuemetrics.FA.caricaSupervisori(cnn);
			// The supervisor list is stored for the page; supervisors for each call are looked up
			// separately in getCallsTable.
			ctx.putLt("DATI_supervisors", ltSup);

			//	passo gli oggetti risultato
			ctx.putLt("QAG_grading_target_compliance", getTargetTable(targetResults, dec));
			ctx.putLt("QAG_grading_proposals", getCallsTable(resultRows, tabellaDati, ctx.getI("QAG_form"), cnn, request, props ) ); 
			
			// Aggiunge le comeCodeBy selectable
			ctx.putLt("DATI_CBTList_selectable", CBTPersister.getSelectableCBTs(cnn, u, true));
			
	}
	
	
	// link HTML ai form QA gia' compilati per la chiamata, escluso il form corrente
	private String getCompletedFormsForCall(Connection cnx, int currentFormId, String qmId, String ctId, String statusCode) throws TechException {
		// Returns "&nbsp;" when no other form exists, so the cell is never empty. Otherwise each
		// link is followed by a space: forms A and B give "<a ...>A</a> <a ...>B</a> ".
		String out="&nbsp;";

		// Forms are matched on call id equal to the QM unique id and ordered by form name; the
		// current form is excluded, so a call graded only with it gets the "&nbsp;" result.
		LTable forms = SQL.selectLt(cnx, 
				"select d.call_id, d.form_id, f.nome_form, d.qadata_id   "
				+"from qa_data as d,        qa_forms as f  " 
				+"where d.form_id = f.form_id    " 
			  +" and call_id = ( '"+qmId.replace("'", "''")+"' )    " 
			  + " and d.form_id <> '"+currentFormId+"' "
				+ " order by f.nome_form asc ");
		
		if (forms.numRows()>0)  {
				out="";
				for (int i = 0; i < forms.numRows(); i++) { 

					// Column 3 (qadata_id) selects the saved form data to edit, and column 2 is
					// the name shown; the name is escaped because it is placed inside HTML.
					int qaDataId=forms.getI(i,3);
					String nomeForm=forms.getS(i,2);

					// Grader page is previously filled from QM (request source would be grader)
					String editURL="./qm_qa_load.do?QAENV_interactionId="+Str.urlencode("OK-"+ctId+"-"+qmId)+"&QAENV_qaFormDataId="+qaDataId+"&QAENV_uniqueId="+Str.urlencode(qmId)+"&QAENV_requestor=GRADER";
					
					out+="<a href=\"javascript:openPopUpQaReactGrader('"+editURL+"')\">"+escapeHtml(nomeForm)+"</a>";
					out+=" ";
					
				}
		}
		return out;
	}
	
	/**
	 * Null gives "". Five characters are replaced, for example "Q&A <1>" becomes "Q&amp;A
	 * &lt;1&gt;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Each row of QAG_ltAgentGroups gives a tag in column 0 and a description in column 1. The tag
	 * names the fields QAG_val_<tag>_min (a percentage parsed with the user's locale) and
	 * QAG_val_<tag>_num, and the target is created from the description.
	 */
	private void caricaDatiTargetsPerAgentGroup(LContext ctx, LDecoder dec,GradingEngine gg)
	{
		
		LTable tt=ctx.getLt("QAG_ltAgentGroups");
		
		for (int i=0; i<tt.numRows(); i++)
		{
			String t = tt.getS(i,0);
			String desc = tt.getS(i,1);
			
			float perc= it.garlevan.app.queuemetrics.FA.getFloatNum( ctx.getS("QAG_val_"+t+"_min"), dec.getLocale() );
			int num=ctx.getI("QAG_val_"+t+"_num");
			
			QATargetAgentGroup nt = new QATargetAgentGroup(desc);
			nt.setTargetPercent(perc);
			nt.setTargetAbsolute(num);
			
			gg.addTarget(nt);
		}
		

	}
	
	
	/**
	 * Works like the agent group method but with the columns swapped: column 1 is the tag used in
	 * the QAG_outcome_<tag> field names and in the target, and column 0 becomes the decorated
	 * parameter.
	 */
	private void caricaDatiTargetsPerOutcomes(LContext ctx, LDecoder dec,GradingEngine gg)
	{
		LTable tt=ctx.getLt("QAG_ltOutcomes");
		
		for (int i=0; i<tt.numRows(); i++)
		{
			String t = tt.getS(i,1);
			String desc = tt.getS(i,0);
			
			float perc= it.garlevan.app.queuemetrics.FA.getFloatNum( ctx.getS("QAG_outcome_"+t+"_min"), dec.getLocale() );
			int num=ctx.getI("QAG_outcome_"+t+"_num");
			
			QATargetOutcomes nt = new QATargetOutcomes(t);
			nt.setTargetPercent(perc);
			nt.setTargetAbsolute(num);
			nt.setDecoratedParameter(desc);
			
			gg.addTarget(nt);
		}

	}
	
	/**
	 * A single target covering all calls, read from QAG_AC_min and QAG_AC_num.
	 */
	private void caricaDatiTargetsPerAllCalls(LContext ctx, LDecoder dec,GradingEngine gg)
	{
		float perc = it.garlevan.app.queuemetrics.FA.getFloatNum( ctx.getS("QAG_AC_min"), dec.getLocale() );
		int num = ctx.getI("QAG_AC_num");

		QATargetAllCalls nt = new QATargetAllCalls();
		nt.setTargetPercent(perc);
		nt.setTargetAbsolute(num);
			
		gg.addTarget(nt);
	
	}
	
	/**
	 * Individual agents get no target object here; the engine receives the QAG_AGX values through
	 * setMetaTargetsForIndividualAgents.
	 */
	private void setMetaTargetsIndividualAgents(LContext ctx, LDecoder dec,GradingEngine gg)
	{
		float perc = it.garlevan.app.queuemetrics.FA.getFloatNum( ctx.getS("QAG_AGX_min"), dec.getLocale() );
		int num= ctx.getI("QAG_AGX_num");
		
		gg.setMetaTargetsForIndividualAgents(num, perc);

	}

	/**
	 * Builds one row per target in the engine's order, then reorders the rows by the sort value
	 * decoded for each target code.
	 */
	private LTable getTargetTable(TargetSet trs, LDecoder dec)  {
		LTable out=null;
	
			out=new LTable();
			
			// The three maps are keyed on column 0 of qa_grader_targets.txt, which must hold the
			// target code; columns 1, 2 and 3 give the name, visibility and sort order.
			dec.load("qa_grader_targets.nome", "qa_grader_targets.txt", 0, 1);
			dec.load("qa_grader_targets.visib", "qa_grader_targets.txt", 0, 2);
			dec.load("qa_grader_targets.sort", "qa_grader_targets.txt", 0, 3);

			for (int i=0; i<trs.numTargets(); i++) {
				QATarget tt = (QATarget)trs.getTarget(i);
				
				String ty=tt.getTargetCode();
				String target = tt.getDecoratedParameter();

				String name=dec.decode("qa_grader_targets.nome", ty);
				int vs = U.cint( dec.decode("qa_grader_targets.visib", ty) );
				int sortOrder = U.cint( dec.decode("qa_grader_targets.sort", ty) );
							
				out.putS(i,TT_TYPE_DESC, name);
				// TT_TARGET receives the target code and TT_TYPE the decorated parameter, so code
				// that reads this table must use these indexes as they are.
				out.putS(i,TT_TARGET, ty);
				out.putS(i,TT_TYPE, target);
				out.putS(i,TT_TYPE_ID, "");
				out.putI(i,TT_HIDE_ME, vs);
				// Percentages are stored as text built from the float, e.g. 12.5 becomes "12.5",
				// while counts are stored as ints.
				out.putS(i,TT_PERC_MIN, ""+tt.getRequestedPercent());
				out.putI(i,TT_NUM_MIN,  tt.getRequestedAbsolute());
				out.putS(i,TT_PERC_ACT, ""+tt.getMeasuredPercentage());
				out.putI(i,TT_NUM_ACT,  tt.getMeasuredNum());
				out.putI(i,TT_NUM_TOT,  tt.getMeasuredTotalRows());
				out.putI(i,TT_SORT_ORDER,  sortOrder);
				out.putI(i,TT_REMAIN_ACT, tt.getRemainingAbsolute());
			}
			
			// ordinamento order by sort numerico dei rappresentanti
			out.sort(TT_SORT_ORDER, true);

		
		return out;
	}
		
	/**
	 * Builds one row per proposed call. Each grader row gives an index k into tabellaDati, from
	 * which the queue (column 8), caller (1), agent (6), wait (3), talk (4), outcome code (12) and
	 * the column 9 value are read.
	 */
	private LTable getCallsTable(GraderRows rttRows, LTable tabellaDati , int currentFormId, Connection cnn , HttpServletRequest request, LProperties props) throws TechException {
		
		QMUId qmId;
		LTable out=new LTable();
		
			for (int j=0; j<rttRows.numRows(); j++) {
				GraderResultRow rrow=(GraderResultRow)rttRows.getRow(j);
				
				int k=rrow.getIdRigaTabellaCallsOk();

				// The QM unique id is built from columns 13 and 0 of the call row and serves as
				// the call id for completed forms, edit links and the external grading URL.
				qmId = new QMUId( tabellaDati.getS(k, 13), tabellaDati.getS(k, 0) );
				String qmuniqueId=qmId.getQMUId();
				String ctId=tabellaDati.getS(k, 9);
				
				String completedForms="";
				// A qa_data query is run for each proposed call.
				completedForms=getCompletedFormsForCall(cnn, currentFormId, qmuniqueId, ctId, tabellaDati.getS(k, 12) );
				String queueIdV=tabellaDati.getS(k, 8);
				String callerV=tabellaDati.getS(k, 1);
				String agenteV=tabellaDati.getS(k, 6);
				String statusCode=tabellaDati.getS(k, 12);
					
				// CREAZIONE INTERACTION ID, TARGETO COME PER GLI ALTRI END POINTS
				String queryStringParams=
					"QAENV_interactionId="+Str.urlencode("OK-"+ctId+"-"+qmuniqueId)+
					"&QAENV_uniqueId="+Str.urlencode(qmuniqueId)+
					"&QAENV_formId="+currentFormId+ 
					"&QAENV_caller="+Str.urlencode(callerV)+
					"&QAENV_agent="+Str.urlencode(agenteV)+
					"&QAENV_callTst="+Str.urlencode(ctId)+
					"&QAENV_queue="+Str.urlencode(queueIdV)+ 
					"&QAENV_statusCode="+Str.urlencode(statusCode);
				String editURL="./qm_qa_load.do?"+queryStringParams;
				  
				// The pencil icon calls the same popup function as the completed form links, but
				// opens a new form for currentFormId.
				String modLink="<img src='../img/icons_silk/pencil_gray.png' width=16 height=16 onclick=\"javascript:openPopUpQaReactGrader('"+editURL+"');\">";
				  
				  out.putS(j,CL_TIME,ctId);
				  out.putS(j,CL_QUEUE,queueIdV);
				  out.putS(j,CL_CALLER,callerV);
				  out.putS(j,CL_AGENT,agenteV);
				  out.putI(j,CL_WAIT, tabellaDati.getI(k, 3) );
				  out.putI(j,CL_TALK, tabellaDati.getI(k, 4) );
				  out.putS(j,CL_OUTCOME,statusCode);
				  // CL_AUDIO holds only the number of audio calls found for the row, as text.
				  out.putS(j,CL_AUDIO,""+rrow.getAudioCalls().numRows() );
				out.putS(j,CL_FORMS,completedForms);
				  out.putS(j,CL_COMPLETE,modLink);
				  out.putS(j,CL_CALLID,qmuniqueId);
				  out.putS(j,CL_JUMPURL,ExternalGraderURLHelper.generateURLForGrading(request, props, qmuniqueId, ""+currentFormId, ctId, queueIdV));
				  // The supervisor is looked up for each row from the agent value in column 6.
				  out.putS(j,CL_SUPVISOR,""+ FA.retrieveAgentSupervisor(tabellaDati.getS(k, 6), cnn) );
			}	
			
	
			// Rows are built in the engine's order and then sorted on CL_TIME, so the final order
			// follows the column 9 value.
			out.sort(CL_TIME, true);
			
	

			return out;
	}

}
