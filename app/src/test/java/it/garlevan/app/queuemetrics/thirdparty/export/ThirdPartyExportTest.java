/*
 * Runs export jobs end to end through the web pages. call() writes queue_log rows into a per-run
 * partition, and sql() adds agent, QA and property rows. A logged-in Browser saves a job whose
 * parameters name that partition, queue q1 and a one-hour period; each post to
 * qm_3p_run_export_job.do then moves the job one step. The first test checks the tagged MP3
 * copies, manifest and export_calls for a local recordings folder. The second points audio.server
 * at two network listeners served by a local RecordingServer. Property changes are undone in
 * finally blocks, with PropsCache reset so the app rereads them.
 */
package it.garlevan.app.queuemetrics.thirdparty.export;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache.PropsCache;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import it.garlevan.stubs.recordings.RecordingServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A third-party export job exports the taken calls of a period: their recordings (found
 * by LocalFiles in default.monitored_calls) copied into its folder and tagged (ID3, with the QA
 * forms of a graded call), the manifest, the exported calls; the recordings of one call (JSON); through
 * the JSON and the Enswitch listener, each call's own recordings.
 */
class ThirdPartyExportTest {

    /**
     * Eight-digit per-run suffix for call ids, agent, partition and names, so rows left by earlier
     * runs do not match this run's queries.
     */
    static final String N = Long.toString(System.nanoTime() % 100000000L);
    /**
     * C1 and C2 have recordings and fall inside the period; C1 is graded and ended by the agent,
     * C2 by the caller.
     */
    static final String C1 = "e1-" + N, C2 = "e2-" + N, AGENT = "Agent/5" + N;

