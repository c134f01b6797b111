package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.EnswitchInputFileCoder;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcRecordingRecordingsList;
import ch.garlevan.app.queuemetrics.platform.pbxs.enswitch.SvcResponse;

import com.fasterxml.jackson.databind.DeserializationFeature;

import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * An Enswitch platform, reached through its JSON API at property platform.enswitch.baseurl (or
 * platform.enswitch.&lt;server&gt;.baseurl) with platform.enswitch.username / .password: only the
 * recordings of calls are looked up and fetched here (api/json/recordings/list/ and
 * recordings/get/); it performs no PBX action.
 */
public class EnswitchConsole extends BasicPbxConsole {

    /** How far from the call's start (seconds) its recordings are looked for. */
    static final int WINDOW = 12 * 3600;

    /** A reply of the JSON API: its responses (code 200: OK) and data. */
    public static class RecordingsReply {
        public List<SvcResponse> responses = new ArrayList<>();
        public List<SvcRecordingRecordingsList> data = new ArrayList<>();
    }

    @Override
    public String defaultPropertiesTree() {
        return "platform.enswitch";
    }

    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        return false;
    }

    /**
     * The recordings of the call (its unique id) on the server, around its start.
     *
     * @throws TechException when the API cannot be reached or answers an error
     */
    public List<SvcRecordingRecordingsList> findCallRecording(PServer server, PUnqId uniqueId, int callTime) throws TechException {
        GarlevanHttpClient c = new GarlevanHttpClient().setUrl(api(server, "list", "uniqueid", uniqueId.getId(),
                "start", "" + (callTime - WINDOW), "end", "" + (callTime + WINDOW)), GarlevanHttpClient.Request.GET);
        String body = c.connect();
        RecordingsReply r;
        try {
            r = GarlevanJsonSerializer.getMapper().readerFor(RecordingsReply.class)
                    .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).readValue(body);
        } catch (IOException e) {
            throw new TechException("Enswitch: cannot read the recordings of " + uniqueId.getId() + ": " + e.getMessage(), e);
        }
        if (c.getHttpStatusCode() != 200 || r.responses.isEmpty() || !r.responses.get(0).code.equals("200")) {
            throw new TechException("Enswitch: recordings of " + uniqueId.getId() + " refused: " + c.getHttpStatusCode() + " " + r.responses);
        }
        List<SvcRecordingRecordingsList> l = new ArrayList<>();
        for (SvcRecordingRecordingsList e : r.data) {
            if (uniqueId.getId().equals(e.uniqueid)) {
                l.add(e);
            }
        }
        return l;
    }

    /** The audio of a recording that findCallRecording found. */
    public byte[] fetchRecording(EnswitchInputFileCoder rec) throws TechException {
        String url = api(rec.server, "get", "recordgroup", rec.recordGroupId, "recordid", rec.recordingId);
        try {
            HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            if (r.statusCode() != 200) {
                throw new TechException("Enswitch: recording " + rec.recordingId + " refused: HTTP " + r.statusCode());
            }
            return r.body();
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            throw new TechException("Enswitch: cannot fetch recording " + rec.recordingId + ": " + e, e);
        }
    }

    /** The URL of a function of the recordings API, with the credentials and the name/value pairs. */
    private String api(PServer server, String function, String... kv) {
        StringBuilder sb = new StringBuilder(Str.ensureEndsWith(getPropS(server, "baseurl", ""), "/"))
                .append("api/json/recordings/").append(function).append("/?auth_username=")
                .append(Str.urlencode(getPropS(server, "username", ""))).append("&auth_password=")
                .append(Str.urlencode(getPropS(server, "password", "")));
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append('&').append(kv[i]).append('=').append(Str.urlencode(kv[i + 1]));
        }
        return sb.toString();
    }
}
