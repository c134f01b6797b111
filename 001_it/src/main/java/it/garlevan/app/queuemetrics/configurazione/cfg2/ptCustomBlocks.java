/*
 * Backs the paged list and single-record editor for the custom_blocks table, with fields exchanged
 * through the shared pt_oC context under keys prefixed TABCUSTOM_BLOCKS_. A request enters through
 * doRun, which takes the context, decoder and user from the HTTP session and hands them to
 * doRunExternal. doRunExternal puts two code/label option tables into the context, binds the
 * environment and lets PTProcessVerb handle the request. PTSelectListSql builds the list query,
 * PTValidateRecord checks a record before it is saved, PTCloneThisRecord renames the unique fields
 * of a copy, and a finished save drops the custom block cache held by ReportList.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.CustomBlkDO;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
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
import java.util.List;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pagetransactor for the 'custom blocks' (the user-defined blocks) table
 */
public class ptCustomBlocks extends CacheAwarePagedTransactor implements TpfProcessorInterface {

	static final Logger logger = LoggerFactory.getLogger(ptCustomBlocks.class);

	/**
	 * Each row pairs a sort key with its ascending and its descending ORDER BY clause; the array
	 * is handed to PTSetup in the constructor.
	 */
	public static final String[][] SORTINGS = {{"tit", "ORDER BY title ASC",
			"ORDER BY title DESC"},
			{"desc", "ORDER BY description ASC",
					"ORDER BY description DESC"},
			{"key", "ORDER BY security_key ASC",
					"ORDER BY security_key DESC"},
			{"blk", "ORDER BY block_id ASC",
					"ORDER BY block_id DESC"}};

	/**
	 * Class constructor
	 */
	public ptCustomBlocks() {
		// The prefix TABCUSTOM_BLOCKS is the one used by the context keys read in
		// PTValidateRecord, and id is the column read there as the natural id.
		PTSetup(KA.TABELLA_CUSTOM_BLOCKS, "TABCUSTOM_BLOCKS", "id", "custom_blocks", 30, SORTINGS);
	}

	/**
	 * Main method to call
	 */
	public void doRun(javax.servlet.http.HttpServletRequest req,
					  javax.servlet.ServletContext sc, java.sql.Connection c)
			throws UserException, OptiLockException, TechException {

		// The session must already hold the TPF_CONTESTO, TPF_DECODER and TPF_USER attributes; a
		// missing one is cast to null and passed on as is.
		HttpSession ses = req.getSession();
		LContext oC = (LContext) ses.getAttribute("TPF_CONTESTO");
		LDecoder oDec = (LDecoder) ses.getAttribute("TPF_DECODER");
		LUser ou = (LUser) ses.getAttribute("TPF_USER");
		LProperties oProp = FA.props(sc);

		doRunExternal(oC, c, ou, oDec, oProp);
	}

	/**
	 * Main method to call
	 *
	 * @throws TechException 
	 */
	public void doRunExternal(LContext oC, Connection c, LUser ou,
			LDecoder oDec, LProperties oProp) throws TechException, UserException,
			OptiLockException {
		// The option tables go into the context before PTSetEnvironment and PTProcessVerb, so they
		// are present whatever action is processed.
		setupTabelleContesto(c, oC, oDec);
		this.PTSetEnvironment(oC, c, ou, oDec, oProp);
		PTProcessVerb();
	}

	@Override
	public EditorLoggingInfo getLoggingConfiguration() {
		// The third argument is the context key of the title field.
		return EditorLoggingInfo.build(4251,
				4252, "TABCUSTOM_BLOCKS_title");
	}

	@Override
	public List<String> requiredSecurityKeys() {
		return Str.iListOf(new String[]{"USR_CUSTOMBLOCKS_EDIT"});
	}
	
	/**
	 * Each table holds one row per option, with the stored code in column 0 and the decoder's
	 * localized label in column 1.
	 */
	private void setupTabelleContesto(Connection c, LContext oC,
			LDecoder oDec) throws TechException {
		
		 LTable ltMonth = new LTable();
          
          ltMonth.putS(0,0,"VIEW");
          ltMonth.putS(0,1,oDec.k("edit_record_customblocks_view"));
          
          // Only one option, VIEW, is offered under DATI_customblocks_providers.
          oC.putLt("DATI_customblocks_providers",ltMonth);
          
          // A new LTable is needed here because the first one is already stored in the context and
          // must not gain the graph rows.
          ltMonth = new LTable();
          
          ltMonth.putS(0,0,"NONE");
          ltMonth.putS(0,1,oDec.k("edit_record_customblocks_graphnone"));
          
          ltMonth.putS(1,0,"REACT");
          ltMonth.putS(1,1,oDec.k("edit_record_customblocks_graphreact"));
          
          // Two options, NONE and REACT, are stored under DATI_customblocks_graph_providers.
          oC.putLt("DATI_customblocks_graph_providers",ltMonth);
          
	}
	
