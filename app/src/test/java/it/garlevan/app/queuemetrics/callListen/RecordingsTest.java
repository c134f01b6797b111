/*
 * Checks how a call's recordings and markers reach the browser, using one shared browser b, a
 * temporary directory of wav files and a recording-server stub serving that directory. setUp runs
 * first: it writes the files, starts the stub, logs b on and points the local-files property at
 * the directory. Each test sets audio.server and its related properties through Api.prop and
 * blanks them in finally; tearDown blanks all of them and stops the stub. localFilesFoundAndPlayed
 * sets no listener and relies on the others having blanked theirs. Tests that add files use a call
 * id of their own, so the counts for CALL stay as expected.
 */
package it.garlevan.app.queuemetrics.callListen;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import it.garlevan.stubs.recordings.RecordingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The recordings of a call found by the local-files listener and,
 * against the recording-server stand-in, by network listeners (JSON, XML-RPC, Enswitch), and played
 * through their links or the media proxy; QM.findAudio gives full URLs, and none for a call the
 * server doesn't know; the markers of the call added, listed and deleted, and played from their time.
 */
class RecordingsTest {

    /**
     * The clock suffix makes the call id differ between runs. markersAddedListedDeleted expects
     * exactly one marker for it.
     */
    static final String CALL = "1700000000." + System.nanoTime() % 100000;
    static File dir;
    static RecordingServer stub;
    static TestApp.Browser b = new TestApp.Browser();

    @BeforeAll
    static void setUp() throws Exception {
        dir = Files.createTempDirectory("rec").toFile();
        // Only this file carries the call id; other.wav must not be listed, which the size checks
        // of 1 confirm.
        Files.writeString(new File(dir, "q-" + CALL + "-in.wav").toPath(), "RIFF-in");
        Files.writeString(new File(dir, "other.wav").toPath(), "RIFF-other");
        // Port 0 lets the stub pick a free port; getBaseUrl gives the address the listeners are
        // pointed at.
        stub = RecordingServer.start(0, dir);
        // b logs on as a user holding these keys, which the AddMarker and DeleteMarker calls below
        // need.
        String u = Api.user("rec", "CALLMONITOR CALLMONITOR_ADDTAGS CALLMONITOR_DELTAGS");
        assertTrue(b.post("qm_start2.do", "AUTH_logon", u, "AUTH_password", "pw").body().contains("class=\"welcome\""));
        // Points the local-files listener at the temporary directory for the whole class.
        Api.prop("default.monitored_calls", dir.getPath());
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Blank values for every property any test sets, so a test that failed before its finally
        // still leaves nothing behind.
        for (String p : List.of("default.monitored_calls", "audio.server", "audio.jsonlistener.url", "mediaproxy.enabled",
                "default.audioRpcServer", "platform.enswitch.baseurl")) {
            Api.prop(p, "");
        }
        stub.close();
    }

    static JsonNode recordings() throws Exception {
        // The parameters are a JSON object with an empty server, passed URL-encoded.
        HttpResponse<String> r = b.get("GetInteractionRecordings.do?parameters=" + URLEncoder.encode("{\"callId\":\"" + CALL
                + "\",\"server\":\"\",\"tstEnter\":\"1700000000\"}", StandardCharsets.UTF_8));
        assertEquals(200, r.statusCode(), r.body());
        return new ObjectMapper().readTree(r.body());
    }

    @Test
    void localFilesFoundAndPlayed() throws Exception {
        JsonNode l = recordings().get("recordingList");
        assertEquals(1, l.size(), l.toString());
        assertEquals("q-" + CALL + "-in.wav", l.get(0).get("name").asText());
        HttpResponse<String> r = b.get(l.get(0).get("url").asText());
        assertEquals("RIFF-in", r.body(), l.get(0).get("url").asText());
        // A path outside the recordings directory, asked through the stream page, gets 404.
        assertEquals(404, b.get("qm_popup_streamAudio.do?" + URLEncoder.encode("/etc/hostname", StandardCharsets.UTF_8)).statusCode());
    }

