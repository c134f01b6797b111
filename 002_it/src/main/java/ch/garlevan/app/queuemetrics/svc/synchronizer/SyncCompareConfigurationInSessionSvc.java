/*
 * Builds the action set that turns an old configuration into a new one, either from a single
 * request or from chunks gathered across requests in the session context. processRequest takes the
 * mode from the request or from the default.synchronizer_mode property, then routes on nOfChunks.
 * Zero compares at once, a positive count goes to chunkedCompareConfiguration, and anything else
 * gets INVALID_SYNC_INPUT. Chunks are parked in the LContext under numbered keys next to a
 * ChunkTracker. When the count is reached, the merge helpers fold them into one old and one new
 * SConfiguration, the keys are removed, and SyncComparator.compare runs once on the result.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgent;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SAgentOnQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SPbx;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SQueue;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.STenant;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncCompareConfigurationInSessionSvc extends JsonSvcV2_InSessionSvc<SyncConfigurationInput> {

    private static final Logger logger = LoggerFactory.getLogger(SyncCompareConfigurationInSessionSvc.class);

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"USRADMIN", "SYNCHRONIZER"};
    }

    /**
     * Reply body for comparisons; actionSet stays null for partial chunk replies and for invalid
     * input.
     */
    public static class SyncCompareConfJsonResponse extends OutputReply implements Serializable {
        public SActionSet actionSet;
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        // Any parsing failure is logged and swallowed, so processRequest may then see null input
        // and answer INVALID_SYNC_INPUT.
        try {
            doLoadFromJsonParm(request, "configurationInput", SyncConfigurationInput.class);
        } catch (Exception e)
        {
            logger.error("Error while loading confiugration. This usually means that the JSON data has correct syntax, but wrong data type for one or more fields.");
        }
    }


    public Object processRequest() throws TechException {
        SyncCompareConfJsonResponse out = new SyncCompareConfJsonResponse();
        SyncConfigurationInput input = getInput();
        LContext lc = getLContext();

        // Read the mode parameter
        SyncComparator.Mode mode = input != null ? input.mode : null;
        LProperties props = getProps();

        if ( mode == null ) {
            // if no mode selected, we grab it from the props
            String modeStr = props.getS("default.synchronizer_mode", "CR_UPD_DEL_USR");
            // valueOf throws IllegalArgumentException when the property holds a name that is not a
            // Mode constant, so such a default breaks every request that omits mode.
            mode = SyncComparator.Mode.valueOf(modeStr);
        }

        // Null input or a non-zero count leaves the single-request path; for example nOfChunks -1
        // ends with INVALID_SYNC_INPUT, while 3 goes to chunked handling.
        if ( input == null || input.nOfChunks != 0 ) {

            if ( input != null && input.nOfChunks > 0 ) {
                // we got the data as chunks
                out = chunkedCompareConfiguration(lc, getConnection(), getProps(), mode, input);
            }
            else
            {
                // invalid reply - valid input data is missing
                out.setup(OutputReply.Status.INVALID_SYNC_INPUT, 0);

            }

        } else {

            // setup of records
            SConfiguration oldCfg = input.oldCfg;
            SConfiguration newCfg = input.newCfg;

            SActionSet set = SyncComparator.compare(getConnection(), oldCfg, newCfg, mode, props);
            out.actionSet = set;
            out.setup(OutputReply.Status.OK, 0);
        }

        return out;
    }

    /**
     * Stores one chunk in the session context and returns OK_PARTIAL until as many distinct chunk
     * numbers as nOfChunks have arrived. It then merges chunks 1 to nOfChunks and returns the
     * comparison. Every chunk of one upload must carry the same nOfChunks, since a different total
     * restarts the count.
     */
    public static SyncCompareConfJsonResponse chunkedCompareConfiguration(LContext lc, Connection conn, LProperties props, SyncComparator.Mode mode, SyncConfigurationInput input) throws TechException {
        // Initialize or update the chunk tracker
        ChunkTracker tracker = (ChunkTracker) lc.get("SYNC_CHUNK_TRACKER");
        // Example: a tracker left from a 3-chunk upload meets a request declaring 4, so it is
        // replaced and the stored chunks of the earlier upload are removed.
        if (tracker == null || tracker.getChunksReceived() > tracker.getTotalChunks() || tracker.getTotalChunks() != input.nOfChunks) {
            // if this is NULL or bigger than expected, or the total the user specifies is not correct, we reset the counter
            tracker = new ChunkTracker(input.nOfChunks);
            // and drop the chunks of an earlier send that never completed
            lc.eliminaPrefisso("SYNC_OLD_CHUNK_");
            lc.eliminaPrefisso("SYNC_NEW_CHUNK_");
        }

        // Store the chunk in the LContext; a chunk sent again replaces the kept one and is not counted twice
        boolean resent = lc.get("SYNC_OLD_CHUNK_" + (10000 + input.chunkNumber)) != null;
        lc.put("SYNC_OLD_CHUNK_" + (10000 + input.chunkNumber), input.oldCfg);
        lc.put("SYNC_NEW_CHUNK_" + (10000 + input.chunkNumber), input.newCfg);
        if (!resent) {
            tracker.incrementChunksReceived();
        }
        lc.put("SYNC_CHUNK_TRACKER", tracker);

        // Completion is decided by count alone, so a chunk numbered outside 1 to nOfChunks is
        // counted but never read by the merge loop below.
        if (tracker.getChunksReceived() == tracker.getTotalChunks()) {
            // Merge all chunks
            SConfiguration completeOldCfg = new SConfiguration();
            SConfiguration completeNewCfg = new SConfiguration();
            // Chunks merge in ascending number, so for scalar fields and replaced entries the
            // highest-numbered chunk wins.
            for (int i = 1; i <= tracker.getTotalChunks(); i++) {
                SConfiguration oldCfgChunk = (SConfiguration) lc.get("SYNC_OLD_CHUNK_" + (10000 + i));
                SConfiguration newCfgChunk = (SConfiguration) lc.get("SYNC_NEW_CHUNK_" + (10000 + i));

                // A chunk missing its old or new part is skipped on both sides, so the two merged
                // configurations come from the same chunks.
                if (oldCfgChunk != null && newCfgChunk != null && completeOldCfg != null && completeNewCfg != null) {
                    // Merge each chunk into the complete configurations
                    completeOldCfg = mergeSConfiguration(completeOldCfg, oldCfgChunk);
                    completeNewCfg = mergeSConfiguration(completeNewCfg, newCfgChunk);
                }

                // Remove chunk data after merging
                lc.eliminaPrefisso("SYNC_OLD_CHUNK_" + (10000 + i));
                lc.eliminaPrefisso("SYNC_NEW_CHUNK_" + (10000 + i));
            }

            // Reset the chunk tracker
            lc.eliminaPrefisso("SYNC_CHUNK_TRACKER");

            // Proceed with the comparison or actions to perform on the complete configurations
            SyncCompareConfJsonResponse out = new SyncCompareConfJsonResponse();

            // Both merged configurations are written to the log at error level on each completed
            // upload.
            logger.error("\n\n===== OLD CFG COMPLETE =====");
            logger.error(completeOldCfg.info());
            logger.error("\n\n===== NEW CFG COMPLETE =====");
            logger.error(completeNewCfg.info());

            out.actionSet = SyncComparator.compare(conn, completeOldCfg, completeNewCfg, mode, props);
            out.setup(OutputReply.Status.OK, 0);

            return out;
        } else {
            // Still waiting for more chunks
            SyncCompareConfJsonResponse out = new SyncCompareConfJsonResponse();
            // OK_PARTIAL with a null action set marks an upload that still lacks chunks.
            out.setup(OutputReply.Status.OK_PARTIAL, 0);
            out.actionSet = null;

            return out;
        }
    }



    /**
     * Folds one chunk into the accumulated configuration in place and returns that same object.
     * PBXs and tenants are merged by id. Requestor, version, requestor version and both protection
     * flags are overwritten with the chunk's values.
     */
    protected static SConfiguration mergeSConfiguration(SConfiguration complete, SConfiguration chunk) {
        mergePbx(complete.getPbx(), chunk.getPbx());
        mergeTenants(complete.getTenants(), chunk.getTenants());

        // Updating other fields with the new chunk's values
        complete.setRequestor(chunk.getRequestor());
        complete.setVersion(chunk.getVersion());
        complete.setRequestor_version(chunk.getRequestor_version());
        complete.setProtectedFromDelete(chunk.isProtectedFromDelete());
        complete.setProtectedFromUpdate(chunk.isProtectedFromUpdate());

        return complete;
    }

    /**
     * PBXs are keyed by pbx_id, and a chunk entry replaces an existing one whole, with no field
     * merge. The list is refilled from a HashMap, so its order is not the input order.
     */
    protected static void mergePbx(List<SPbx> completePbxList, List<SPbx> chunkPbxList) {
        Map<String, SPbx> map = new HashMap<>();
        for (SPbx pbx : completePbxList) {
            map.put(pbx.getPbx_id(), pbx);
        }
        for (SPbx pbx : chunkPbxList) {
            map.put(pbx.getPbx_id(), pbx);
        }
        completePbxList.clear();
        completePbxList.addAll(map.values());
    }

    /**
     * A tenant whose id is already present is merged deeply into the earlier object, which keeps
     * its own other fields. A new id is added as the chunk's object itself, so later chunks modify
     * that object in place.
     */
    protected static void mergeTenants(List<STenant> completeTenants, List<STenant> chunkTenants) {
        Map<String, STenant> map = new HashMap<>();
        for (STenant tenant : completeTenants) {
            map.put(tenant.getTenant_id(), tenant);
        }
        for (STenant tenant : chunkTenants) {
            if (map.containsKey(tenant.getTenant_id())) {
                // Tenant already exists
                STenant existingTenant = map.get(tenant.getTenant_id());
                mergeTenant(existingTenant, tenant);
            } else {
                // New tenant, add to our map
                map.put(tenant.getTenant_id(), tenant);
            }
        }

        completeTenants.clear();
        completeTenants.addAll(map.values());
    }

    protected static void mergeTenant(STenant completeTenant, STenant chunkTenant) {
        mergeAgents(completeTenant.getAgents(), chunkTenant.getAgents());
        mergeQueues(completeTenant.getQueues(), chunkTenant.getQueues());
    }

    /**
     * Unlike the other merges, chunk agents take precedence: they seed the map, with the last of
     * any duplicate agent_id winning instead of toMap throwing. Earlier agents are kept only for
     * ids the chunk lacks.
     */
    protected static void mergeAgents(List<SAgent> completeAgents, List<SAgent> chunkAgents) {
        Map<String, SAgent> map = chunkAgents.stream().collect(Collectors.toMap(
                SAgent::getAgent_id, Function.identity(),
                (existing, replacement) -> replacement
        ));

        for (SAgent agent : completeAgents) {
            map.putIfAbsent(agent.getAgent_id(), agent);
        }

        completeAgents.clear();
        completeAgents.addAll(map.values());
    }

    /**
     * Queues are matched by queue_name. A matching queue keeps its object, merges its
     * agents-on-queue, and takes the chunk's composition, wrapup and inbound values.
     */
    protected static void mergeQueues(List<SQueue> completeQueues, List<SQueue> chunkQueues) {
        Map<String, SQueue> map = new HashMap<>();
        for (SQueue queue : completeQueues) {
            map.put(queue.getQueue_name(), queue);
        }
        for (SQueue queue : chunkQueues) {
            if (map.containsKey(queue.getQueue_name())) {
                // Queue already exists
                SQueue existingQueue = map.get(queue.getQueue_name());
                mergeAgentsOnQueue(existingQueue.getKnown_agents(), queue.getKnown_agents());
                existingQueue.setQueue_composition(queue.getQueue_composition());
                existingQueue.setQueue_wrapup(queue.getQueue_wrapup());
                existingQueue.setQueue_inbound(queue.getQueue_inbound());
            } else {
                // New queue, add to our map
                map.put(queue.getQueue_name(), queue);
            }
        }
        completeQueues.clear();
        completeQueues.addAll(map.values());
    }

    /**
     * Entries are keyed by agent id and queue name joined with an underscore, for example
     * 101_sales, and a chunk entry replaces the earlier one with that key.
     */
    protected static void mergeAgentsOnQueue(List<SAgentOnQueue> completeAgentsOnQueue, List<SAgentOnQueue> chunkAgentsOnQueue) {
        Map<String, SAgentOnQueue> map = new HashMap<>();
        for (SAgentOnQueue agentOnQueue : completeAgentsOnQueue) {
            map.put(agentOnQueue.getAgent_id() + "_" + agentOnQueue.getQueue_name(), agentOnQueue);
        }
        for (SAgentOnQueue agentOnQueue : chunkAgentsOnQueue) {
            map.put(agentOnQueue.getAgent_id() + "_" + agentOnQueue.getQueue_name(), agentOnQueue);
        }
        completeAgentsOnQueue.clear();
        completeAgentsOnQueue.addAll(map.values());
    }
}
