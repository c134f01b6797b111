/*
 * Drives a PBX through its HTTP API for agent and call actions: adding and removing queue members,
 * pause and unpause, hangup, transfer and dialout, plus writing queue-log events. Each action
 * calls buildClient to make a client from the server's properties, adds request parameters and
 * runs the query. JSON replies are parsed by a shared reader. Pause and unpause first ask the PBX
 * which queues the agent is logged on. Hangup and transfer first look up the channel name for a
 * call id, and dialout first checks that the agent is a queue member. setUp must run before any
 * call that normalizes agent codes, because it compiles the pattern they use.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.MirtaHttpClient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API call for Mirta.
 */
public class MirtaConsole extends BasicPbxConsole {
    private static final Logger logger = LoggerFactory.getLogger(MirtaConsole.class);
    /**
     * Compiled in setUp and null until then, so normalizeMirtaAgent and every lookup that uses it
     * need setUp to have run first.
     */
    private Pattern normalizePattern;
    /**
     * Shared by all instances; unknown fields in PBX replies are skipped instead of failing the
     * parse, so MirtaQueue only has to declare the keys it uses.
     */
    private static final ObjectReader objReader = GarlevanJsonSerializer.getMapper().reader().without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    @Override
    public String defaultPropertiesTree() {
        // Root of the property tree that per-server settings are read from, such as baseurl, key,
        // tenant, verbose and agent.
        return "platform.mirtapbx";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        // With hotdesking on, every feature is reported as unavailable, whatever is asked.
        if(isHotdeskingEnabled()) {
            logger.error("Mirtapbx module disabled when hotdesking enabled");
            return false;
        }
        // Inbound monitoring is absent from this list, matching its empty method below.
        switch (feature) {
            case CALLOUTCOME:
            case ADDFEATURECODE:
            case REMOVEFEATURECODE:
            case PAUSE:
            case UNPAUSE:
            case SOFTHANGUP:
            case TRANSFER:
            case ADDMEMBER:
            case REMOVEMEMBER:
            case WRITE_INFO_VAR:
            case CUSTOMDIAL:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
        this.oU = oU;
        this.props = props;
        this.conn = conn;
        // Matches values with at least one character, then '-' or '_', then at least one more
        // character, e.g. "101-2" or "ab_c", but not "-101" or "101".
        this.normalizePattern = Pattern.compile("^.+[_-].+");
    }

    @Override
    public void addMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        MirtaHttpClient client = buildClient(server);

        // Sends an add request per queue and then logs an ADDMEMBER event for that queue with a
        // new unique id from uniqueIdQm.
        for (PQueue q : qList) {
            client
                    .addParm("reqtype","QUEUE")
                    .addParm("action", "add")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", code.getId());
            client.runQuery();

            // The event's extension comes from makeAgent, so it follows the "agent" template, not
            // the extension argument.
            writeQlogEvent(server, uniqueIdQm(), q, code, "ADDMEMBER", "", "", "");
        }
    }

    @Override
    public void removeMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        MirtaHttpClient client = buildClient(server);

