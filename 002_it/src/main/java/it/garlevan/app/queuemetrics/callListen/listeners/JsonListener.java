/*
 * Finds recordings by sending the current call's details as JSON to a configurable web service and
 * reading back a JSON list of files. Settings come from props under the audio.jsonlistener prefix,
 * and both query methods run search once and reuse ltR until reset. search fills a
 * JsonListenerQuery, sends it as the single parameter query, and parses the reply through
 * jsonToResult. Each JsonListenerAReply becomes a row whose name gets the extension its AudioType
 * requires and whose column 2 holds the type's player code.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import com.fasterxml.jackson.core.type.TypeReference;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.JsonRenderException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonListener extends PluggableListener {

    private static final Logger logger = LoggerFactory.getLogger(JsonListener.class);
    static final String prefix = "audio.jsonlistener";
    boolean hasSearched = false;
    LTable ltR = new LTable();


    public JsonListener() {
        log("$Id: JsonListener");
    }


    public boolean _isCallPresent() throws TechException {
        if (!hasSearched)
            search();
        return ltR.numRows() > 0;
    }

    public LTable _getCallUrls() throws TechException {
        if (!hasSearched)
            search();
        log(ltR.dump("Found"));
        return ltR;
    }


    /** Forgets the last search, so the next call is searched for. */
    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }


    private void search()  throws TechException {
        // Read the parameters
        String url = props.getS(prefix + ".url", "");
        // Any method value other than POST, in any case, sends a GET; a missing value means POST.
        boolean usePost = props.getS(prefix + ".method", "POST").equalsIgnoreCase("POST");
        String searchToken = props.getS(prefix + ".searchtoken", "");
        boolean viaTerminal = props.getB(prefix + ".verbose", false);

        // Setup return variable
        List<JsonListenerAReply> listOfReplies = Collections.emptyList();

        // Form an input object
        JsonListenerQuery query = new JsonListenerQuery();
        query.searchToken = searchToken;
        query.requestor = obU.getLogin();
        query.clientIp = clientIp;

        query.agent = stAgent;
        query.queue = stQueue;
        query.callId = stAstClid;
        query.callServer = stServer;
        query.callStartTst = callStart;
        // The field default "incoming" is always replaced here, by either "inbound" or "outbound".
        query.direction = incoming ? "inbound" : "outbound";

        try {
            String qSerialized = GarlevanJsonSerializer.toJson(query);
            String response = new GarlevanHttpClient()
                    .setUrl(url, usePost ? GarlevanHttpClient.Request.POST : GarlevanHttpClient.Request.GET)
                    .setAccept("application/json")
                    .setVerbose(viaTerminal)
                    .addParm("query", qSerialized)
                    .connect();

            // A network failure or an unparseable reply both leave listOfReplies empty.
            listOfReplies = jsonToResult(response);
        } catch (Throwable t) {
            // The search token is kept out of the log
            logger.error("Error when searching call " + query.callId + " on server " + query.callServer, t);
        }


        // Marked done even after a failure, so an error gives an empty result that is not retried
        // until reset.
        this.hasSearched = true;

        for (JsonListenerAReply elt : listOfReplies) {
            // Store in the output table
            int row = ltR.numRows();
            // The name goes to Str.ensureEndsWith with the type's extension; OTHER, AUDIO and
            // VIDEO pass an empty extension.
            String fu = elt.type.ensureExtension(elt.name);
            ltR.putS(row, 0, fu);
            ltR.putS(row, 1, elt.url);
            // Columns 3 and 4 are filled with empty strings, so each row has five columns; column
            // 2 gets 0 for audio formats, 1 for VIDEO and 2 for OTHER.
            ltR.putS(row, 3, "");
            ltR.putI(row, 2, elt.type.asPlType);
            ltR.putS(row, 4, "");
        }

    }


    /**
     * Translate the received JSON into a list of class objects
     */
    static public List<JsonListenerAReply> jsonToResult(String input) {
        // Only JsonRenderException is caught here and turned into an empty immutable list; any
        // other exception propagates, and search's catch handles it.
        List<JsonListenerAReply> R = Collections.emptyList();

        try {
            // Anonymous inner-class for TypeReference
            final TypeReference<List<JsonListenerAReply>> typeReference = new TypeReference<List<JsonListenerAReply>>() {};
            R = GarlevanJsonSerializer.fromJson(input, typeReference);
        } catch (JsonRenderException e) {
            logger.error("Could not deserialize JSON response - " + e.toString());
        }
        return R;
    }

    /**
     * Pairs each format with a player code and a required file extension; GSMWAV requires the
     * upper-case ".WAV", unlike WAV.
     */
    public static enum AudioType {
        OTHER(2, ""),
        MP3(0, ".mp3"),
        WAV(0, ".wav"),
        GSMWAV(0, ".WAV"),
        OGG(0, ".ogg"),
        M4A(0,".m4a"),
        AUDIO(0,""),
        VIDEO(1,"")
        ;

        final int asPlType;
        final String mandatoryExtension;

        AudioType(int asPlType, String mandatoryExtension) {
            this.asPlType = asPlType;
            this.mandatoryExtension = mandatoryExtension;
        }

        public String ensureExtension(String fileName)  {
            return Str.ensureEndsWith(fileName, this.mandatoryExtension);
        }
    }

    /**
     * Bean for one reply element; without annotations its JSON keys follow the bean properties
     * name, url, type and size, and type is matched by enum constant name.
     */
    public static class JsonListenerAReply {
        String name = "";
        String url = "";
        /**
         * Defaults to OTHER, so a reply without a type gets player code 2 and no extension added.
         */
        AudioType type = AudioType.OTHER;
        String size = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public AudioType getType() {
            return type;
        }

        public void setType(AudioType type) {
            this.type = type;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }


    /**
     * Request body serialised by GarlevanJsonSerializer; callStartTst receives the int callStart
     * widened to long.
     */
    public static class JsonListenerQuery {
        public String searchToken = "";
        public long callStartTst = 0L;
        public String direction = "incoming";
        public String agent = "";
        public String callId = "";
        public String callServer = "";
        public String queue = "";
        public String requestor = "";
        public String clientIp = "";

        public String getSearchToken() {
            return searchToken;
        }

        public void setSearchToken(String searchToken) {
            this.searchToken = searchToken;
        }

        public long getCallStartTst() {
            return callStartTst;
        }

        public void setCallStartTst(long callStartTst) {
            this.callStartTst = callStartTst;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getAgent() {
            return agent;
        }

        public void setAgent(String agent) {
            this.agent = agent;
        }

        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        public String getCallServer() {
            return callServer;
        }

        public void setCallServer(String callServer) {
            this.callServer = callServer;
        }

        public String getQueue() {
            return queue;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public String getRequestor() {
            return requestor;
        }

        public void setRequestor(String requestor) {
            this.requestor = requestor;
        }

        public String getClientIp() {
            return clientIp;
        }

        public void setClientIp(String clientIp) {
            this.clientIp = clientIp;
        }

        @Override
        public String toString() {
            return "JsonListenerQuery{" +
                    "searchToken='" + searchToken + '\'' +
                    ", callStartTst=" + callStartTst +
                    ", direction='" + direction + '\'' +
                    ", agent='" + agent + '\'' +
                    ", callId='" + callId + '\'' +
                    ", callServer='" + callServer + '\'' +
                    ", queue='" + queue + '\'' +
                    ", requestor='" + requestor + '\'' +
                    ", clientIp='" + clientIp + '\'' +
                    '}';
        }
    }

}