    @Test
    void networkListenersAgainstTheStandIn() throws Exception {
        Api.prop("audio.server", "JsonListener");
        Api.prop("audio.jsonlistener.url", stub.getBaseUrl() + "/json");
        // With the media proxy on, recording links point to PlaybackStreamer with an id instead of
        // the file.
        Api.prop("mediaproxy.enabled", "true");
        try {
            JsonNode l = recordings().get("recordingList");
            assertEquals(1, l.size(), l.toString());
            String url = l.get(0).get("url").asText();
            assertTrue(url.contains("PlaybackStreamer.do?id="), url);
            // Only the part from PlaybackStreamer on is requested, since the browser resolves
            // paths against the app's base.
            assertEquals("RIFF-in", b.get(url.substring(url.indexOf("PlaybackStreamer"))).body());
            assertEquals(404, b.get("PlaybackStreamer.do?id=forged").statusCode());
            TestApp.Browser other = new TestApp.Browser();
            // A second browser with its own session, logged on as a user holding only CALLMONITOR.
            other.post("qm_start2.do", "AUTH_logon", Api.user("rec", "CALLMONITOR"), "AUTH_password", "pw");
            // The id b was given is refused in the other session, so a proxy id works only where
            // it was listed.
            assertEquals(404, other.get(url.substring(url.indexOf("PlaybackStreamer"))).statusCode());
        } finally {
            // The proxy is switched off before the Enswitch block, whose links are played
            // directly.
            Api.prop("mediaproxy.enabled", "");
        }

        try {
            Api.prop("audio.server", "EnswitchPlatformListener");
            Api.prop("platform.enswitch.baseurl", stub.getBaseUrl());
            JsonNode l = recordings().get("recordingList");
            assertEquals(1, l.size(), l.toString());
            assertEquals("RIFF-in", b.get(l.get(0).get("url").asText()).body());

            Api.prop("audio.server", "ClassicXmlRpcRecordings");
            Api.prop("default.audioRpcServer", stub.getBaseUrl() + "/xmlrpc");
            String u = Api.user("rec", "CALLMONITOR");
            Map<String, List<List<String>>> a = Api.call("findAudio", u, "pw", CALL, "", "", "", "1700000000");
            // A header row, then one row for the file. The 7b agrees with the seven bytes of
            // RIFF-in, and the link is the stub's address of the file.
            assertEquals("[[Name, Url], [7b, wav, " + stub.getBaseUrl() + "/files/q-" + CALL + "-in.wav]]", a.get("audio").toString());
        } finally {
            Api.prop("audio.server", "");
        }
    }

    @Test
    void findAudioGivesAbsoluteUrlsAndNoneForAnUnknownCall() throws Exception {
        // A call id of its own, so findAudio sees exactly this call's two files.
        String call = "1700000001." + System.nanoTime() % 100000;
        Files.writeString(new File(dir, "a-" + call + "-1.wav").toPath(), "RIFF-1");
        Files.writeString(new File(dir, "a-" + call + "-2.wav").toPath(), "RIFF-2");
        String u = Api.user("rec", "CALLMONITOR");
        try {
            Api.prop("audio.server", "EnswitchPlatformListener");
            Api.prop("platform.enswitch.baseurl", stub.getBaseUrl());
            List<List<String>> a = Api.call("findAudio", u, "pw", call, "", "", "", "1700000001").get("audio");
            // The header row plus one row per file gives 3.
            assertEquals(3, a.size(), a.toString());
            for (List<String> row : a.subList(1, 3)) {
                // Enswitch links come back absolute, built on the app's own base address.
                assertTrue(row.get(1).startsWith(TestApp.base() + "qm_popup_streamAudio_enswitch.do?"), a.toString());
            }

            Api.prop("audio.server", "ClassicXmlRpcRecordings");
            Api.prop("default.audioRpcServer", stub.getBaseUrl() + "/xmlrpc");
            // A call the server does not know gives the header row alone.
            assertEquals("[[Name, Url]]", Api.call("findAudio", u, "pw", "1699999999.1", "", "", "", "1699999999").get("audio").toString());
        } finally {
            Api.prop("audio.server", "");
        }
    }