        // Mirror of addMember: a del request per queue, each followed by a REMOVEMEMBER event.
        for(PQueue q: qList) {
            client
                    .addParm("reqtype","QUEUE")
                    .addParm("action", "del")
                    .addParm("id", q.getQueueId())
                    .addParm("extension", code.getId());
            client.runQuery();

            writeQlogEvent(server, uniqueIdQm(), q, code, "REMOVEMEMBER", "", "", "");
        }
    }

    @Override
    public void pause(PExtension extension, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException {
        List<MirtaQueue> q;
        try {
            // The queues come from the PBX rather than from the caller, so the pause covers each
            // queue the agent is logged on at this moment.
            q = findQueuesWhereAgentIsLoggedOn(server, agent.getId());
        } catch (JsonRenderException e) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }
        String str = "";
        MirtaHttpClient client = buildClient(server);

        // Sends one pause request per queue, carrying that queue's qu_id and the pause reason id.
        for (int i = 0; i < q.size(); i++) {
            // Mirta's API seems to take just the agent extension number...
            client
                    .addParm("reqtype", "AGENT")
                    .addParm("action", "pause")
                    .addParm("queue", q.get(i).qu_id)
                    .addParm("extension", agent.getId())
                    .addParm("pausereason", pause.getId());
            client.runQuery();
            // PAUSEALL is logged once, after the first request; if the agent is on no queue,
            // nothing is sent and nothing is logged.
            if (0 == i) {
                writeQlogEventWithNoQueue(server, uniqueIdQm(), agent, "PAUSEALL", "", "", "");
            }
        }

    }

    @Override
    public void unpause(PExtension extension, PServer server, PAgentCode agent) throws UserException, TechException {
        List<MirtaQueue> q;
        try {
            // Same queue lookup as pause, using the agent's id.
            q = findQueuesWhereAgentIsLoggedOn(server, agent.getId());
        } catch (JsonRenderException e) {
            throw new TechException("Error parsing list of queues on which agent is logged on during pause command");
        }
        String str = "";
        MirtaHttpClient client = buildClient(server);

        for(int i=0; i<q.size(); i++) {
            // Mirta's API seems to take just the agent extension number...
            client
                    .addParm("reqtype","AGENT")
                    .addParm("action", "unpause")
                    .addParm("queue", q.get(i).qu_id)
                    .addParm("extension",agent.getId());
            client.runQuery();
            // UNPAUSEALL is logged once, after the first request, and only when at least one queue
            // was found.
            if(0 == i) {
                writeQlogEventWithNoQueue(server, uniqueIdQm(), agent, "UNPAUSEALL", "", "", "");
            }
        }

    }

    @Override
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException {
        // Only writes a CALLSTATUS queue-log event for the current agent, with the outcome id as
        // data1; no call control is sent.
        writeQlogEventWithNoQueue(server, uniqueId, getCurrentAgentCode(), "CALLSTATUS", outcome.getId(), "", "");
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId uniqueid, PCallFtr ftrCode) throws UserException, TechException {
        // Logs INFO with "FTR" as data1, and the feature id and its log-safe free text as data2
        // and data3.
        writeQlogEventWithNoQueue(server, uniqueid, getCurrentAgentCode(), "INFO", "FTR", ftrCode.getId(), ftrCode.getQlogSafeFreeText());
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftrCode) throws UserException, TechException {
        // Same layout as addFeatureCode, but with "NOFTR" as data1.
        writeQlogEventWithNoQueue(server, uniqueId, getCurrentAgentCode(), "INFO", "NOFTR", ftrCode.getId(), ftrCode.getQlogSafeFreeText());
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
        // Logged against the given queue with the agent "NONE"; the variable name and value go
        // into data2 and data3.
        writeQlogEvent(server, uniqueId, queue, new PAgentCode("NONE"), "INFO", "VAR", varName.getQlogSafeValue(), varValue.getQlogSafeValue());
    }

    @Override
    public void transfer(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
        // The caller's extension and agent code are not used; only the call id and the destination
        // id reach the PBX.
        doTransfer(server, uniqueId, destination.getId());
    }

    @Override
    public void softHangup(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
        doSoftHangup(server, uniqueId);
    }

    @Override
    public void inboundMonitor(PBXConsole.SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to, PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        // Monitoring is not supported by this driver
    }

    @Override
    public void customDial(PExtension channel, PServer server, PQueue queue, PExtension to) throws UserException, TechException {
        // The channel's code is the agent code that doDialout checks against the queue members.
        doDialout(server, channel.asCode(), queue, to.asCode());
    }

    private MirtaHttpClient buildClient(PServer server) {
        // Missing settings default to empty strings and verbose defaults to false.
        String baseUrl = getPropS(server, "baseurl", "");
        String key = getPropS(server, "key", "");
        String tenant = getPropS(server, "tenant", "");
        boolean verbose = getPropB(server, "verbose", false);
        // An empty baseurl or key throws an unchecked IllegalArgumentException, while an empty
        // tenant is passed on as is.
        if (baseUrl.isEmpty() || key.isEmpty()) {
            throw new IllegalArgumentException("MirtaPBX module: baseUrl or key are empty.");
        }
        MirtaHttpClient client = MirtaHttpClient.build(baseUrl, key, tenant);
        client.setVerbose(verbose);
        return client;
    }

    private void doSoftHangup(PServer server, PUnqId uniqueId) throws TechException {
        MirtaHttpClient client = buildClient(server);
        // If no channel matches the call id, the hangup is sent with an empty channel parameter.
        String chan = findChannelFromCallId(server, uniqueId.getId() );

        client
                .addParm("reqtype","HANGUP")
                .addParm("channel",chan);
        client.runQuery();
    }

    private void doTransfer(PServer server, PUnqId uniqueId, String destination) throws TechException {
        MirtaHttpClient client = buildClient(server);
        // As with hangup, an unmatched call id leads to an empty channel parameter in the transfer
        // request.
        String chan = findChannelFromCallId(server, uniqueId.getId() );

        client
                .addParm("reqtype","TRANSFER")
                .addParm("dest",destination)
                .addParm("channel", chan );
        client.runQuery();
    }

    /**
     * Find a channel given the call id. The CallID is the id of the call, not the canal id. Uses the "CHANNELS"
     * request to get a list of all the channels in the PBX.
     *
     * @param server The server that contains this device
     * @param callId The callid associated to a given call
     * @return The mirta-style channel, or empty string if not found.
     * @throws TechException If anything goes wrong
     */
    private String findChannelFromCallId(PServer server, String callId) throws TechException {
        MirtaHttpClient client = buildClient(server);
        client
                .addParm("reqtype", "CHANNELS")
                .addParm("format","json");
        // The reply is expected to be a JSON array of rows, each row an array of strings.
        TypeReference<List<List<String>>> tr = new TypeReference<List<List<String>>>() {};
        List<List<String>> channels = GarlevanJsonSerializer.fromJson(client.runQuery(), tr);
        for (List<String> channel : channels) {
            // Column 0 holds the channel name, with any "Output: " text removed, and column 13 is
            // compared with callId; the first matching row wins.
            String name = channel.get(0).replace("Output: ","");
            String otherId = channel.get(13);
            if (otherId.equals(callId)) {
                return name;
            }
        }
        return "";
    }

    public String removeLastGroup(String input, String separatorRegex) {
        // split takes a regex, while the same string is appended literally between parts, so only
        // separators without regex meaning, such as "-" or "_", round-trip; trailing empty parts
        // are dropped, so "101-" splits to just ["101"].
        String[] parts = input.split(separatorRegex);

        // If there are fewer than two groups, return the input unchanged
        if (parts.length <= 1) {
            // No separator found, or only one non-empty part.
            return input;
        }

        // Join all but the last group
        StringBuilder result = new StringBuilder();
        // Example: "101-2-3" with "-" splits into [101, 2, 3], and the loop appends "101", "-",
        // "2", giving "101-2".
        for (int i = 0; i < parts.length - 1; i++) {
            result.append(parts[i]);
            if (i < parts.length - 2) {
                result.append(separatorRegex);
            }
        }

        return result.toString();
    }

    public String normalizeMirtaAgent(String orgValue) {
        // [someteXt] [ '-' or '_' ] [still someteXt] - as simple as this.

        // regex to determine that it matches these two groups, see above
        Matcher m = normalizePattern.matcher(orgValue);
        // Values without a separator between non-empty text, such as "101", are returned
        // unchanged.
        if (!m.matches())
            return orgValue;
        // groups found, check if splitter is '-' or '_', otherwise break and return the unchanged value
        String splitterRegex= null;
        // '-' is checked before '_', so "a_b-c" is cut at '-' to "a_b", while "101_2" becomes
        // "101".
        if( orgValue.contains("-") ){
            splitterRegex="-";
        }else if( orgValue.contains("_") ) {
            splitterRegex="_";
        }else return orgValue;

        return removeLastGroup(orgValue,splitterRegex);
    }

    // Finds the queues the agent is logged on
    private List<MirtaQueue> findQueuesWhereAgentIsLoggedOn(PServer server, String pci) throws JsonRenderException, TechException {

        // The agent code is normalized before it is sent, so a code like "101-2" asks for
        // extension "101".
        MirtaHttpClient client = buildClient(server);
        client
                .addParm("reqtype","AGENT")
                .addParm("action", "LISTQUEUES")
                .addParm("extension",normalizeMirtaAgent(pci))
                .addParm("format", "json")
                ;

        return getMirtaQueuesFromJson(client.runQuery());
    }

    protected List<MirtaQueue> getMirtaQueuesFromJson(String json) throws JsonRenderException {
        try {
            // Expects a JSON array of queue objects; each entry's qu_id is what pause and unpause
            // send as the queue.
            return objReader.forType(new TypeReference<List<MirtaQueue>>() {} ).readValue(json);
        } catch (IOException e) {
            // The full reply is logged, then the parse failure is rethrown as JsonRenderException
            // with code 1.
            logger.error("Error deserializing JSON '{}'", json, e);
            throw new JsonRenderException(1, e.getMessage());
        }
    }

    /** Build the agent identifier string */
    private String makeAgent(PServer server, PAgentCode agent) {
        // The template defaults to "Agent/${num}", with ${num} replaced by the channel number that
        // PExtension derives from the agent id.
        String tmpl =getPropS(server, "agent", "Agent/${num}");
        return mkChannel(tmpl, PExtension.getChannelNumber(agent.getId()));
    }

    /** Builds the channel string */
    private String mkChannel(String template, String number) {
        // A blank number gives an empty string instead of a filled template, which then yields an
        // empty extension in the queue-log writers.
        if (number.trim().isEmpty()) {
            return "";
        }

        return FA.replaceKnownVar(template, "num", number);
    }

    private void doDialout(PServer server, String agentPciCode, PQueue queue, String to)
            throws TechException, UserException {
        boolean verbose = getPropB(server, "verbose", false);

        String oName = agentPciCode;
        String rName = to;
        String queueId = queue.getQueueId();

        // Check that the agent is in the queue
        Set<String> agents = agentsAvailableOnQueue(server, queue.getQueueId());
        if (!agents.contains(oName)) {
            logger.error("Agent code {} not present in queue {} (known members {}): skipping originate", oName, queueId, agents);
            // If the agent is not on the queue, the dial request is never sent and the caller gets
            // a UserException message key.
            throw new UserException("#qap_agent_not_present_on_queue");
        }

        MirtaHttpClient client = buildClient(server);

        // Dials from the agent code to the destination and passes the queue id as
        // logqueueoutbound.
        client
                .addParm("reqtype", "DIAL")
                .addParm("account","source")
                .addParm("source",oName)
                .addParm("dest",rName)
                .addParm("logqueueoutbound",queueId)
                .addParm("format", "json");

        String res = client.runQuery();
        // The reply is only logged when verbose is on and is not otherwise checked.
        if (verbose) {
            logger.warn("Mirta returned originate status: '{}'", res);
        }

    }

    private Set<String> agentsAvailableOnQueue(PServer server, String queueId) throws UserException, TechException {
        MirtaHttpClient client = buildClient(server);

        // Asks the PBX for the member list of the given queue id.
        client
                .addParm("reqtype","QUEUE")
                .addParm("action", "list")
                .addParm("id", queueId)
                .addParm("format", "json");

        return agentsAvailableOnQueue(client.runQuery());
    }

    protected Set<String> agentsAvailableOnQueue(String json) throws TechException, UserException {
        try {
            // The reply is read as a JSON array of strings, each normalized and collected into a
            // set, so "101-1" and "101-2" both collapse to "101".
            return objReader.forType(new TypeReference<List<String>>() {} )
                    .<List<String>>readValue(json)
                    .stream()
                    .map(this::normalizeMirtaAgent)
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            // A reply that is not a JSON list but contains "no existing queue" after Str.lc is
            // reported as the agent not being on the queue.
            if (Str.lc(json).contains("no existing queue")) {
                throw new UserException("#qap_agent_not_present_on_queue");
            }

            logger.error("Error deserializing JSON '{}'", json, e);
            // Any other unreadable reply is logged in full and rethrown as JsonRenderException
            // with code 1.
            throw new JsonRenderException(1, e.getMessage());
        }
    }

    /** Writes a queue log event to the queue. Expects the agent interface to be in protocol/number order! */
    private String writeQlogEvent(PServer server, PUnqId uniqueId, PQueue q, PAgentCode agent, String event, String data1, String data2, String data3)  throws TechException {
        String extension;
        // makeAgent gives e.g. "Agent/101", and the part after the last "/" ("101") is sent as the
        // extension; a template without "/" sends the whole string.
        String[] parts = makeAgent(server, agent).split("/");
        if (parts.length > 0) {
            extension = parts[parts.length-1]; /* last part is the extension */
        } else {
            extension = "";
        }

        MirtaHttpClient client = buildClient(server);

        // The queue's id goes in the "id" parameter, with the three data fields passed through
        // unchanged.
        client
                .addParm("reqtype","QUEUE")
                .addParm("action", "log")
                .addParm("event",event)
                .addParm("extension",extension)
                .addParm("id", q.getQueueId())
                .addParm("uniqid", uniqueId.getId())
                .addParm("data1",data1)
                .addParm("data2",data2)
                .addParm("data3",data3);

        return client.runQuery();
    }

    /**
     * Same as writeQlogEvent, except that the queue comes from queueNone and is sent under
     * "number" instead of "id".
     */
    private String writeQlogEventWithNoQueue(PServer server, PUnqId uniqueId, PAgentCode agent, String event, String data1, String data2, String data3)  throws TechException {
        String extension;
        // Extension taken as the last "/"-separated part, exactly as in writeQlogEvent.
        String[] parts = makeAgent(server, agent).split("/");
        if (parts.length > 0) {
            extension = parts[parts.length-1]; /* last part is the extension */
        } else {
            extension = "";
        }

        MirtaHttpClient client = buildClient(server);

        client
                .addParm("reqtype","QUEUE")
                .addParm("action", "log")
                .addParm("event",event)
                .addParm("extension",extension)
                .addParm("number", queueNone().getQueueId())
                .addParm("uniqid", uniqueId.getId())
                .addParm("data1",data1)
                .addParm("data2",data2)
                .addParm("data3",data3);

        return client.runQuery();
    }


}
