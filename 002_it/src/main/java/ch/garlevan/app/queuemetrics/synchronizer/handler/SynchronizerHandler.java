package ch.garlevan.app.queuemetrics.synchronizer.handler;

import ch.garlevan.app.queuemetrics.synchronizer.actions.SAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SAgentOnQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SPbxAction;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SQueueAction;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.AmiReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.CfgReaderFactory;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.LocalFileReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogDbReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.QlogReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.TestReader;
import ch.garlevan.app.queuemetrics.synchronizer.cfgReaders.UrlJsonReader;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;
import ch.garlevan.app.queuemetrics.synchronizer.dbreader.DbReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.configurazione.configurationwizard.SourceInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LChecks;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynchronizerHandler implements TpfProcessorInterface {
    // step fissi wizard generazione sp - non modificare i valori!

    //------------------ Wizard steps ----------------

    /** Current page is the startup */
    public static final int STEP_START = 0;
    /** Current packed is the one for source and readers selection */
    public static final int STEP_READER_SELECTION = 1;
    /** Current page is the first page of configurations data. It should display the configuration table */
    public static final int STEP_CONFIGURATION_VIEW = 2;
    /** Current page is the action summary. It displays the configuration and the actions as computed at step 1 */
    public static final int STEP_ACTION_VIEW = 3;
    /** Result page. It displays only the execution result of the committer */
    public static final int STEP_RESULT_VIEW = 4;

    //--------------- Action Handling -----------------

    /** Action ID for check/uncheck any action singularly */
    public static final int ACTION_CHECK = 99;
    /** Action ID for enable/disable all actions */
    public static final int ENABLE_DISABLE_ALL = 98;
    /** Action ID for enable/disable all agent actions */
    public static final int ENABLE_DISABLE_AGENT = 97;
    /** Action ID for enable/disable all queue actions*/
    public static final int ENABLE_DISABLE_QUEUE = 68;
    /** Action ID for enable/disable all agent on queue actions*/
    public static final int ENABLE_DISABLE_AOQ = 95;
    /** Action ID for enable/disable all pbx actions*/
    public static final int ENABLE_DISABLE_PBX = 94;

    //_________________ Attributi _________________________

    // step corrente in elaborazione - variabile
    private int currentStepNumber = 0;
    // step massimo
    public static final int MAXSTEPNUMBER = 4;
    // Table columns
    public static final int TBLRES_PROGRESSIVE_ID = 0;
    public static final int TBLRES_CODE = 1;
    public static final int TBLRES_NAME = 2;
    public static final int TBLRES_CATEGORY = 3;

    public static final int TBLACT_PROGRESSIVE_ID = 0;
    public static final int TBLACT_ENABLED = 1;
    public static final int TBLACT_TYPE = 2;
    public static final int TBLACT_DESCRIPTION = 3;
    public static final int TBLACT_CATEGORY = 4;



    // Readers
    public enum Reader {
        SOURCETYPE_FILE (0),
        SOURCETYPE_AMI_SINGLE (1),
        SOURCETYPE_AMI_CLUSTER (2),
        SOURCETYPE_QUEUELOG (3),
        SOURCETYPE_QUEUELOGDB (4),
        SOURCETYPE_URL (5),
        SOURCETYPE_CURRENT (6);

        private final int numVal;

        Reader (final int compVal){
            this.numVal = compVal;
        }

        public int getNumVal(){
            return this.numVal;
        }
    }

    // ottieni il logger per il file di progetto corrente
    static final Logger logger = LoggerFactory.getLogger ( SynchronizerHandler.class );

    // Contenitori di oggetti comuni
    private HttpSession session = null;				// Sessione
    private LContext oC = null;						// Contesto
    private LDecoder oDec = null;					// Decoder corrente
    private LUser oU=null; 							// Utente
    private LProperties props = null;
    private Connection connection = null;
    private HttpServletRequest request = null;
    private ServletContext context = null;
    private SourceInfo sourceInfo = null;
    private SConfiguration configuration = null;
    private CfgReader reader = null;
    private SActionSet actions = null;
    private int actionToCheck = 0;
    private int anchor = 0;
    private boolean groupToggle = false;


    //_________________ Metodi pubblici ____________________

    /**
     * Metodo implementato da TpfProcessorInterface ed invocato dal framework di esecuzione.
     * Il controller non deve assolutamente preoccuparsi di gestire delle possibili eccezioni, deve
     * solo occuparsi di lanciarle ai livelli superiori.
     * @throws TechException in caso di errori tecnici
     * @throws UserException in caso di errori utente
     */
    public void doRun(HttpServletRequest request, ServletContext context, Connection connection) throws TechException, UserException {
        // copia riferimento alla request per uso futuro
        this.request = request;
        this.context = context;

        // acquisisci la sessione
        session = request.getSession();


        // Questi oggetti sono semi-globali per chiamarli meglio, ma sono contenuti nella sessione
        oC = (LContext)session.getAttribute("TPF_CONTESTO");
        oDec = (LDecoder)session.getAttribute("TPF_DECODER");
        oU = (LUser)session.getAttribute("TPF_USER");
        this.connection = connection;

        LoadDefaults(context);

        // acquisizione dello step della wizard corrente (se esiste)
        ReadCurrentStepNumber ();

        // effettuazione del passaggio di wizard corrispondente allo step acquisito
        HandleWizardStep();
    }



    private void LoadDefaults (ServletContext context) throws TechException	{
        props = FA.props(context);
    }




    //_________________ Metodi privati ____________________





    /**
     * Step zero. Setup initial data.
     * @return
     */
    private boolean Start(){
        //init anchor to zero
        oC.putI("SYNC_anchor", 0);

        // readers table
        LTable lt = new LTable();

        lt.putS(0, 0, "File"); // reader name
        lt.putI(0, 1, Reader.SOURCETYPE_FILE.getNumVal()); // reader value

        lt.putS(1, 0, "Single Machine AMI"); // reader name
        lt.putI(1, 1, Reader.SOURCETYPE_AMI_SINGLE.getNumVal()); // reader value

        lt.putS(2, 0, "Cluster AMI"); // reader name
        lt.putI(2, 1, Reader.SOURCETYPE_AMI_CLUSTER.getNumVal()); // reader value

        lt.putS(3, 0, "Queue Log File"); // reader name
        lt.putI(3, 1, Reader.SOURCETYPE_QUEUELOG.getNumVal()); // reader value

        lt.putS(4, 0, "Queue Log Database Table"); // reader name
        lt.putI(4, 1, Reader.SOURCETYPE_QUEUELOGDB.getNumVal()); // reader value

        lt.putS(5, 0, "URL"); // reader name
        lt.putI(5, 1, Reader.SOURCETYPE_URL.getNumVal()); // reader value

        lt.putS(6, 0, "Current Configuration"); // reader name
        lt.putI(6, 1, Reader.SOURCETYPE_CURRENT.getNumVal()); // reader value

        oC.putLt("SYNC_readers", lt);

        // get default value of synchronizer behaviour
        String synchronizer_mode = props.getS("default.synchronizer_mode", "CR_UPD_DEL_USR");
        String synchronizer_reader = props.getS("default.synchronizer_reader", "SOURCETYPE_FILE");

        oC.putS("SYNC_default_mode", ""+synchronizer_mode);
        oC.putS("SYNC_default_reader", ""+Reader.valueOf(synchronizer_reader).getNumVal());

        // get default loaders
        final String queue_log_path = props.getS("synchronizer.default_file_queuelog", "/var/log/asterisk/queue_log");
        final String agent_conf_path = props.getS("synchronizer.default_file_agents", "/etc/asterisk/agents.conf");
        final String queue_conf_path = props.getS("synchronizer.default_file_queues", "/etc/asterisk/queues.conf");
        final String user_conf_path = props.getS("synchronizer.default_file_users", "/etc/asterisk/users.conf");

        // default paths
        oC.putS("SYNC_default_queuelog_file", queue_log_path);
        oC.putS("SYNC_default_agents_file", agent_conf_path);
        oC.putS("SYNC_default_queues_file", queue_conf_path);
        oC.putS("SYNC_default_users_file", user_conf_path);

        return true;
    }

    /**
     * Act right away on the step.
     * @return
     */
    private boolean ReadCurrentStepNumber ()	{
        boolean isOk = true;

        final String actualStep = "StepID_";
        final String toggling = "toggle-";
        final String execute = "enable/disable";
        final String exeAgent = "enable/disable/agent";
        final String exeQueue = "enable/disable/queue";
        final String exeAoq = "enable/disable/aoq";
        final String exePbx = "enable/disable/pbx";

        // acquisizione e verifica semplice
        String sPar = oC.getS("TPF_XPAR1");
        if (sPar.length()==0 || (sPar.indexOf(actualStep) == -1 &&
                sPar.indexOf(toggling) == -1 &&
                !sPar.equals(execute) &&
                !sPar.equals(exeAgent) &&
                !sPar.equals(exeQueue) &&
                !sPar.equals(exeAoq) &&
                !sPar.equals(exePbx) ))	{
            currentStepNumber = 0;
            return false;
        }

        // acquisizione del dato effettivo - potrebbe essere ancora errato
        try	{
            if(sPar.indexOf(actualStep) != -1){
                currentStepNumber = U.cint(Character.toString(sPar.charAt(sPar.indexOf(actualStep)+ actualStep.length())));
                if (currentStepNumber<0) currentStepNumber=0;
                if (currentStepNumber>MAXSTEPNUMBER) currentStepNumber=MAXSTEPNUMBER-1;
            }else if(sPar.indexOf(toggling) != -1){
                currentStepNumber = ACTION_CHECK;
                String toggleRef = sPar.substring(7);
                if(toggleRef.startsWith("g")){
                    String[] split = toggleRef.substring(1).split("-");
                    this.actionToCheck = U.cint(split[0]);
                    this.anchor=U.cint(split[1]);
                    oC.putI("SYNC_anchor",this.anchor);
                    this.groupToggle = true;
                }else{
                    String[] split = toggleRef.split("-");
                    this.actionToCheck = U.cint(split[0]);
                    this.anchor=U.cint(split[1]);
                    oC.putI("SYNC_anchor",this.anchor);
                    this.groupToggle = false;
                }

            }else if (sPar.equals(execute)){
                currentStepNumber = ENABLE_DISABLE_ALL;
            }else if (sPar.equals(exeAgent)){
                currentStepNumber = ENABLE_DISABLE_AGENT;
            }else if (sPar.equals(exeQueue)){
                currentStepNumber = ENABLE_DISABLE_QUEUE;
            }else if (sPar.equals(exeAoq)){
                currentStepNumber = ENABLE_DISABLE_AOQ;
            }else if (sPar.equals(exePbx)){
                currentStepNumber = ENABLE_DISABLE_PBX;
            }
        }	catch (NumberFormatException e)  	{
            U.log(request, context, "Invalid step number specified on "+this.getClass().getName());
            currentStepNumber = 0;
            isOk = false;
        };

        return isOk;
    }


    /**
     * ottiene il numero dello step in esecuzione ed implementa
     * il percorso dello step di wizard corrispondente.
     * All'interno di ciscun step viene caricato lo step di wizard il cui caricamento
     * va effettuato in quel punto, ed il conclusione della
     * elaborazione viene impostato su quale sarà la destinazione
     * del prossimo step.
     * @throws UserException
     * @throws TechException
     */
    public void HandleWizardStep()
            throws UserException, TechException	{
        boolean stepOk = false;
        boolean isAResultPage = false;

        // destinazione di default
        oC.putS("SYS_DESTINAZIONE", "default");
        switch (currentStepNumber)	{
            case STEP_START:
                stepOk = Start();
                break;

            case STEP_READER_SELECTION:
                isAResultPage = true;
                stepOk = ValidateSource();
                if (stepOk) {
                    setupActions();
                } else {
                    // a failed read leaves no earlier read's actions to show or carry out
                    oC.remove("SYNC_actions_table_object");
                    oC.remove("SYNC_action_lists_table");
                }
                if (stepOk) {
                    oC.putS("SYS_DESTINAZIONE", "configuration");
                }else{
                    oC.putS("SYS_DESTINAZIONE", "error");
                }
                break;

            case STEP_CONFIGURATION_VIEW:
                stepOk = true;
                oC.putS("SYS_DESTINAZIONE", "action");
                break;

            case STEP_ACTION_VIEW:
                stepOk = true;
                isAResultPage = true;
                getActionTable();
                commitActions();
                readCurrentConfiguration();
                oC.putS("SYS_DESTINAZIONE", "result");
                break;

            case STEP_RESULT_VIEW:
                stepOk = true;
                oC.putS("SYS_DESTINAZIONE", "result");
                break;
            case ACTION_CHECK:
                isAResultPage = true;
                getActionTable();
                handleActionsCheck();
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            case ENABLE_DISABLE_ALL:
                isAResultPage = true;
                getActionTable();
                enableDisableAll();
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            case ENABLE_DISABLE_AGENT:
                isAResultPage = true;
                getActionTable();
                enableDisablePartial("Agent");
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            case ENABLE_DISABLE_QUEUE:
                isAResultPage = true;
                getActionTable();
                enableDisablePartial("Queue");
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            case ENABLE_DISABLE_AOQ:
                isAResultPage = true;
                getActionTable();
                enableDisablePartial("Aoq");
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            case ENABLE_DISABLE_PBX:
                isAResultPage = true;
                getActionTable();
                enableDisablePartial("Pbx");
                oC.putS("SYS_DESTINAZIONE", "action");
                break;
            default:
                break;
        }

        // imposta risultati del processo wizard
        // il controller, al pari di qualunque altro controller, potra' controllare questo e decidere di conseguenza
        oC.putS("SYNC_OperationStatus", stepOk ? "OK" : "KO");
        oC.putS("SYNC_ImAResultPage", isAResultPage ? "YES" : "NO");

        // expose the source info in the context
        oC.put("SYNC_ConfigurationInfo", sourceInfo);
    }

    private void readCurrentConfiguration(){
        try {
            this.configuration = DbReader.readDb(this.connection,this.props);
            populateAgentAndQueueNames(this.configuration);
        } catch (TechException e) {
            this.configuration = new SConfiguration();
        }

        // Save the configuration in Contesto
        saveConfigurationsInLTables( "SYNC_current_configuration_table", this.configuration);
    }

    private void commitActions(){
        // call committer
        Committer committer = new Committer();
        String configurationFileAddress = this.context.getRealPath("WEB-INF/configuration.properties");
        committer.setup(this.connection,this.oC,this.oU, this.oDec, this.props, configurationFileAddress, this.context);
        committer.commit(this.actions);
    }

    private void getActionTable(){
        // retrieve table object
        this.actions = (SActionSet) this.oC.get("SYNC_actions_table_object");
    }

    private void setupActions() throws TechException{
        // get checkbox selection
        SyncComparator.Mode mode = getModeFromPermissions(
                this.oC.getS("SYNC_check_1").equals("1"),
                this.oC.getS("SYNC_check_2").equals("1"),
                this.oC.getS("SYNC_check_3").equals("1"),
                this.oC.getS("SYNC_check_4").equals("1"));

        // compare configurations
        SConfiguration current = DbReader.readDb(this.connection,this.props);
        this.actions = SyncComparator.compare(this.connection, current, this.configuration, mode, this.props);

        // extract children actions
        extractChildrenActions();

        this.oC.putS("SYNC_actions",this.actions.toString());

        // save the configuration table
        createActionsTable();
    }

    private void extractChildrenActions(){
        List<SAction> addAgents = this.actions.getCreateInstructions();
        List<SAction> delAgents = this.actions.getDeleteInstructions();
        List<SAction> updAgents = this.actions.getUpdateInstructions();

        // Agents
        int index = 0;
        // iterate on creation
        for(index=0; index< addAgents.size(); index++){
            for(SAction action : addAgents.get(index).getChildren()){
                addAgents.add(index+1,action);
            }
        }

        // iterate on deletion
        for(index=0; index< delAgents.size(); index++){
            for(SAction action : delAgents.get(index).getChildren()){
                delAgents.add(index+1,action);
            }
        }

        // iterate on update
        for(index=0; index< updAgents.size(); index++){
            for(SAction action : updAgents.get(index).getChildren()){
                updAgents.add(index+1,action);
            }
        }

        // reload the actionSet
        this.actions.setCreateInstructions(addAgents);
        this.actions.setDeleteInstructions(delAgents);
        this.actions.setUpdateInstructions(updAgents);
    }


    private void enableDisableAll(){
        boolean maxEnabled = true;
        // scan actions for a status
        SAction reference_add = null;
        SAction reference_delete = null;
        SAction reference_update = null;
        if(this.actions.getCreateInstructions()!=null && this.actions.getCreateInstructions().size()>0){
            reference_add = this.actions.getCreateInstructions().get(0);
        }
        if(this.actions.getDeleteInstructions()!=null && this.actions.getDeleteInstructions().size()>0){
            reference_delete = this.actions.getDeleteInstructions().get(0);
        }
        if(this.actions.getUpdateInstructions()!=null && this.actions.getUpdateInstructions().size()>0){
            reference_update = this.actions.getUpdateInstructions().get(0);
        }

        if(reference_add!=null){
            maxEnabled = reference_add.isEnabled();
        }else if (reference_delete!=null){
            maxEnabled = reference_delete.isEnabled();
        }else if (reference_update!=null){
            maxEnabled = reference_update.isEnabled();
        }

        // set the opposite of the reference status to all
        for(SAction action : this.actions.getCreateInstructions()){
            action.setEnabled(!maxEnabled);
        }
        for(SAction action : this.actions.getDeleteInstructions()){
            action.setEnabled(!maxEnabled);
        }
        for(SAction action : this.actions.getUpdateInstructions()){
            action.setEnabled(!maxEnabled);
        }

        // save the configuration table
        createActionsTable();
    }

    public void enableDisablePartial(String mode){
        boolean maxEnabled = true;

        BiFunction<SAction, String, Boolean> foo = (SAction a, String b) -> {
            switch(mode) {
                case "Agent":
                    return (a instanceof SAgentAction);
                case "Queue":
                    return (a instanceof SQueueAction);
                case "Aoq":
                    return (a instanceof SAgentOnQueueAction);
                case "Pbx":
                    return (a instanceof SPbxAction);
                default:
                    return false;
            }
        };

        // disable the actions of the selected kind
        for(SAction action : this.actions.getCreateInstructions()){
            if(foo.apply(action, mode)){
                action.setEnabled(!maxEnabled);
            }
        }
        for(SAction action : this.actions.getDeleteInstructions()){
            if(foo.apply(action, mode)){
                action.setEnabled(!maxEnabled);
            }
        }
        for(SAction action : this.actions.getUpdateInstructions()){
            if(foo.apply(action, mode)){
                action.setEnabled(!maxEnabled);
            }
        }


        // save the configuration table
        createActionsTable();
    }

    private void handleActionsCheck(){
        // check if the GroupID has to be handled
        toggleAction(this.actionToCheck, groupToggle);

        // reload the action table
        createActionsTable();
    }

    public void toggleAction(int checkReference, boolean isGroup){
        // loop on the creations
        for(SAction action : this.actions.getCreateInstructions()){
            if(isGroup){
                if(checkReference == action.getGroupId()){
                    action.setEnabled(!action.isEnabled());
                }
            }else{
                if(checkReference == action.getUniqueId()){
                    action.setEnabled(!action.isEnabled());
                }
            }
        }
        // loop on the deletion
        for(SAction action : this.actions.getDeleteInstructions()){
            if(isGroup){
                if(checkReference == action.getGroupId()){
                    action.setEnabled(!action.isEnabled());
                }
            }else{
                if(checkReference == action.getUniqueId()){
                    action.setEnabled(!action.isEnabled());
                }
            }
        }
        // loop on the updates
        for(SAction action : this.actions.getUpdateInstructions()){
            if(isGroup){
                if(checkReference == action.getGroupId()){
                    action.setEnabled(!action.isEnabled());
                }
            }else{
                if(checkReference == action.getUniqueId()){
                    action.setEnabled(!action.isEnabled());
                }
            }
        }
    }

    private void createActionsTable(){
        LTable lt = new LTable();
        LTable ltGG = new LTable();
        int index = 0;

        // Contenitori degli oggetti
        ArrayList<SAction> agentCreates = new ArrayList<>();
        ArrayList<SAction> queueCreates = new ArrayList<>();
        HashMap<String, ArrayList<SAction>> aoqCreates = new HashMap<>();
        ArrayList<SAction> pbxCreates = new ArrayList<>();
        ArrayList<SAction> agentDeletes = new ArrayList<>();
        ArrayList<SAction> queueDeletes = new ArrayList<>();
        HashMap<String, ArrayList<SAction>> aoqDeletes = new HashMap<>();
        ArrayList<SAction> pbxDeletes = new ArrayList<>();
        ArrayList<SAction> agentUpdates = new ArrayList<>();
        ArrayList<SAction> queueUpdates = new ArrayList<>();
        HashMap<String, ArrayList<SAction>> aoqUpdates = new HashMap<>();
        ArrayList<SAction> pbxUpdates = new ArrayList<>();
        ArrayList<SAction> actionBucket = null;

        HashMap<String,String> privateToPrintableNames = new HashMap<>();

        // kill inconsistent actions
        actionsConsistencyCheck();

        // create the checks
        LChecks lc = new LChecks();

        int groupCreateI = 0;
        int groupDeleteI = 0;

        // Action divider for GridReference
        for(index=0; index<this.actions.getCreateInstructions().size(); index++){
            SAction action = this.actions.getCreateInstructions().get(index);

            if(action instanceof SAgentAction){
                actionBucket = agentCreates;
            }else if( action instanceof SQueueAction){
                actionBucket = queueCreates;
            }else if(action instanceof SAgentOnQueueAction){
                SAgentOnQueueAction handler = (SAgentOnQueueAction) action;
                String key = handler.agentOnQueue.getQueue_composition();
                privateToPrintableNames.put(key, handler.agentOnQueue.getQueue_name());

                if(aoqCreates.containsKey(key)) {
                    actionBucket = aoqCreates.get(key);
                }else{
                    actionBucket = new ArrayList<>();
                    aoqCreates.put(key, actionBucket);
                }
            }else if( action instanceof SPbxAction){
                actionBucket = pbxCreates;
            }

            actionBucket.add(action);

            if(action.isEnabled()){
                lc.check(Integer.toString(index));
            }else{
                lc.uncheck(Integer.toString(index));
            }
        }
        groupCreateI = index;

        for(index=0; index<this.actions.getDeleteInstructions().size(); index++){
            SAction action = this.actions.getDeleteInstructions().get(index);

            if(action instanceof SAgentAction){
                actionBucket = agentDeletes;
            }else if( action instanceof SQueueAction){
                actionBucket = queueDeletes;
            }else if(action instanceof SAgentOnQueueAction){
                SAgentOnQueueAction handler = (SAgentOnQueueAction) action;
                String key = handler.agentOnQueue.getQueue_composition();
                privateToPrintableNames.put(key, handler.agentOnQueue.getQueue_name());

                if(aoqDeletes.containsKey(key)) {
                    actionBucket = aoqDeletes.get(key);
                }else{
                    actionBucket = new ArrayList<>();
                    aoqDeletes.put(key, actionBucket);
                }
            }else if( action instanceof SPbxAction){
                actionBucket = pbxDeletes;
            }
            actionBucket.add(action);

            if(action.isEnabled()){
                lc.check(Integer.toString(index+groupCreateI));
            }else{
                lc.uncheck(Integer.toString(index+groupCreateI));
            }
        }
        groupDeleteI = index;

        for(index=0; index<this.actions.getUpdateInstructions().size(); index++){
            SAction action = this.actions.getUpdateInstructions().get(index);

            if(action instanceof SAgentAction){
                actionBucket = agentUpdates;
            }else if( action instanceof SQueueAction){
                actionBucket = queueUpdates;
            }else if(action instanceof SAgentOnQueueAction){
                SAgentOnQueueAction handler = (SAgentOnQueueAction) action;
                String key = handler.agentOnQueue.getQueue_composition();
                privateToPrintableNames.put(key, handler.agentOnQueue.getQueue_name());

                if(aoqUpdates.containsKey(key)) {
                    actionBucket = aoqUpdates.get(key);
                }else{
                    actionBucket = new ArrayList<>();
                    aoqUpdates.put(key, actionBucket);
                }
            }else if( action instanceof SPbxAction){
                actionBucket = pbxUpdates;
            }
            actionBucket.add(action);

            if(action.isEnabled()){
                lc.check(Integer.toString(index+groupCreateI+groupDeleteI));
            }else{
                lc.uncheck(Integer.toString(index+groupCreateI+groupDeleteI));
            }
        }

        int groupId = 0;
        // Create agent actions
        if(agentCreates.size()>0){
            for(SAction action: agentCreates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Create Agent");
            ltGG.putObject(groupId,1,agentCreates);
            groupId++;
        }
        // Create Queue actions
        if(queueCreates.size()>0){
            for(SAction action: queueCreates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Create Queue");
            ltGG.putObject(groupId,1,queueCreates);
            groupId++;
        }
        // Create Aoq actions
        ArrayList<SAction> item = null;
        for(String key : aoqCreates.keySet()){
            item = aoqCreates.get(key);
            for(SAction action: item){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Associate Agents On Queue "+privateToPrintableNames.get(key));
            ltGG.putObject(groupId,1,item);
            groupId++;
        }
        // Create Pbx actions
        if(pbxCreates.size()>0){
            for(SAction action: pbxCreates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Create Pbx");
            ltGG.putObject(groupId,1,pbxCreates);
            groupId++;
        }
        // Delete Agent Actions
        if(agentDeletes.size()>0){
            for(SAction action: agentDeletes){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Delete Agent");
            ltGG.putObject(groupId,1,agentDeletes);
            groupId++;
        }
        // Delete Queue Actions
        if(queueDeletes.size()>0){
            for(SAction action: queueDeletes){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Delete Queue");
            ltGG.putObject(groupId,1,queueDeletes);
            groupId++;
        }
        // Delete Aoq actions
        ArrayList<SAction> secudoBucket = null;
        for(String key : aoqDeletes.keySet()){
            secudoBucket = aoqDeletes.get(key);
            for(SAction action: secudoBucket){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Delete Agents On Queue associations from "+privateToPrintableNames.get(key));
            ltGG.putObject(groupId,1,secudoBucket);
            groupId++;
        }
        // Delete Pbx action
        if(pbxDeletes.size()>0){
            for(SAction action: pbxDeletes){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Delete Pbx");
            ltGG.putObject(groupId,1,pbxDeletes);
            groupId++;
        }

        // Update agent actions
        if(agentUpdates.size()>0){
            for(SAction action: agentUpdates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Update Agent");
            ltGG.putObject(groupId,1,agentUpdates);
            groupId++;
        }
        // Update Queue actions
        if(queueUpdates.size()>0){
            for(SAction action: queueUpdates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Update Queue");
            ltGG.putObject(groupId,1,queueUpdates);
            groupId++;
        }
        // Update Aoq actions
        ArrayList<SAction> updAoq = null;
        for(String key : aoqUpdates.keySet()){
            updAoq = aoqUpdates.get(key);
            for(SAction action: updAoq){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Update Agents On Queue associations of queue "+privateToPrintableNames.get(key));
            ltGG.putObject(groupId,1,updAoq);
            groupId++;
        }
        // Update Pbx actions
        if(pbxUpdates.size()>0){
            for(SAction action: pbxUpdates){
                action.setGroupId(groupId);
            }
            // Save the group reference
            ltGG.putS(groupId,0,"Update Pbx");
            ltGG.putObject(groupId,1,pbxUpdates);
        }

        // Save the configuration table
        this.oC.putLt("SYNC_actions_table", lt);
        // save the lt for managing it on session
        this.oC.putLt("SYNC_action_lists_table",ltGG);

        // Create the check boxes
        this.oC.putLc("SYNC_actions_tableChecks", lc);

        // Save the actionSet on session
        this.oC.put("SYNC_actions_table_object", this.actions);

    }

    private void actionsConsistencyCheck(){
        // mark all actions as not consistent
        for(SAction action : this.actions.getCreateInstructions()){
            action.setConsistent(false);
        }
        for(SAction action : this.actions.getDeleteInstructions()){
            action.setConsistent(false);
        }
        for(SAction action : this.actions.getUpdateInstructions()){
            action.setConsistent(false);
        }

        // make the single action consistent
        for(SAction action : this.actions.getCreateInstructions()){
            makeActionConsistent(action);
        }
        for(SAction action : this.actions.getDeleteInstructions()){
            makeActionConsistent(action);
        }
        for(SAction action : this.actions.getUpdateInstructions()){
            makeActionConsistent(action);
        }
    }

    private void makeActionConsistent(SAction action){
        // actions with children not yet consistent propagate their status to the children
        if(action.hasChildren() && !action.isConsistent()){
            for(SAction child : action.getChildren()){
                // make the children consistece
                makeActionConsistent(child);
                // adjust the status
                if(!action.isEnabled() && child.isEnabled()){
                    child.setEnabled(false);
                }
            }

            action.isConsistent();
        } else {
            // if there are no children, consistence is OK
            action.setConsistent(true);
        }
    }

    private boolean readConfiguration(String sourceString, Reader type){
        // initialize reader
        if (type == Reader.SOURCETYPE_QUEUELOG){
            ((QlogReader) this.reader).setup(sourceString, this.props);
        }else if(type == Reader.SOURCETYPE_QUEUELOGDB){
            ((QlogDbReader) this.reader).setup(this.connection, this.props);
        }else if(type == Reader.SOURCETYPE_AMI_SINGLE){
            ((AmiReader) this.reader).setup(sourceString, this.props);
        }else if(type == Reader.SOURCETYPE_AMI_CLUSTER){
            ((AmiReader) this.reader).setup(sourceString, this.props);
        }else if(type == Reader.SOURCETYPE_FILE){
            ((LocalFileReader) this.reader).setup(sourceString, this.props);
        }else if(type == Reader.SOURCETYPE_URL){
            ((UrlJsonReader) this.reader).setup(sourceString, this.props);
        }else if(type == Reader.SOURCETYPE_CURRENT){
            ((TestReader) this.reader).setup(this.connection, this.props);
        }

        // get data from reader; a file that can't be read gives nothing, and the error page says why
        try {
            this.configuration = this.reader.read();
        } catch (IllegalArgumentException e) {
            this.request.setAttribute("SYNC_readError", e.getMessage());
            this.configuration = SConfiguration.builder();
        }

        // fill agent and queue names
        populateAgentAndQueueNames(this.configuration);

        // Save the configuration in Contesto
        saveConfigurationsInLTables( "SYNC_configuration_table", this.configuration);

        // check if data is filled
        return !this.configuration.isEmpty();
    }

    private void saveConfigurationsInLTables(String referenceName, SConfiguration config){
        LTable lt = new LTable();
        LTable ltAgg = new LTable();

        ArrayList<SAgent>agents = new ArrayList<>();
        ArrayList<SQueue> queues = new ArrayList<>();
        HashMap<String, ArrayList<SAgentOnQueue>> associated = new HashMap<>();
        ArrayList<SPbx> pbxs = new ArrayList<>();

        HashMap<String, String> queueEntryIdToPrintableName = new HashMap<>();

        ArrayList<SAgentOnQueue> knownAgents = null;

        int i = 0;
        int j = 0;
        int entryCounter = 0;

        // Save agents and save respective to contesto
        for(i=0; i<config.getTenants().size(); i++){
            STenant tenant = config.getTenants().get(i);

            // configure agents
            for(j=0; j<tenant.getAgents().size(); j++, entryCounter++){
                SAgent agent = tenant.getAgents().get(j);

                // store on LTable
                lt.putS(entryCounter,TBLRES_PROGRESSIVE_ID,Integer.toString(entryCounter));
                lt.putS(entryCounter,TBLRES_CODE,agent.getAgent_id());
                lt.putS(entryCounter,TBLRES_NAME,agent.getAgent_name());
                lt.putS(entryCounter,TBLRES_CATEGORY,"Agent");

                // add logic
                agents.add(agent);
            }

            // configure queues and agents on queue
            for(j=0; j<tenant.getQueues().size(); j++){
                SQueue queue = tenant.getQueues().get(j);

                // store on LTable
                lt.putS(entryCounter,TBLRES_PROGRESSIVE_ID,Integer.toString(entryCounter));
                lt.putS(entryCounter,TBLRES_CODE,queue.getQueue_composition());
                lt.putS(entryCounter,TBLRES_NAME,queue.getQueue_composition());
                lt.putS(entryCounter,TBLRES_CATEGORY,"Queue");

                // add logic
                entryCounter++;
                queues.add(queue);
                queueEntryIdToPrintableName.put(queue.getQueue_composition(),queue.getQueue_name());

                // configure agent on queue
                knownAgents = new ArrayList<>();
                for(int k=0; k<queue.getKnown_agents().size(); k++){
                    SAgentOnQueue aoq = queue.getKnown_agents().get(k);
                    // store iti n the viewable page
                    lt.putS(entryCounter,TBLRES_PROGRESSIVE_ID,Integer.toString(entryCounter));
                    lt.putS(entryCounter,TBLRES_CODE,aoq.getQueue_composition());
                    lt.putS(entryCounter,TBLRES_NAME,aoq.getAgent_id());
                    lt.putS(entryCounter,TBLRES_CATEGORY,"AgentOnQueue");
                    entryCounter++;

                    // add logic
                    knownAgents.add(aoq);
                }
                associated.put(queue.getQueue_composition(),knownAgents);
            }
        }

        // Save pbx
        for(i=0; i<config.getPbx().size(); i++, entryCounter++){
            SPbx pbx = config.getPbx().get(i);

            // store on LTable
            lt.putS(entryCounter,TBLRES_PROGRESSIVE_ID,Integer.toString(entryCounter));
            lt.putS(entryCounter,TBLRES_CODE,pbx.getPbx_id());
            lt.putS(entryCounter,TBLRES_NAME,pbx.getAmi_host());
            lt.putS(entryCounter,TBLRES_CATEGORY,"Pbx");

            // add logic
            pbxs.add(pbx);
        }

        // save lt on contesto
        this.oC.putLt(referenceName,lt);

        // save ltAgg on contesto
        int key = 0;
        if(agents.size()>0){
            ltAgg.putS(key,0,"Agents");
            ltAgg.putObject(key,1,agents);
            key++;
        }
        if(queues.size()>0){
            ltAgg.putS(key,0,"Queues");
            ltAgg.putObject(key,1,queues);
            key++;
        }
        for(String k : associated.keySet()){
            if(associated.get(k).size()>0){
                ltAgg.putS(key,0,"Agents Associated to Queue "+queueEntryIdToPrintableName.get(k));
                ltAgg.putObject(key,1,associated.get(k));
                key++;
            }
        }
        if(pbxs.size()>0){
            ltAgg.putS(key,0,"Pbx");
            ltAgg.putObject(key,1,pbxs);
            key++;
        }
        this.oC.putLt("SYNC_configuration_lists_table",ltAgg);
    }


    /**
     * Validate the source of the informations based on FileReader, AmiReader, AmiClusterReader
     * @return Returns true if everything went good, false if the properties file has to be updated
     * to enter the AMI data
     */
    private boolean ValidateSource(){
        boolean isOk = false;

        CfgReaderFactory factory = new CfgReaderFactory();

        String sourceFirstFilter = this.oC.getS("SYNC_readerType");

        // GENERATE TYPE
        Reader type = Reader.values()[U.cint(sourceFirstFilter)];

        String setup = "";

        switch (type){
            case SOURCETYPE_FILE:
                // Generate file source
                String agentsCfg = this.oC.getS("SYNC_fileAgents");
                String queuesCfg = this.oC.getS("SYNC_fileQueues");
                String usersCfg = this.oC.getS("SYNC_fileUsers");

                if(agentsCfg.length()==0){
                    agentsCfg = "empty";
                }
                if(usersCfg.length()==0){
                    usersCfg = "empty";
                }

                String sourceStringFile = "file:"+agentsCfg+","+queuesCfg+","+usersCfg;

                // generate reader object
                this.reader = factory.getCfgReader(type);
                isOk = readConfiguration(sourceStringFile, type);
                break;

            case SOURCETYPE_AMI_SINGLE:
                /// SINGLE AMI READER
                String source = "amis:"+this.props.getS("callfile.dir", "")+",Single";

                this.reader = factory.getCfgReader(type);
                isOk = readConfiguration(source, type);
                break;

            case SOURCETYPE_AMI_CLUSTER:
                /// CLUSTER READER
                String hosts = this.props.getS("cluster.servers", "");
                if (!hosts.equals("")){
                    StringBuffer queries = new StringBuffer(hosts.split("\\|").length);
                    String[] addresses = hosts.split("\\|");
                    String host = "";
                    String tenant = "";
                    for(int i=0; i< addresses.length; i++){
                        host = addresses[i].trim();
                        tenant = this.props.getS("cluster."+host+".manager", "");

                        queries.append(tenant+","+host+",");
                    }

                    if(queries.length()>0){
                        setup = "amic:"+queries.substring(0,queries.length()-1);
                    }

                    this.reader = factory.getCfgReader(type);
                    isOk = readConfiguration(setup, type);
                }else{
                    isOk = false;
                }
                break;

            case SOURCETYPE_QUEUELOG:
                /// QUEUE LOG READER
                String qlCfg = this.oC.getS("SYNC_queueLog");
                String sourceStringQueue = "quef:"+qlCfg;

                this.reader = factory.getCfgReader(type);
                isOk = readConfiguration(sourceStringQueue, type);
                break;
            case SOURCETYPE_QUEUELOGDB:
                this.reader = factory.getCfgReader(type);
                isOk = readConfiguration("", type);
                break;

            case SOURCETYPE_URL:
                this.reader = factory.getCfgReader(type);
                isOk = readConfiguration("", type);
                break;
            case SOURCETYPE_CURRENT:
                this.reader = factory.getCfgReader(Reader.SOURCETYPE_CURRENT);
                isOk = readConfiguration("", Reader.SOURCETYPE_CURRENT);
                break;
        }

        return isOk;
    }


    /**
     * returns the update mode according to the permissions given
     * @param create allows the application to create structures on Asterisk
     * @param delete allows the application to delete structures on Asterisk
     * @param update allows the application to update structures on Asterisk
     * @return The methodo to apply
     */
    private SyncComparator.Mode getModeFromPermissions(boolean create, boolean delete, boolean update, boolean users){
        // Create only: "CREATEONLY"
        if(create && !delete && !update && !users){
            return SyncComparator.Mode.CREATEONLY;
        }

        // Create and user: "CREATEONLY_USR"
        if(create && !delete && !update && users){
            return SyncComparator.Mode.CREATEONLY_USR;
        }

        // Create and delete: "CR_DEL"
        if(create && delete && !update && !users){
            return SyncComparator.Mode.CR_DEL;
        }

        // Create and delete, users: "CR_DEL_USR"
        if(create && delete && !update && users){
            return SyncComparator.Mode.CR_DEL_USR;
        }

        // Create and update: "CR_UPD"
        if(create && !delete && update && !users){
            return SyncComparator.Mode.CR_UPD;
        }

        // Create, delete and update: "CR_UPD_DEL"
        if(create && delete  && update && !users){
            return SyncComparator.Mode.CR_UPD_DEL;
        }

        // Create, delete, update and users: "CR_UPD_DEL_USR"
        if(create && delete  && update && users){
            return SyncComparator.Mode.CR_UPD_DEL_USR;
        }

        // Create, update and users: "CR_UPD_USR"
        if(create && !delete && update && users){
            return SyncComparator.Mode.CR_UPD_USR;
        }

        // delete only : "DELETEONLY"
        if(!create && delete && !update && !users){
            return SyncComparator.Mode.DELETEONLY;
        }

        // delete, users only : "DELETEONLY_USR"
        if(!create && delete && !update && users){
            return SyncComparator.Mode.DELETEONLY_USR;
        }

        // delete and update : "DEL_UPD"
        if(!create && delete && update && !users){
            return SyncComparator.Mode.DEL_UPD;
        }

        // delete, udpdate and users : "DEL_UPD_USR"
        if(!create && delete && update && users){
            return SyncComparator.Mode.DEL_UPD_USR;
        }

        // update only : "UPDATEONLY"
        if(!create && !delete && update && !users){
            return SyncComparator.Mode.UPDATEONLY;
        }

        // update and users : "UPDATEONLY_USR"
        if(!create && !delete && update && users){
            return SyncComparator.Mode.UPDATEONLY_USR;
        }

        // none of those, no mode matches : "NONE"
        return SyncComparator.Mode.NONE;
    }

    /**
     * correctly populates agent and queue names during the reading stage
     * @param toPopulate The Configuration to analyze and update
     */
    private void populateAgentAndQueueNames(SConfiguration toPopulate){
        HashMap<String, String> names = new HashMap<>();

        for(STenant t : toPopulate.getTenants()){
            // collect agent names by lowercase agent ID
            for(SAgent a : t.getAgents()){
                names.put(a.getAgent_id().toLowerCase(), a.getAgent_name());
            }

            // repopulate agent on queue
            for(SQueue q : t.getQueues()){
                for(SAgentOnQueue a : q.getKnown_agents()){
                    a.setQueue_name(q.getQueue_name());
                    a.setAgent_name(names.get(a.getAgent_id().toLowerCase()));
                }
            }
        }
    }


}