    /** A marker at 5 s plays from there through the media proxy: its recording's bytes from where the player seeks. */
    @Test
    void markerPlaysItsRecordingFromItsTime() throws Exception {
        String call = "1700000002." + System.nanoTime() % 100000;
        // 160000 zero bytes are 10 s of 8 kHz 16-bit mono audio, at 16000 bytes a second.
        Files.write(new File(dir, "m-" + call + ".wav").toPath(), new byte[160000]);
        Api.prop("audio.server", "JsonListener");
        Api.prop("audio.jsonlistener.url", stub.getBaseUrl() + "/json");
        Api.prop("mediaproxy.enabled", "true");
        try {
            String add = "{\"call_id\":\"" + call + "\",\"record_title\":\"m-" + call + ".wav\",\"color\":\"#00ff00\",\"time\":\"5\","
                    + "\"duration\":\"1\",\"message\":\"here\"}";
            assertTrue(b.get("AddMarker.do?parameters=" + URLEncoder.encode(add, StandardCharsets.UTF_8)).body().contains("\"OK\""));
            JsonNode r = new ObjectMapper().readTree(b.get("GetInteractionRecordings.do?parameters=" + URLEncoder.encode("{\"callId\":\""
                    + call + "\",\"server\":\"\",\"tstEnter\":\"1700000002\"}", StandardCharsets.UTF_8)).body());
            // The marker is listed under the call with the title and time it was added with.
            assertEquals("m-" + call + ".wav 5", r.at("/markerList/0/record_title").asText() + " " + r.at("/markerList/0/time").asText(), r.toString());
            // 5 s of 8 kHz 16-bit mono
            String url = r.at("/recordingList/0/url").asText();
            // Asks for the recording from byte 80000, where 5 s × 16000 bytes a second starts.
            HttpResponse<String> part = b.send(HttpRequest.newBuilder(URI.create(TestApp.base() + url.substring(url.indexOf("PlaybackStreamer"))))
                    .header("Range", "bytes=80000-"));
            // Expects a 206 with ranges accepted, the range 80000-159999 of 160000, and 80000
            // bytes. Each zero byte decodes to one character, so the body's length equals the byte
            // count.
            assertEquals("206 bytes bytes 80000-159999/160000 80000", part.statusCode() + " " + part.headers().firstValue("Accept-Ranges").orElse("")
                    + " " + part.headers().firstValue("Content-Range").orElse("") + " " + part.body().length());
        } finally {
            Api.prop("audio.server", "");
            Api.prop("mediaproxy.enabled", "");
        }
    }

    @Test
    void markersAddedListedDeleted() throws Exception {
        String add = "{\"call_id\":\"" + CALL + "\",\"record_title\":\"Angry\",\"color\":\"#ff0000\",\"time\":\"12\","
                + "\"duration\":\"3\",\"message\":\"shouting\"}";
        assertTrue(b.get("AddMarker.do?parameters=" + URLEncoder.encode(add, StandardCharsets.UTF_8)).body().contains("\"OK\""));
        JsonNode m = recordings().get("markerList");
        assertEquals(1, m.size());
        // The colour sent as #ff0000 comes back upper-cased.
        assertEquals("Angry|#FF0000|12|shouting", m.get(0).get("record_title").asText() + "|" + m.get(0).get("color").asText()
                + "|" + m.get(0).get("time").asText() + "|" + m.get(0).get("message").asText());
        JsonNode listed = new ObjectMapper().readTree(b.get("GetMarkers.do?parameters=" + URLEncoder.encode("{\"call_id\":\""
                + CALL + "\"}", StandardCharsets.UTF_8)).body()).get("markerList");
        // GetMarkers lists the same marker, and gives the optilock that the delete needs.
        assertEquals(m.get(0).get("id").asText(), listed.get(0).get("id").asText());

        String del = "{\"id\":\"" + listed.get(0).get("id").asText() + "\",\"optilock\":\"5\"}";
        // A stale optilock is refused with ERROR and the marker stays.
        assertTrue(b.get("DeleteMarker.do?parameters=" + URLEncoder.encode(del, StandardCharsets.UTF_8)).body().contains("\"ERROR\""));
        // The listed optilock is current, so this delete succeeds.
        del = "{\"id\":\"" + listed.get(0).get("id").asText() + "\",\"optilock\":\"" + listed.get(0).get("optilock").asText() + "\"}";
        assertTrue(b.get("DeleteMarker.do?parameters=" + URLEncoder.encode(del, StandardCharsets.UTF_8)).body().contains("\"OK\""));
        assertEquals(0, recordings().get("markerList").size());
    }
}
