/*
 * Runs the editor page for the skills table. The constructor registers the table, the field prefix
 * TABSKILLS, the key column skill_id, a page size of 30 and three sort options, and doRun binds
 * the session's context, decoder and user before processing the requested verb. The list can be
 * filtered by text across code, description, weight and visibility. Validation requires a
 * non-empty code that no other record uses, a non-empty description and a weight from 0 to 9999,
 * and it stores the code in lower case.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ptSkills extends CacheAwarePagedTransactor implements TpfProcessorInterface
{
	/**
	 * Each row is a sort key followed by its ascending and descending ORDER BY clauses.
	 */
	public static final String [] [] SORTINGS = 
	{
		{ "by_code", "ORDER BY sk_code ASC", "ORDER BY sk_code DESC" },
		{ "by_descr", "ORDER BY sk_descr ASC", "ORDER BY sk_descr DESC" },
		{ "by_weight", "ORDER BY sk_sort_weight ASC", "ORDER BY sk_sort_weight DESC" } 
	};  
		
	public ptSkills() {
		PTSetup(   KA.TABELLA_SKILLS, 
				   "TABSKILLS", 
				   "skill_id",	
				   "skills",
				   30,
				   SORTINGS
				);
	}

	@Override
	public void doRun(HttpServletRequest req, ServletContext cfg, Connection pt_conn) throws UserException, OptiLockException, TechException {
		HttpSession ses			= req.getSession();
		LContext 	localCtx 	= (LContext)ses.getAttribute("TPF_CONTESTO");
		LDecoder	localDeco	= (LDecoder)ses.getAttribute("TPF_DECODER");

		this.PTSetEnvironment(localCtx, pt_conn, (LUser)ses.getAttribute("TPF_USER"), localDeco, FA.props(cfg));
		// Must run after PTSetEnvironment, since the validation and list hooks read pt_oC.
		this.PTProcessVerb();
	}
	
	// page-specific 
	@Override
	public CacheAwarePagedTransactor.EditorLoggingInfo getLoggingConfiguration() {
		return CacheAwarePagedTransactor.EditorLoggingInfo.build(4211,
				   4212,
				   "TABSKILLS_sk_descr");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf( "USR_SKILLS" );
	}

	public void PTSelectListSql(String searchMode, String searchText) throws TechException {
		String myFields = "skill_id, " +
				"sk_code, " +
				"sk_descr, " +
				"sk_sort_weight, " +
				"key_visible";

		String myOrder = "ORDER BY sk_code ASC";

		// Filters only in WithQuery mode with non-empty text: "5" matches codes or descriptions
		// containing 5, as well as weights such as 50 or 105.
		if ( searchMode.equalsIgnoreCase("WithQuery") && searchText.length() > 0) {
			String q = SQL.quoteString(searchText);
			String clause = " FROM skills " +
					"  WHERE ( sk_code like '%"+q+"%' " +
					" OR sk_descr like '%"+q+"%' " +
					" OR sk_sort_weight like '%"+q+"%' " +
					" OR key_visible like '%"+q+"%' " +
					")";
			
			PTSetPagedQuery("Restriction: "+searchText, 
							myFields, clause, myOrder);
		} else {
			// Without a search, every skill is listed, ordered by code.
			PTSetPagedQuery("", myFields, "FROM skills  ", myOrder);
		}
	}
	
	public void PTCloneThisRecord (int id_record) throws TechException, UserException
	{
		// Adjusts the description of the record being cloned through the inherited
		// fixNewRecordName.
		fixNewRecordName("sk_descr");
	}
	
	@Override
	public void PTRecordJustCloned(int id_old_record, int id_new_record) throws TechException {
		// Nothing to do after cloning
	}
	
	@Override
	public void PTValidateRecord() throws TechException, UserException
	{
		// Validate mandatory fields
		String code  = pt_oC.getS("TABSKILLS_sk_code").trim();
		String descr = pt_oC.getS("TABSKILLS_sk_descr").trim();
		int weight   = pt_oC.getI("TABSKILLS_sk_sort_weight");
		int skillId  = pt_oC.getI("TABSKILLS_skill_id");
		
		// Checks run in order: code, description, code uniqueness, weight. Uniqueness is tested on
		// the trimmed code as typed, and only afterwards is the code stored in lower case, so
		// "ABC" is checked as "ABC" and saved as "abc".
		if (code.length() == 0)
			throw new UserException ("Invalid code");
		if (descr.length() == 0)
			throw new UserException ("Invalid description");
		
		// Make sure the code is unique
		if (isFieldValueAlreadyPresent(skillId, "sk_code", code))
			throw new UserException("The skill code you entered is already present.");
		
		// Make sure the weight is OK
		if (weight < 0 || weight > 9999) {
			// Bounds are inclusive: 0 and 9999 pass, while -1 and 10000 are rejected.
			throw new UserException ("The sort weight you entered must be between 0 and 9999");	
		}
		
		// Store the code in lower case
		pt_oC.putS("TABSKILLS_sk_code", code.toLowerCase().trim());
	}
}