    @Test
    void jobExportsThePeriodsCallsWithTaggedMp3AndManifest() throws Exception {
        TestApp.base();
        // rec holds the recordings the app finds; out names a job folder, not yet created, under a
        // fresh temp directory, where the job must write.
        Path rec = Files.createTempDirectory("rec"), out = Files.createTempDirectory("out").resolve("job");
        byte[] frame = new byte[417];   // MPEG-1 layer III, 128 kbit/s, 44.1 kHz: a frame of silence
        frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = 0x64;
        // Twenty identical frames give 20 × 417 = 8340 bytes of audio.
        byte[] mp3 = new byte[frame.length * 20];
        for (int i = 0; i < 20; i++) {
            System.arraycopy(frame, 0, mp3, i * frame.length, frame.length);
        }
        // Each file is named q-<callid>.mp3; the media search below reports q-C1.mp3 for C1, so a
        // recording is found by the call id within its name.
        Files.write(rec.resolve("q-" + C1 + ".mp3"), mp3);
        Files.write(rec.resolve("q-" + C2 + ".mp3"), mp3);

        // Period start in epoch seconds, parsed in the JVM's default time zone; the job's period
        // strings must be read the same way for the offsets below to land inside it.
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-02 10:00:00").getTime() / 1000);
        call(t + 100, C1, AGENT, "COMPLETEAGENT");
        call(t + 400, C2, "Agent/6" + N, "COMPLETECALLER");
        // 9000 s is past the one-hour (3600 s) period, so e3 must not reach the manifest.
        call(t + 9000, "e3-" + N, AGENT, "COMPLETECALLER");   // after the period
        // The description given here shows up in the artist tag, beside the agent code with its
        // slash turned into a dash.
        sql("INSERT INTO agenti_noti (nome_agente, descr_agente) VALUES (?, 'Ann Lee')", AGENT);
        sql("INSERT INTO qa_forms (nome_form) VALUES (?)", "Form" + N);
        // Only C1 gets a QA form, so only its tag carries lyrics and only its manifest entry has
        // qa=1.
        sql("INSERT INTO qa_data (call_id, form_id, sys_user_creazione, sys_dt_creazione) SELECT ?, form_id, 1,"
                + " '2024-04-03 09:00:00' FROM qa_forms WHERE nome_form = ?", C1, "Form" + N);
        // The recordings folder becomes default.monitored_calls; the cache reset below makes the
        // app read the new row.
        sql("INSERT INTO arch_properties (prop_name, prop_value, is_active) VALUES ('default.monitored_calls', ?, 1)", rec.toString());
        PropsCache.getInstance().reset();
        try {
            TestApp.Browser b = new TestApp.Browser();
            // Logs in as admin; the Browser carries the session into the posts that follow.
            b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
            b.get("qm_3p_export_edit.do");
            // The parameters are form-encoded: %3A is a colon and %20 a space, so CODA_file reads
            // sql:X plus N, the partition call() writes to.
            String body = b.post("qm_3p_export_edit.do?S", "TABEXPORT_JOBS_job_name", "Job" + N, "TABEXPORT_JOBS_job_handler", "2",
                    "TABEXPORT_JOBS_parameters", "CODA_file=sql%3AX" + N + "&CODA_queuesIn=q1&CODA_dtInizio=2024-04-02%2010%3A00%3A00"
                            + "&CODA_dtFine=2024-04-02%2011%3A00%3A00",
                    "TABEXPORT_JOBS_folder", out.toString()).body();
            assertTrue(body.contains("Run</h2>"), body);
            int job = sqlInt("SELECT job_id FROM export_jobs WHERE job_name = ?", "Job" + N);
            // The menu must link the edit page of the saved job by its id.
            assertTrue(b.get("qm_3p_menu.do").body().contains("qm_3p_export_edit.do?" + job));

            // Each run post advances the job one step: finding the calls (2, since e3 is outside),
            // copying them, then writing the manifest; the percentages in the JSON show which step
            // ran.
            assertTrue(b.post("qm_3p_run_export_job.do", "EXPORT_JOB_END", "0").body().contains("\"comment\":\"2 calls found\""));
            assertTrue(b.post("qm_3p_run_export_job.do", "EXPORT_JOB_END", "0").body().contains("\"prc_calls\":100,\"prc_manifest\":0"));
            body = b.post("qm_3p_run_export_job.do", "EXPORT_JOB_END", "0").body();
            assertTrue(body.contains("\"prc_manifest\":100") && body.contains("\"errormsg\":\"\""), body);

            // Exported copies are named <callid>-<chunk>.mp3.
            ID3v2 tag = new Mp3File(out.resolve(C1 + "-1.mp3").toString()).getId3v2Tag();
            assertEquals("UniqueID: " + C1, tag.getAlbum());
            assertEquals("Agent: Ann Lee(agent-5" + N + ")", tag.getArtist());
            // Length 95 comes from data2 of the end row written by call(); A is the status
            // reported for C1.
            assertTrue(tag.getTitle().contains("Length: 95; CallStatus: A") && tag.getLyrics().startsWith("Form" + N), tag.getTitle());
            // Track 1/1: the call's only recording, one of one.
            assertEquals("1/1", tag.getTrack());
            // C2 was not graded, so its tag has no lyrics.
            assertTrue(new Mp3File(out.resolve(C2 + "-1.mp3").toString()).getId3v2Tag().getLyrics() == null);
            String manifest = Files.readString(out.resolve("manifest.xml"));
            // The manifest lists each exported call with its file, while e3, outside the period,
            // is absent.
            assertTrue(manifest.contains("uniqueid=\"" + C1 + "\"") && manifest.contains("qa=\"1\" chunks=\"1\">\n    <file>" + C1 + "-1.mp3</file>")
                    && manifest.contains("uniqueid=\"" + C2 + "\"") && !manifest.contains("e3-" + N), manifest);
            assertEquals(2, sqlInt("SELECT COUNT(*) FROM export_calls WHERE job_id = ? AND call_id IN ('" + C1 + "', '" + C2 + "')", job));
            assertTrue(b.get("qm_3p_export_calls_list.do").body().contains("<td>" + C2 + "</td>"));

            // Looks up one call's media by id, queue, start time and agent; the answer names the
            // source file, not the exported copy.
            body = b.post("qm_3p_search_media_files.do", "EXPORT_JOB_UNIQUEID", C1, "EXPORT_JOB_Queue", "q1",
                    "EXPORT_JOB_TimeStamp", "" + (t + 100), "EXPORT_JOB_Agent", AGENT).body();
            assertTrue(body.contains("\"mediafiles\":[\"q-" + C1 + ".mp3\"]"), body);

            b.post("qm_3p_run_export_job.do", "EXPORT_JOB_END", "1");
            // Posting 1 instead of 0 leaves the job with status S.
            assertEquals(1, sqlInt("SELECT COUNT(*) FROM export_jobs WHERE job_id = ? AND job_status = 'S'", job));
        } finally {
            // Removes only the row this run added, matched by its folder path, then makes the app
            // reread the properties.
            sql("DELETE FROM arch_properties WHERE prop_name = 'default.monitored_calls' AND prop_value = ?", rec.toString());
            PropsCache.getInstance().reset();
        }
    }