	public void PTSelectListSql(String tipo, String sQuery) throws TechException {

		String sCampi = "id, title, description, block_id, security_key";
		String sWhere = "";
		String sOrder = "ORDER BY title ASC";

		// The filtered branch is taken only when tipo equals WithQuery, ignoring case, and the
		// query is non-empty; otherwise every row is listed.
		if (tipo.equalsIgnoreCase("WithQuery") && sQuery.length() > 0) {

			String sQuoted = SQL.quoteString(sQuery);
			// The text is matched as a substring of description, title or block_id: for the query
			// abc each column is tested with like '%abc%' after passing through SQL.quoteString.
			sWhere = " FROM custom_blocks " +
			" WHERE ( description like '%" + sQuoted + "%'"+
			"       OR title like '%" + sQuoted + "%'"+
			"       OR block_id like '%" + sQuoted + "%' )";

			// The first argument labels the restriction, for example Restriction: abc; both
			// branches sort by title ascending by default.
			PTSetPagedQuery("Restriction: " + sQuery, sCampi, sWhere, sOrder);
		} else {
			sWhere = " FROM custom_blocks ";
			PTSetPagedQuery("", sCampi, sWhere, sOrder);
		}

	}

	/**
	 * Called before the record is saved, do any validation here
	 *
	 * @throws UserException
	 * @throws TechException 
	 */
	public void PTValidateRecord() throws TechException, UserException {

		// The natural id read here is the one passed to both duplicate checks below.
		String work_title = pt_oC.getS("TABCUSTOM_BLOCKS_title");
		String work_description = pt_oC.getS("TABCUSTOM_BLOCKS_description");
		int natural_id = pt_oC.getI("TABCUSTOM_BLOCKS_id");
		String dispatch_name = pt_oC.getS("TABCUSTOM_BLOCKS_block_id");
		String source_body = pt_oC.getS("TABCUSTOM_BLOCKS_source_body");

		pt_oC.putS("TABCUSTOM_BLOCKS_title", work_title);
		
		// Check if the dispatch name contains spaces:
		if(dispatch_name.contains(" ")) {
			// Only the plain space character is tested for, so other whitespace passes this check.
			throw new UserException("The Dispatch Name cannot contain spaces.");
		}

		// Checks run in a fixed order and only the first failure is reported: a one-letter title
		// together with a spaced dispatch name yields the dispatch name message.
		if (work_title.length() < 2) {
			throw new UserException("The Title must be at least two characters long.");
		}

		if (work_description.length() < 2) {
			throw new UserException("The Description must be at least two characters long.");
		}

		// Title and block_id must both be unique; the record's own natural id is passed along with
		// the column name and value.
		boolean bPresent = isFieldValueAlreadyPresent(natural_id, "title", work_title);

		if (bPresent) {
			throw new UserException("The Title you entered is already present.");
		}

		bPresent = isFieldValueAlreadyPresent(natural_id, "block_id", dispatch_name);

		if (bPresent) {
			throw new UserException("The Dispatch Name you entered is already present.");
		}

		// Validate the custom block source code:
		String check = CustomBlkDO.validateSourceBody(source_body);
		
		// validateSourceBody returns an empty string when the source is accepted; any other text
		// becomes the error shown to the user.
		if(check.length()>0) {
			throw new UserException(check);
		}

	}

	/**
	 * Called after the record is already in the database
	 *
	 * @throws TechException 
	 */
	public void PTAfterRecordSaved(int natId) throws TechException {
		// Invalidate the caching:
		ReportList.invalidateCustomBlkCache();

	}

	/**
	 * Called to initialize the pt_oC object prior to calling LFEditor
	 * @throws TechException 
	 */
	public void PTImproveLoadedRecord(int natId) throws TechException, UserException {

	}

	/**
	 * Called to initialize the empty new record
	 * @throws TechException 
	 */
	public void PTSetEmptyRecord() throws TechException {

	}

	/**
	 * Fixes the unique fields of a new cloned record
	 */
	public void PTCloneThisRecord(int natId) throws TechException, UserException {
		// title and block_id are the two columns PTValidateRecord requires to be unique, so both
		// are changed for the copy.
		fixNewRecordName("title");
		fixNewRecordName("block_id");
	}

	/**
	 * Gives you a chance to perform any custom action after a record has been cloned
	 */
	public void PTRecordJustCloned(int natIdOriginale, int natIdClone) throws TechException {

	}

}
