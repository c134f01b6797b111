/*
 * Serves the paged editor for the phone numbers of one AMO list, keeping the list id in the
 * session context so that listing, new records and clones stay inside that list. doRun binds the
 * list id when the list verb brings a positive TPF_XPAR1; doRunExternal then sets up the base
 * class, remembers the record id present before the verb runs, and lets PTProcessVerb call the PT*
 * hooks below. That remembered id lets PTAfterRecordSaved tell a new number from an edited one, so
 * only new numbers are reported to AssistedManualOutboundManager. Each listing also stores the
 * list's row, with its queue, in the context.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.NumberState;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.KA;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This transactor manages the numbers of a specific AMO list.
 */
public class ptAmoNumbers extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    static final Logger logger = LoggerFactory.getLogger(ptAmoNumbers.class);
    
    public final static String TRANSACTION_PREFIX = "qm_cfg2_amo_numbers";
    public final static String CONTEXT_PREFIX = "TABAMO_NUMBERS";
    
    /**
     * Context keys for the bound list id and for the one-row table describing that list and its
     * queue, which PTSelectListSql refreshes on every listing.
     */
    public final static String DEPENDENT_LIST_ID = "TABAMO_NUMBERS__depOnListId";
    public final static String DEPENDENT_LIST_INFO = "TABAMO_NUMBERS__depOnList_ltInfo";
        
    /**
     * Sort key id maps to amo_number_id; it is the only sort offered.
     */
    public static final String SORTINGS[][] = {
        {"id", "ORDER BY amo_number_id ASC","ORDER BY amo_number_id DESC"}
     };
   
    /**
     * Set afresh on each request in doRunExternal, so it describes only the verb of the current
     * request.
     */
    String amoNUmberIdBeforeSaving = ""; // Record id before saving; empty when a new record is created
    
    public ptAmoNumbers() {
        super();
        // Hands the base class the table constant, the context prefix, the key column
        // amo_number_id, the SQL table amo_numbers, the value 30 and the sort table.
        PTSetup(KA.TABELLA_AMO_NUMBERS, CONTEXT_PREFIX, "amo_number_id", "amo_numbers", 30, SORTINGS);
    }

        
    @Override 
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
    
        // Reperisco oggetti dalla sessione
        HttpSession s = request.getSession();
        LContext contesto = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser oU = (LUser) s.getAttribute("TPF_USER");
        
	String verb = contesto.getS("TPF_VERBO");
	
        // Only the id is stored here; the list's name and queue are loaded later by dependsOnList
        // during the listing.
        if (contesto.getI("TPF_XPAR1") > 0 && verb.equals("qm_cfg2_amo_numbers_list")) {
    		contesto.putI(DEPENDENT_LIST_ID, contesto.getI("TPF_XPAR1"));
        }
        
        doRunExternal(contesto, conn, oU, dec, FA.props(application));
    }
    
    
    public void doRunExternal(LContext contesto, Connection conn, LUser oU, LDecoder dec, LProperties cfg) throws TechException, UserException, OptiLockException {
        this.setupTabelleContesto(conn, contesto, dec);
        
        PTSetEnvironment(contesto, conn, oU, dec,  cfg);
        // Read before PTProcessVerb so it holds the id as it was before the verb, which may save
        // the record.
        amoNUmberIdBeforeSaving = contesto.getS("TABAMO_NUMBERS_amo_number_id");
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The two numbers go unchanged to EditorLoggingInfo; records are identified by the context
        // key TABAMO_NUMBERS_amo_number_id.
        return EditorLoggingInfo.build(
            4291, 
            4292, 
            CONTEXT_PREFIX + "_amo_number_id" 
        );
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // Names USR_AMO as the security key this editor requires.
        return Str.iListOf(new String[] {"USR_AMO"});        
    }
    
    private void setupTabelleContesto(Connection conn, LContext contesto, LDecoder dec) throws TechException {
    }
    
    
    
    /** Query the specific list we are using */
    public LTitledTable dependsOnList (int elementId) throws TechException {
        
        // Returns the list's id, name, queue id and queue name; because of the inner join, an
        // unknown list or a list whose queue is absent from code_possibili gives no row.
        String sql = 
                "SELECT L.`amo_list_id`, L.`list_name`, C.`id_coda`, C.`nome_coda`\n" +
                "FROM amo_lists L\n" +
                "JOIN code_possibili C ON L.queue_id = C.`id_coda`\n" +
                "WHERE L.`amo_list_id`= "+elementId;
        
        LTitledTable elementInfo = SQL.selectLtt(pt_conn, sql);
        // Anything but exactly one row is logged with a dump of the result and raises
        // IllegalArgumentException.
        if (elementInfo.numRows() != 1)
        {
           logger.error("Cannot load AMO list/campaign with list id #" + elementId + " - got: " + elementInfo.microdump());
           throw new IllegalArgumentException ("Expecting 1 row for amo list = " + elementId); 
        }
        return elementInfo;
    }
    
    
    private int getDependentId() {
        // A value of 0 counts as unset and raises IllegalArgumentException.
        int cc = pt_oC.getI(DEPENDENT_LIST_ID);
        if (cc == 0) {
            throw new IllegalArgumentException("You must specify an AMO campaign on " + DEPENDENT_LIST_ID);
        } 
        return cc;
    }
    
    
    public void PTSelectListSql(String verbParam, String restrizioni) throws TechException {
        // Both checks run before any paging: an unbound list, or one that does not resolve to a
        // single row with its queue, stops the listing with an exception.
        int list = this.getDependentId();
        pt_oC.putLt(DEPENDENT_LIST_INFO, this.dependsOnList(list));
        
        String sCampi = " N.amo_number_id, N.number, N.attributes, N.valid_from, N.state, N.retry_no ";
        String sQuery = " from amo_numbers N where N.amo_list_id = " + list;
        String sSort = "ORDER BY N.amo_number_id ASC";
        
        // Ricerca
        if (verbParam.equalsIgnoreCase("WithQuery") && restrizioni.length() > 0) {
            this.PTSetPagedQuery("Restriction: " + restrizioni, sCampi, 
                    sQuery + " AND " + SQL.smartLikeFields(new String[] {"N.number", "N.attributes", "N.current_uid"}, restrizioni), 
                    sSort);
        } else {
            this.PTSetPagedQuery("", sCampi, sQuery, sSort);
        }
    }

    @Override
    public LTable PTImproveResultLtable(LTable ltRegistrazioni) throws TechException {
        return ltRegistrazioni;
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        // Only emptiness is checked here; the number's format and its uniqueness within the list
        // are not.
        String number = pt_oC.getS("TABAMO_NUMBERS_number");
        
        if (number.isEmpty()) {
            throw new UserException("Number cannot be empty");
        }
    }

    @Override
    public void PTAfterRecordSaved(int id) throws TechException {
        AssistedManualOutboundManager man = AssistedManualOutboundManager.buildWithSyslog(pt_oU);
        
        // The list id comes from the saved record's amo_list_id field, not from the bound list
        // key.
        int listId = pt_oC.getI("TABAMO_NUMBERS_amo_list_id");
        // Only a save that began without a record id counts as an addition, reported as 1 number
        // for that list; edits report nothing.
        if (Str.isEmpty(amoNUmberIdBeforeSaving)) {
            man.numbersAdded(pt_conn, listId, 1);
        }
    }

    @Override
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
         
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        int queueId = this.getDependentId();
        
        pt_oC.putI("TABAMO_NUMBERS_amo_list_id", queueId);
        pt_oC.putS("TABAMO_NUMBERS_state", Str.s(NumberState.TODO));  
    }

    public void PTCloneThisRecord(int index) throws TechException, UserException {
        pt_oC.putI("TABAMO_NUMBERS_retry_no", 0);
        pt_oC.putS("TABAMO_NUMBERS_current_uid", "");
        pt_oC.putS("TABAMO_NUMBERS_previous_retries", "");
        pt_oC.putI("TABAMO_NUMBERS_amo_list_id", this.getDependentId() );
        pt_oC.putS("TABAMO_NUMBERS_state", Str.s(NumberState.TODO));
    }

    @Override
    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
        
    }
    
}