    /** Through the JSON and the Enswitch listener (the recording-server stand-in) each call gets its own recordings, or none. */
    @Test
    void networkListenersGiveEachCallItsOwnRecordings() throws Exception {
        TestApp.base();
        Path rec = Files.createTempDirectory("rec");
        // Only j1 and j3 get a recording, with different contents so each copy can be told apart;
        // j2 has none.
        Files.writeString(rec.resolve("j1-" + N + ".wav"), "RIFF-1");
        Files.writeString(rec.resolve("j3-" + N + ".wav"), "RIFF-3");
        int t = (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-09 10:00:00").getTime() / 1000);
        // j1 to j3 start 200, 400 and 600 s into the hour, all inside the period.
        for (int i = 1; i <= 3; i++) {
            call(t + 200 * i, "j" + i + "-" + N, AGENT, "COMPLETECALLER");
        }
        // The server serves rec and is closed by try-with-resources; its base URL feeds both
        // listener properties.
        try (RecordingServer stub = RecordingServer.start(0, rec.toFile())) {
            Api.prop("audio.jsonlistener.url", stub.getBaseUrl() + "/json");
            Api.prop("platform.enswitch.baseurl", stub.getBaseUrl());
            // The same job is saved under each listener's name and run into its own folder.
            for (String listener : new String[] {"JsonListener", "EnswitchPlatformListener"}) {
                Path out = Files.createTempDirectory("out").resolve(listener);
                Api.prop("audio.server", listener);
                TestApp.Browser b = new TestApp.Browser();
                b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
                b.get("qm_3p_export_edit.do");
                b.post("qm_3p_export_edit.do?S", "TABEXPORT_JOBS_job_name", listener + N, "TABEXPORT_JOBS_job_handler", "1",
                        "TABEXPORT_JOBS_parameters", "CODA_file=sql%3AX" + N + "&CODA_queuesIn=q1&CODA_dtInizio=2024-04-09%2010%3A00%3A00"
                                + "&CODA_dtFine=2024-04-09%2011%3A00%3A00", "TABEXPORT_JOBS_folder", out.toString());
                // Three run posts take the job through finding, copying and manifest, each with an
                // empty errormsg.
                for (int i = 0; i < 3; i++) {
                    assertTrue(b.post("qm_3p_run_export_job.do", "EXPORT_JOB_END", "0").body().contains("\"errormsg\":\"\""), listener);
                }
                // Each copy keeps its own bytes, RIFF-1 for j1 and RIFF-3 for j3, so no recording
                // went to the wrong call.
                assertEquals("RIFF-1 RIFF-3", Files.readString(out.resolve("j1-" + N + "-1.wav")) + " " + Files.readString(out.resolve("j3-" + N + "-1.wav")));
                // Counting the folder's entries proves that j2, which has no recording, added no
                // file.
                try (java.util.stream.Stream<Path> files = Files.list(out)) {
                    assertEquals(3, files.count());   // and the manifest
                }
            }
        } finally {
            // Cleared after both listeners so later tests see no audio server; prop() deletes each
            // row and resets the cache.
            Api.prop("audio.server", "");
            Api.prop("audio.jsonlistener.url", "");
            Api.prop("platform.enswitch.baseurl", "");
        }
    }

    /** A call of queue q1 answered by the agent, 95 s of talk. */
    static void call(int tst, String id, String agent, String end) throws Exception {
        // Rows go into partition X plus N, the one the jobs' CODA_file names.
        String q = "INSERT INTO queue_log (`partition`, time_id, call_id, queue, agent, verb, data1, data2, data3) VALUES (?, ?, ?, 'q1', ?, ?, ?, ?, ?)";
        sql(q, "X" + N, tst, id, "NONE", "ENTERQUEUE", "", "555", "");
        sql(q, "X" + N, tst + 5, id, agent, "CONNECT", "5", "", "");
        // The closing row is stamped 100 s after the start; its data2 of 95 is the talk time the
        // MP3 tag reports as Length.
        sql(q, "X" + N, tst + 100, id, agent, end, "5", "95", "1");
    }

    static void sql(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    static int sqlInt(String sql, Object... params) throws Exception {
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Expects at least one row and returns column 1 of the first.
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
