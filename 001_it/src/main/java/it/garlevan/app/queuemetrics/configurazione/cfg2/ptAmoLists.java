/*
 * Serves the paged editor for the AMO lists of one queue, keeping the chosen queue id in the
 * session context so that listing, new records and validation all stay inside that queue. A
 * request enters through doRun, which binds the queue id and its decoded name when the list verb
 * carries a positive TPF_XPAR1, then passes through doRunExternal to the inherited
 * PTSetEnvironment and PTProcessVerb, which call back into the PT* hooks below. PTSelectListSql,
 * PTValidateRecord and PTSetEmptyRecord read the queue back through getDependentId, so they throw
 * when none is bound. After a save the list is reported to AssistedManualOutboundManager.
 */
package it.garlevan.app.queuemetrics.configurazione.cfg2;

import ch.garlevan.app.queuemetrics.qap.amo.AssistedManualOutboundManager;
import ch.garlevan.app.queuemetrics.qap.amo.ListState;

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
 * This is for AMO lists
 */
public class ptAmoLists extends CacheAwarePagedTransactor implements TpfProcessorInterface {

    static final Logger logger = LoggerFactory.getLogger(ptAmoLists.class);
    
    /**
     * Verb names start with this prefix; doRun matches the literal qm_cfg2_amo_lists_list, which
     * is this prefix followed by _list.
     */
    public final static String TRANSACTION_PREFIX = "qm_cfg2_amo_lists";
    /**
     * Prefix of the context keys holding a record's fields, such as TABAMO_LISTS_list_name, and of
     * the logging key built in getLoggingConfiguration.
     */
    public final static String CONTEXT_PREFIX = "TABAMO_LISTS";
    /**
     * The bound queue id and name live in the context, which is a session attribute, so they stay
     * set across requests until the list verb rebinds them.
     */
    public final static String DEPENDENT_QUEUE_ID = "TABAMO_LISTS__depOnQueueId";
    public final static String DEPENDENT_QUEUE_NAME = "TABAMO_LISTS__depOnQueueName";
    /**
     * Each row maps a sort key to its ascending and descending ORDER BY clause; amo_list_id is the
     * only sort offered.
     */
    public static final String SORTINGS[][] = {
        {"amo_list_id", "ORDER BY amo_list_id ASC","ORDER BY amo_list_id DESC"}
     };
   
    public ptAmoLists() {
        super();
        // Hands the base class the table constant, the context prefix, the key column amo_list_id,
        // the SQL table amo_lists, the value 30 and the sort table.
        PTSetup(KA.TABELLA_AMO_LISTS, CONTEXT_PREFIX, "amo_list_id", "amo_lists", 30, SORTINGS);
    }
    
  
        
    @Override 
    public void doRun(HttpServletRequest request, ServletContext application, Connection conn) throws UserException, OptiLockException, TechException {
    
        // Reperisco oggetti dalla sessione
        HttpSession s = request.getSession();
        LContext contesto = (LContext) s.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) s.getAttribute("TPF_DECODER");
        LUser oU = (LUser) s.getAttribute("TPF_USER");

        // The queue is rebound only when the list verb arrives with a positive TPF_XPAR1; other
        // verbs, such as edits and saves, reuse the queue already in the context. Example:
        // qm_cfg2_amo_lists_list with TPF_XPAR1=7 stores 7 and the name found for 7.
        if (contesto.getI("TPF_XPAR1") > 0 && contesto.getS("TPF_VERBO").equals("qm_cfg2_amo_lists_list")) {
            contesto.putI(DEPENDENT_QUEUE_ID, contesto.getI("TPF_XPAR1"));
            // The id is turned into a string and looked up in the DATI_code table held in the
            // context, using its columns 2 and 0.
            contesto.putS(DEPENDENT_QUEUE_NAME, FA.decodificaDaLTable(Str.s(contesto.getI("TPF_XPAR1")), contesto.getLt("DATI_code"), 2, 0, true));
        }

