/*
 * Lists and edits rows of the call_features table, where each feature has a code, a description, a
 * read key, a goal flag and a pipe-separated list of relevant outcome codes. The list query
 * selects six columns, and PTImproveResultLtable adds a seventh that holds those outcome codes
 * turned into readable labels. Whether a record is loaded, started empty or cloned,
 * getOutcomeCodes and initGoalYesNo put the outcome JSON list and a yes/no table into the shared
 * pt_oC context. PTValidateRecord normalizes the seckey_queues text, the outcome list and the
 * feature code before requiring a non-empty, unique code and a description.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.html.JSON;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Edit a single record on the "call_features" table
 */
public class ptFeatures extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	
	public static final String[][] SORTINGS = { { "nome",
		"ORDER BY feat_code ASC",
		"ORDER BY feat_code DESC" },
		{ "des",
			"ORDER BY feat_descr ASC",
			"ORDER BY feat_descr DESC" },
			{ "key",
				"ORDER BY read_key ASC",
				"ORDER BY read_key DESC" },
				{ "goal",
					"ORDER BY isGoal ASC",
					"ORDER BY isGoal DESC" } };
	
	public ptFeatures()
	{
		PTSetup(KA.TABELLA_CALL_FEATURES, "TABCALL_FEATURES", "feat_id", "call_features", 30, SORTINGS);
	}
	
	public void doRun(javax.servlet.http.HttpServletRequest req, javax.servlet.ServletContext sc,java.sql.Connection c)
	throws it.garlevan.tpf.common.exceptions.UserException,
	it.garlevan.tpf.common.exceptions.OptiLockException,
	it.garlevan.tpf.common.exceptions.TechException {
		HttpSession ses = req.getSession();
		LContext oC=(LContext)ses.getAttribute("TPF_CONTESTO");
		LDecoder oDec=(LDecoder)ses.getAttribute("TPF_DECODER");
		LUser ou=(LUser)ses.getAttribute("TPF_USER");
		LProperties oProp=FA.props(sc);
		
		PTSetEnvironment(oC, c, ou, oDec,oProp);
		
		PTProcessVerb();
		
	}
	
	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		return EditorLoggingInfo.build(4111,
				4112,
				"TABCALL_FEATURES_feat_code");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[]{"USR_OUTCOME"});
	}
	
	public void PTSelectListSql(String tipo, String sQuery)
	throws it.garlevan.tpf.common.exceptions.TechException {
		
		
		// Column positions matter: PTImproveResultLtable reads relev_outcomes as column 3 and
		// writes its labels to column 6, just past isGoal.
		String sCampi = "feat_id, feat_code, feat_descr, relev_outcomes, read_key, isGoal ";
		String sWhere = "";
		String sOrder = "ORDER BY feat_code ASC";
		
		if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length()>0)
		{
			
			String sQuoted = SQL.quoteString(sQuery);
			// The search text is matched as a substring of feat_code, feat_descr or read_key.
			sWhere = " FROM call_features  "+
			" WHERE ( feat_code like '%"+sQuoted+"%' OR feat_descr like '%"+sQuoted+"%' OR read_key like '%"+sQuoted+"%')";
			
			PTSetPagedQuery("Restriction: "+sQuery,sCampi, sWhere, sOrder);
		}
		else
		{
			sWhere = "FROM call_features  ";
			PTSetPagedQuery("", sCampi, sWhere, sOrder);
		}
		
	}
	
	public LTable PTImproveResultLtable(LTable ltRead)
    throws TechException 
    {
	     for(int y=0; y<ltRead.numRows(); y++) 
	     {
		     // compute the "real" description of the outcome columns:
	    	  StringBuilder sbB = new StringBuilder();

		     String orig = ltRead.getS(y, 3);
		     if (!orig.isEmpty())
		     {
			     // Outcome codes are split on the literal pipe, and each is looked up through
			     // FA.decodificaDaLTable in the DATI_call_status table using its columns 0 and 1;
			     // the results are joined with " - ", so A|B gives the label of A, then " - ",
			     // then the label of B.
			     String[] POCKETS = orig.split("\\|");
			     for (int o = 0; o < POCKETS.length; o++) {
			    	 sbB.append(FA.decodificaDaLTable(POCKETS[o],
			    			 pt_oC.getLt("DATI_call_status"), 0, 1, true));
			    	 if (o!=(POCKETS.length-1)) {
			    		 sbB.append(" - ");
			    	 }
			     }
		     }
			 // Rows with no outcomes still get column 6, set to an empty string.
			 ltRead.putS(y,6,sbB.toString());
	     }
      // The parent's processing runs last, on a table whose extra column is already filled.
      return(super.PTImproveResultLtable(ltRead));
    }
	
	public void PTImproveLoadedRecord(int natId) 
	throws TechException, UserException
	{
		 getOutcomeCodes();
		 initGoalYesNo();
	}
	
	public void PTValidateRecord()
	throws TechException, UserException
	{
		
		
		// Carriage returns and line feeds become spaces and the result is trimmed again, so q1,
		// newline, q2 is stored on one line as q1 q2.
		String rs = pt_oC.getS("TABCALL_FEATURES_seckey_queues").trim();
		
		rs = rs.replace("\r"," ");
		rs = rs.replace("\n"," ");
		
		rs = rs.trim();
		
		pt_oC.putS("TABCALL_FEATURES_seckey_queues",rs);
		
		// The outcomes' multiple choice posts an empty value before the codes chosen: "|A|B" is stored "A|B".
		pt_oC.putS("TABCALL_FEATURES_relev_outcomes", pt_oC.getS("TABCALL_FEATURES_relev_outcomes").replaceAll("^\\|+", ""));
		
		
		int natural_id = pt_oC.getI("TABCALL_FEATURES_feat_id");
		// The converted code is written back before the empty check, so a code that converts to
		// nothing is rejected, and uniqueness is tested on the converted form.
		String kk = FA.convertToAsteriskCompatibleCode(pt_oC.getS("TABCALL_FEATURES_feat_code"));
		pt_oC.putS("TABCALL_FEATURES_feat_code",kk);
		
		if (kk.isEmpty()) throw new UserException("The feature code you entered is empty.");
		
		
		
		// The description only has to be present; no length rule applies.
		if (!pt_oC.defined("TABCALL_FEATURES_feat_descr")) throw new UserException("Please enter a call outcome description");

		
		boolean bPresent = isFieldValueAlreadyPresent(natural_id,"feat_code",kk);
		if(bPresent) throw new UserException("The feature code you entered is already present.");
		
			
	}
	
	public void PTSetEmptyRecord()
    throws TechException 
    {
		// The parent prepares the empty record first; the two helpers then add the option data.
		super.PTSetEmptyRecord();
		
		getOutcomeCodes();
		initGoalYesNo();
    }
	
	public void PTCloneThisRecord(int natId)
	throws TechException, UserException
	{
		// feat_code is the only column checked for uniqueness, so the copy gets a new one before
		// its option data is rebuilt.
		fixNewRecordName("feat_code");
		getOutcomeCodes();
		initGoalYesNo();
	}
	
	// cloned natural ID
	public void PTRecordJustCloned(int nat_from,int nat_to)
	throws TechException
	{
	}

	private void getOutcomeCodes() {
		// The whole DATI_call_status table is serialized and stored under
		// FEATURES_JSON_STATUS_CODELIST, and it is rebuilt on every call.
		String ssJS = JSON.serializeTable(pt_oC.getLt("DATI_call_status"));
		pt_oC.putS("FEATURES_JSON_STATUS_CODELIST",ssJS);
	}
	
	private void initGoalYesNo() {
		LTable ltGet = new LTable();
		
		// Code 1 gets the decoder's yes label and code 0 its no label.
		ltGet.putS(0,0,"1");
		ltGet.putS(0,1,pt_oDec.k("td_yesno_yes"));
		
		ltGet.putS(1,0,"0");
		ltGet.putS(1,1,pt_oDec.k("td_yesno_no"));
		
		pt_oC.putLt("TABCALL_FEATURES_goalyesno",ltGet);
	}
}
