package ch.garlevan.app.queuemetrics.qap.amo;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentCall;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;

import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spots AMO calls using the connected user
 *
 * 1. Remembers known calls in a map uniqueId / AMO number id
 * 2. Known calls on AMO queues get their AMO number id set from the map
 * 3. For unknown calls, calls AMOManager for a confirmation
 *    - When a call is spotted as an AMO call, it is remembered with its
 *      AMO number id and confirmed as placed
 *    - if the call is not spotted, it is remembered as not being an AMO call
 * 
 */
public class AmoSpotter implements Serializable  
{

    private final static Logger logger = LoggerFactory.getLogger(AmoSpotter.class);

    /**
     * Sentinel stored in knownCalls for calls already checked and found not to be AMO calls, so
     * they are not sent to the AMO manager again.
     */
    public final static String NOT_KNOWN_AMO = "*NO-KNOWN-AMO-CALL*";

    // List of known calls 
    Map<String, String> knownCalls = new HashMap<>();
    /**
     * Filled with lowercased queue names by initializeAmoQueues.
     */
    Set<String> knownAmoQueues = new HashSet<>();
    
    // One-time setup flag and the timeout used when confirming placed calls
    private boolean setupDone = false;
    private int callPlacedTimeout = 1000;
    
    
    public AmoSpotter() {
    }
    
    
    
    /**
     * Initializes the queues used in AMO - we only check for queues tagged
     * as AMO-enabled!
     * @param cc 
     * @throws TechException 
     */
    public void initializeAmoQueues( Connection cc ) throws TechException {
        String q = "SELECT composizione_coda FROM code_possibili WHERE amo_enabled = 1";
        LTitledTable qq = SQL.selectLtt(cc, q);
        // Cleared first, so calling this again replaces the set instead of merging into it.
        knownAmoQueues.clear();
        for(int r=0; r<qq.numRows(); r++) knownAmoQueues.add( Str.lc( qq.getS(r, "composizione_coda") ));
        logger.info("Known queues: {}", knownAmoQueues.size());

    }
    
    

    /**
     * First time initialization - it only runs the first time we call it!
     * @param cc
     * @param params
     * @throws TechException
     */
    public void setupIfNeeded(Connection cc, LProperties params) throws TechException {
        // This runs once per instance. Later changes to the AMO queues or the placed-call timeout
        // are not picked up unless initializeAmoQueues is called directly.
        if (!setupDone) {
            logger.warn("Initializing AMO spotter");
            
            initializeAmoQueues(cc);
            
            callPlacedTimeout = Props.amoPlacedCallTimeout(params);
            
            setupDone = true;            
        }
    }
    

    
    /**
     * Solve and remove from processing the perfectly valid AMO calls
     * 
     * @param cc Connection to the db
     * @param u user that is processing entries
     * @param params  checked configuration keys
     * @param con the PBXConsole where we send the dialer events - if you don't
     * give it, no event will be generated
     * @param lines
     */
    public void solve(Connection cc, LUser u, LProperties params, PBXConsole con, List<AgentCall> lines) throws TechException {
        setupIfNeeded(cc, params);


        // Holds only calls never seen before. Only these are sent to the AMO manager.
        List<AgentCall> lineaNonSospette = new ArrayList<>();
        
        
        // 1. Find sospect calls that are already known
        for( AgentCall cx : lines) {
            
            // A call is considered only when it sits on an AMO-enabled queue and has no AMO number
            // id yet.
            if (knownAmoQueues.contains(Str.lc(cx.queueId)) && Str.isEmpty(cx.amoNumberId)) {
                // A sospect Amo call. Let's see if we already known it
                String known =knownCalls.get(cx.uniqueId);
                
                if ( known == null ) {
                    // Fine - we never saw this before!
                    lineaNonSospette.add(cx);
                    
                } else {                    
                    // See if we learned this is not an amo call
                    if ( known.equals(NOT_KNOWN_AMO)) {
                        // clear this - we already asked!
                        cx.amoNumberId = "";
                        
                    } else {
                        // Set the amo id - it bypasses further checks
                        cx.amoNumberId = known;                        
                    } 
                    
                }
                
            } 
        }
        
        // 2. Now let's check with AMO
        List<AgentCall> found = AssistedManualOutboundManager.spotCalls(cc, u.getNumericUserId(), lineaNonSospette);
        // Every returned call is cached, with either its number id or the sentinel, so the same
        // uniqueId is not checked twice.
        for( AgentCall fx : found) {
            if ( !Str.isEmpty(fx.amoNumberId)) {
                // The id is cached before confirmation, so it stays remembered even if
                // performCallSpotted throws.
                knownCalls.put(fx.uniqueId, fx.amoNumberId);
                performCallSpotted(cc, u, con, fx);
                
            } else {
                // We don't know anything. Let's remember for it the future
                knownCalls.put(fx.uniqueId, NOT_KNOWN_AMO);
            }
        }
        
        
    }
    
    /**
     * Flag the called number as dialed
     * @param cc
     * @param u
     * @param con
     * @param ac 
     * @throws TechException
     */
    private void performCallSpotted(Connection cc, LUser u, PBXConsole con, AgentCall ac) throws TechException {
        
        // Placement is confirmed before the console check. The confirmation happens even when no
        // console is given.
        AssistedManualOutboundManager amo = AssistedManualOutboundManager.buildWithSyslog(u);
        List<TupS> v = amo.confirmPlaced(
                cc, // DB Connection
                u,  // User
                callPlacedTimeout, // timeout
                ac.amoNumberId,   // number ID
                ac.uniqueId );    // current unique ID
        
        // Remember to write everything to qlog
        PServer s = new PServer(ac.server);
        PUnqId u2 = new PUnqId(ac.uniqueId);
        PQueue q = new PQueue(ac.queueId);
        
        // Without a console, the placement is confirmed but no qlog variables are written.
        if (con == null) {
            logger.error("No console created - cannot write qlog record for {} {} {} - {}", s, u2, q, v);
            return;
        }
        
        try {
            logger.warn("Call {} {} {} - amo_id={} (on {} extra vars)", s, u2, q, ac.amoNumberId, v.size());

            // One info-variable record is written per tuple returned by confirmPlaced.
            for( TupS ts : v) {
                PVarName n = new PVarName(ts.first);
                PVarValue value = new PVarValue(ts.last);
                con.writeInfoVar(s, u2, q, n, value );
            }
            
        } catch (UserException e) {
            // Wrapped so that callers only have to handle TechException.
            throw new TechException( U.stringifyException(e) );
        }
        
    }
}