        // doRunExternal takes no servlet objects, so it can also be driven with a context,
        // connection and properties obtained elsewhere.
        doRunExternal(contesto, conn, oU, dec, FA.props(application));
    }
    
    
    public void doRunExternal(LContext contesto, Connection conn, LUser oU, LDecoder dec, LProperties cfg) throws TechException, UserException, OptiLockException {
        this.setupTabelleContesto(conn, contesto, dec);
        
        // The environment is handed to the base class before the verb is processed, and the hooks
        // that verb triggers work on pt_oC, pt_conn, pt_oU and pt_oDec.
        PTSetEnvironment(contesto, conn, oU, dec,  cfg);
        PTProcessVerb();
    }

    @Override
    public EditorLoggingInfo getLoggingConfiguration() {
        // The two numbers go unchanged to EditorLoggingInfo; records are identified by the context
        // key TABAMO_LISTS_amo_list_id.
        return EditorLoggingInfo.build(
            4281, 
            4282, 
            CONTEXT_PREFIX + "_amo_list_id" 
        );
    }

    @Override
    public List<String> requiredSecurityKeys() {
        // Names USR_AMO as the security key this editor requires.
        return Str.iListOf(new String[] {"USR_AMO"});        
    }
    
    
    private void setupTabelleContesto(Connection conn, LContext contesto, LDecoder dec) throws TechException {
    }
    
    
    /**
     * Builds the paged list query for the lists of the bound queue; the left join on arch_users
     * adds the real name of the user who last pulled from each list and still keeps lists with no
     * matching user.
     */
    public void PTSelectListSql(String verbParam, String restrizioni) throws TechException {
        // Throws IllegalArgumentException before any SQL is built when no queue is bound.
        int queue = this.getDependentId();
        
        String sCampi = " L.amo_list_id, L.list_name,  L.weight, L.state, \n" + 
                "       L.dlr_state, L.dlr_numbers_added, L.dlr_numbers_completed, \n" + 
                "       L.dlr_numbers_pulled, L.dlr_last_pull, L.dlr_last_pull_user,\n" + 
                "       U.`real_name` ";
        String sQuery = " from amo_lists L\n"
                + "left join arch_users U on L.dlr_last_pull_user = U.`user_id`\n"
                + "where queue_id = " + queue;
        String sSort = "ORDER BY L.amo_list_id ASC";
        
        // Ricerca
        if (verbParam.equalsIgnoreCase("WithQuery") && restrizioni.length() > 0) {
            this.PTSetPagedQuery("Restriction: " + restrizioni, sCampi, 
                    sQuery + " AND " + SQL.smartLikeFields(new String[] {"L.list_name"}, restrizioni), 
                    sSort);
        } else {
            this.PTSetPagedQuery("", sCampi, sQuery, sSort);
        }
    }

    private int getDependentId() {
        // A value of 0 counts as unset and raises IllegalArgumentException, a runtime exception
        // outside the declared TechException and UserException.
        int cc = pt_oC.getI(DEPENDENT_QUEUE_ID);
        if (cc == 0) {
            throw new IllegalArgumentException("You must specify an AMO campaign on " + DEPENDENT_QUEUE_ID);
        } 
        return cc;
    }
    
    private String getDependentQueueName(int id) throws TechException  {
        String sql = "SELECT nome_coda\n"
                + "from code_possibili\n"
                + "where id_coda = "+ id;
        
        String name = SQL.selectScalare(pt_conn, sql);
        return name;
    }
    
    
    @Override
    public LTable PTImproveResultLtable(LTable ltRegistrazioni) throws TechException {
        // Rows are returned as queried, with no extra columns.
        return ltRegistrazioni;
    }

    @Override
    public void PTValidateRecord() throws TechException, UserException {
        // The current record id is passed with the name to the base class duplicate check; a match
        // makes the save fail with a translated message quoting the name.
        String listName = pt_oC.getS("TABAMO_LISTS_list_name");
        int id = pt_oC.getI("TABAMO_LISTS_amo_list_id");
        // Called only for its check: saving without a bound queue throws.
        this.getDependentId();
        
        if (this.isFieldValueAlreadyPresent(id, "list_name", listName)) {
            throw new UserException(pt_oDec.k("edit_amo_lists_name_present") + ": '" + listName + "'");
        }
    }

    @Override
    public void PTAfterRecordSaved(int id) throws TechException {
        // After each save, new or edited, the manager is told about this list with a count of 0
        // added numbers.
        AssistedManualOutboundManager man = AssistedManualOutboundManager.buildWithSyslog(pt_oU);
        man.numbersAdded(pt_conn, id, 0);
    }

    @Override
    public void PTImproveLoadedRecord(int id) throws TechException, UserException {
        // Copies the stored state and dlr_ counters of the list from amo_lists into the context,
        // so the form shows them as saved; when no row matches nothing is copied.
        String sql = "SELECT * FROM amo_lists WHERE amo_list_id = " + SQL.qq(id);
        LTitledTable ltt = SQL.selectLtt(pt_conn, sql);
        
        if (ltt.numRows() > 0) 
        { 
            pt_oC.putS("TABAMO_LISTS_dlr_state", ltt.getS(0, "dlr_state"));
            pt_oC.putS("TABAMO_LISTS_dlr_can_reserve", ltt.getS(0, "dlr_can_reserve"));
            pt_oC.putS("TABAMO_LISTS_dlr_numbers_added", ltt.getS(0, "dlr_numbers_added"));
            pt_oC.putS("TABAMO_LISTS_dlr_numbers_completed", ltt.getS(0, "dlr_numbers_completed"));
            pt_oC.putS("TABAMO_LISTS_dlr_numbers_pulled", ltt.getS(0, "dlr_numbers_pulled"));
            pt_oC.putS("TABAMO_LISTS_dlr_last_pull", ltt.getS(0, "dlr_last_pull"));
            pt_oC.putS("TABAMO_LISTS_dlr_last_pull_user", ltt.getS(0, "dlr_last_pull_user"));            
        }
         
    }

    @Override
    public void PTSetEmptyRecord() throws TechException {
        // A new list takes the bound queue, starts in ListState.OPEN and gets a weight of 10.
        int copyId = this.getDependentId();
        pt_oC.putI("TABAMO_LISTS_queue_id", copyId);
        
        pt_oC.putS("TABAMO_LISTS_state", Str.s(ListState.OPEN));
        pt_oC.putI("TABAMO_LISTS_weight", 10);
    }

    public void PTCloneThisRecord(int index) throws TechException, UserException {
        // Only the list_name field is passed to the base class fixNewRecordName; this method sets
        // no other field.
        this.fixNewRecordName("list_name");
    }

    @Override
    public void PTRecordJustCloned(int oldId, int newId) throws TechException {
        // Leaves post-clone work to the base class.
        super.PTRecordJustCloned(oldId, newId);
    }
    
}
