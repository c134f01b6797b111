/*
 * Lists and edits rows of the dnis table, each a code (dnis_k) with its description (dnis_v), on
 * the paged-transactor base. doRun takes the context, decoder and user from the session, binds
 * them with PTSetEnvironment and then calls PTProcessVerb. The list query searches both columns by
 * substring, validation requires a non-empty, unique code and a non-empty description, and cloning
 * renames the code.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Edit a single record on the "dnis" table
 */
public class ptDnis extends CacheAwarePagedTransactor implements TpfProcessorInterface {
	
	public static final String[][] SORTINGS = {{"by_k",
		"ORDER BY dnis_k ASC",
		"ORDER BY dnis_k DESC"},
		{"by_v",
			"ORDER BY dnis_v ASC",
			"ORDER BY dnis_v DESC"}};
	
	public ptDnis()
	{
		// dnis_id is the natural id column, read back in PTValidateRecord as TABDNIS_dnis_id, and
		// TABDNIS is the prefix of every field key used there.
		PTSetup(KA.TABELLA_DNIS, "TABDNIS", "dnis_id", "dnis", 30, SORTINGS);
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
		return EditorLoggingInfo.build(4081,
				4082,
				"TABDNIS_dnis_k");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[]{"USR_DNIS"});
	}
	
	public void PTSelectListSql(String tipo, String sQuery)
	throws it.garlevan.tpf.common.exceptions.TechException {
		
		
		String sCampi = "dnis_id, dnis_k, dnis_v";
		String sWhere = "";
		String sOrder = "ORDER BY dnis_k ASC";
		
		// A filter applies only for tipo WithQuery, in any case, with a non-empty query; the query
		// q becomes like '%q%' on both dnis_k and dnis_v, otherwise the whole table is listed by
		// dnis_k ascending.
		if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length()>0)
		{
			
			String sQuoted = SQL.quoteString(sQuery);
			sWhere = " FROM dnis  "+
			" WHERE ( dnis_k like '%"+sQuoted+"%' OR dnis_v like '%"+sQuoted+"%' )";
			
			PTSetPagedQuery("Restriction: "+sQuery,sCampi, sWhere, sOrder);
		}
		else
		{
			sWhere = "FROM dnis  ";
			PTSetPagedQuery("", sCampi, sWhere, sOrder);
		}
		
	}
	
	public void PTCloneThisRecord(int natId)
	throws TechException, UserException
	{
		// dnis_k is the only column checked for uniqueness, so a clone needs a new one before it
		// can be saved.
		fixNewRecordName("dnis_k");
	}
	
	// cloned natural ID
	public void PTRecordJustCloned(int nat_from,int nat_to)
	throws TechException
	{
	}
	
	public void PTValidateRecord()
	throws TechException, UserException
	{
		// Both fields are trimmed of leading and trailing whitespace before the emptiness checks,
		// so a value made only of blanks is rejected.
		String kk = pt_oC.getS("TABDNIS_dnis_k").trim(); // remove spaces
		String ff = pt_oC.getS("TABDNIS_dnis_v").trim();
		int natural_id = pt_oC.getI("TABDNIS_dnis_id");
		if(kk.length()==0) throw new UserException("Invalid code");
		if(ff.length()==0) throw new UserException("Invalid description");
		
		// Uniqueness is tested on the trimmed code in its original case; only afterwards is the
		// lower-cased form written back, so " Ab " is checked as Ab and stored as ab.
		boolean bPresent = isFieldValueAlreadyPresent(natural_id,"dnis_k",kk);
		if(bPresent) throw new UserException("The code you entered is already present.");
		
		// now store the trimmed, lower-cased code
		pt_oC.putS("TABDNIS_dnis_k",kk.toLowerCase());
		
	}
}
