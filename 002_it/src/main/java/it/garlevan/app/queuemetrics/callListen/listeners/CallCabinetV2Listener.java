/*
 * Finds recordings of the current call by asking a remote call listing API for calls tagged with
 * the call's id within twelve hours either side of its start. _isCallPresent and _getCallUrls both
 * run search the first time and then reuse the table in ltR until reset clears it. search reads
 * connection settings and sends one GET. It turns the JSON list into CallCabinetJsonCall objects
 * through deserialize and keeps a row only for calls whose recording is available. Each row holds
 * a file name, a download URL and a zero in column 2.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up call recordings through the CallCabinet call listing API.
 */
public class CallCabinetV2Listener extends PluggableListener {

    private static final Logger ccLogger = LoggerFactory.getLogger(CallCabinetV2Listener.class);

    /**
     * Used in seconds as 60 * 720 = 43200, so the query window spans 24 hours centred on the call
     * start.
     */
    public static final int MARGIN_MINUTES = 720; // 12 hs either way
    /**
     * Set only after a reply with a success status, so a request that failed or threw is tried
     * again on the next query instead of being cached.
     */
    private boolean hasSearched = false;
    /**
     * Result table: column 0 file name, column 1 download URL, column 2 integer 0. It is replaced,
     * not cleared, by reset and at the start of each search.
     */
    private LTable ltR = new LTable();
    /**
     * Shared by all instances; unknown JSON fields are ignored instead of failing the read, so
     * extra properties in the reply do not lose the whole list.
     */
    private static final ObjectReader objReader = GarlevanJsonSerializer.getMapper().reader().without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);


    @Override
    public boolean _isCallPresent() throws TechException {
        if (!hasSearched)
            search();
        return ltR.numRows() > 0;
    }


    @Override
    public LTable _getCallUrls() throws TechException {
        if (!hasSearched)
            search();
        return ltR;
    }


    /** Forgets the last search, so the next call is searched for. */
    @Override
    public void reset() {
        ltR = new LTable();
        hasSearched = false;
    }


    /**
     * Searches CallCabinet for recordings of the current call
     */
    public void search() throws TechException {
        // Customer, site and key default to empty strings and are sent as given; only the two URLs
        // have built-in defaults.
        String customerId = getAudioSystemParameters("default.callcabinet.customer_id", "");
        String siteId = getAudioSystemParameters("default.callcabinet.site_id", "");
        String apiKey = getAudioSystemParameters("default.callcabinet.api_key", "");
        String apiUrl = getAudioSystemParameters("default.callcabinet.api_url", "https://api.callcabinet.com/api/CallListingService");
        String audioUrl = getAudioSystemParameters("default.callcabinet.audio_url", "https://api.callcabinet.com/APIServices/DownloadAudioFile");
        String spyS = getAudioSystemParameters("default.callcabinet.verbose", "false");
        // Only "true" or "1", in any case, turns on verbose HTTP tracing and per-call logging;
        // "yes" leaves it off.
        boolean spy = spyS.equalsIgnoreCase("true") || spyS.equalsIgnoreCase("1");

        GarlevanHttpClient llc = new GarlevanHttpClient()
                .setUrl(apiUrl, GarlevanHttpClient.Request.GET)
                .setAccept("application/json")
                .setVerbose(spy)
                .addParm("APIKey", apiKey)
                .addParm("SiteID", siteId)
                .addParm("CustomerID", customerId)
                .addParm("FromDateTime", timestampToISO8601(callStart, -60 * MARGIN_MINUTES))
                .addParm("ToDateTime", timestampToISO8601(callStart, 60 * MARGIN_MINUTES))
                .addParm("CustomerInternalRef", stAstClid)
                ;


        try {

            // The table is renewed before connecting, so rows from an earlier attempt that threw
            // part way are not kept.
            this.ltR = new LTable();
            long t0 = System.currentTimeMillis();
            String output = llc.connect();
            long time = System.currentTimeMillis() - t0;
            // Any status below 299 counts as success; otherwise nothing is stored and hasSearched
            // stays false.
            if (llc.getHttpStatusCode() < 299) {
                // A body that fails to parse yields an empty list, which still counts here as a
                // completed search.
                List<CallCabinetJsonCall> data = deserialize(output);
                for (CallCabinetJsonCall itm : data) {
                    if (spy)
                        ccLogger.warn("Found call: {}", itm.toString());
                    // Calls without a recording are counted in the logged total but get no row,
                    // which is why the log reports found and visible separately.
                    if (itm.recordingAvailable) {
                        int row = this.ltR.numRows();
                        // The file name joins the call's start time, agent, queue and call id with
                        // underscores: start S, agent A, queue Q and id C give S_A_Q_C.mp3.
                        String postfix = Str.str(itm.getStartTime(), "_", stAgent,
                                "_", stQueue,
                                "_", stAstClid,
                                ".mp3");
                        // The download URL repeats the credentials and adds the remote CallID as
                        // query parameters, giving one URL per recorded call.
                        String url = Str.str(
                                audioUrl,
                                "?",
                                "APIKey=" + apiKey,
                                "&CustomerID=" + customerId,
                                "&SiteID=" + siteId,
                                "&CallID=" + itm.getCallId()
                                );
                        this.ltR.putS(row, 0, postfix);
                        this.ltR.putS(row, 1, url);
                        this.ltR.putI(row, 2, 0);
                    }
                }
                ccLogger.warn("CallCabinet: Querying Clid: {} - found {} results ({} visible) in {} ms", stAstClid, data.size(), ltR.numRows(), time);
                hasSearched = true;
            } else {
                ccLogger.error("CallCabinet: Querying Clid: {} got HTTP status code {} in {} ms - failing", stAstClid, llc.getHttpStatusCode(), time);
            }
        } catch (Throwable t) {
            // Any error, runtime ones included, is logged and swallowed; hasSearched stays false
            // and ltR keeps whatever rows were added before the failure.
            ccLogger.error("CallCabinet: Searching failed:", t);
        }
    }

    /**
     * Parses a JSON array of call objects; on any parse error it logs the raw input and returns an
     * empty immutable list instead of throwing.
     */
    public List<CallCabinetJsonCall> deserialize(String input) {
        try {
            // The anonymous subclass keeps the List element type at run time, so Jackson builds
            // CallCabinetJsonCall items rather than maps.
            TypeReference<List<CallCabinetJsonCall>> typeReference = new TypeReference<List<CallCabinetJsonCall>>() {};
            return objReader.forType(typeReference).readValue(input);
        } catch (Throwable t) {
            ccLogger.error("Error deserializing: {} ", input, t);
            return Collections.emptyList();
        }
    }

    /**
     * Shifts baseTst, in seconds since the epoch, by seconds and formats the result in UTC with no
     * zone suffix: baseTst 0 and seconds 3600 give 1970-01-01T01:00:00. A fresh formatter per call
     * means no SimpleDateFormat, which is not thread-safe, is shared.
     */
    public String timestampToISO8601(int baseTst, int seconds) {
        Date resDate = new Date(1000L * (baseTst + seconds));
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso8601Format.format(resDate);
    }

    public static class CallCabinetJsonCall {
        String callId = "";
        String startTime = "";
        double duration = 0D;
        String extension = "";
        String agentName = "";
        String phoneNumber = "";
        String customerInternalRef = "";
        String callerId = "";
        boolean recordingAvailable = false;

        @JsonProperty("CallId")
        public String getCallId() {
            return callId;
        }

        public void setCallId(String callId) {
            this.callId = callId;
        }

        @JsonProperty("StartTime")
        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @JsonProperty("Duration")
        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        @JsonProperty("Extension")
        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        @JsonProperty("AgentName")
        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        @JsonProperty("PhoneNumber")
        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @JsonProperty("CustomerInternalRef")
        public String getCustomerInternalRef() {
            return customerInternalRef;
        }

        public void setCustomerInternalRef(String customerInternalRef) {
            this.customerInternalRef = customerInternalRef;
        }

        @JsonProperty("CallerId")
        public String getCallerId() {
            return callerId;
        }

        public void setCallerId(String callerId) {
            this.callerId = callerId;
        }

        @JsonProperty("RecordingAvailable")
        public boolean isRecordingAvailable() {
            return recordingAvailable;
        }

        public void setRecordingAvailable(boolean recordingAvailable) {
            this.recordingAvailable = recordingAvailable;
        }

        @Override
        public String toString() {
            return "CallCabinetJsonCall{" +
                    "callId='" + callId + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", duration=" + duration +
                    ", extension='" + extension + '\'' +
                    ", agentName='" + agentName + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", customerInternalRef='" + customerInternalRef + '\'' +
                    ", callerId='" + callerId + '\'' +
                    ", recordingAvailable=" + recordingAvailable +
                    '}';
        }
    }
}
