/*
 * Seeds answered calls into a queue_log partition through Api and gives some of them recording
 * files in a temporary directory. It checks that the grader search proposes only the calls with
 * recordings, on the compute page and through the qacallstograde API call. The second test serves
 * the files through a RecordingServer set up as the JSON audio listener and checks each call's
 * recording count over two searches. The properties changed with Api.prop are reset to empty in
 * finally blocks.
 */
package it.garlevan.app.queuemetrics.caricamento.QA.grader;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import it.garlevan.stubs.recordings.RecordingServer;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The QA grader search finds the answered calls of a period that have recordings
 * (local files) and are not yet graded on the form, on its page and through QM.qacallstograde;
 * a bad target is refused.
 */
class GraderSearchTest {

    @Test
    void callsOfThePeriodWithRecordingsAreProposed() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L);
        String part = "G" + n, q = "gq" + n, ag = "Agent/5" + n, c1 = "gc1-" + n, c2 = "gc2-" + n;
        int t = 1709632800;   // 2024-03-05 10:00 UTC
        // Each call enters, is connected 5 s later and completes at 95 s; the calls start 600 s
        // apart.
        for (String c : new String[]{c1, c2}) {
            Api.qlog(part, t, c, q, "NONE", "ENTERQUEUE", "", "5551234");
            Api.qlog(part, t + 5, c, q, ag, "CONNECT", "5");
            Api.qlog(part, t + 95, c, q, ag, "COMPLETECALLER", "5", "90", "1");
            t += 600;
        }
        File dir = Files.createTempDirectory("grader").toFile();
        // Only c1 gets a recording, named after its call id, so c2 must not be proposed.
        Files.writeString(new File(dir, "rec-" + c1 + ".wav").toPath(), "RIFF");
        Api.exec("INSERT INTO qa_forms (nome_form) VALUES (?)", "GF" + n);
        // The form's id is read back by its name, which includes n.
        String form = it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows("SELECT form_id FROM qa_forms WHERE nome_form = 'GF" + n + "'");
        // The search looks for recordings in this directory.
        Api.prop("default.monitored_calls", dir.getPath());
        try {
            String u = Api.user("qag", "QA_REPORT");
            TestApp.Browser b = new TestApp.Browser();
            b.post("qm_start2.do", "AUTH_logon", u, "AUTH_password", "pw");
            assertEquals(200, b.get("qm_qa_grader_search.do").statusCode());
            assertTrue(b.get("qm_qa_grader_search_period.do?t0").body().contains(" 23:59:59\""));
            // the page's "last 24 hours" link: one day back from now
            String last24 = b.get("qm_qa_grader_search.do").body().replaceAll("(?s).*href=\"([^\"]*)\">last 24 hours.*", "$1");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"QAG_dt\\w+\" value=\"([^\"]+)\"").matcher(b.get(last24).body());
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            assertTrue(m.find());
            long from = f.parse(m.group(1)).getTime();
            assertTrue(m.find());
            // The two QAG_dt fields of the "last 24 hours" period must be exactly 86400000 ms, 24
            // h, apart.
            assertEquals(86400000L, f.parse(m.group(1)).getTime() - from, last24);

            String page = b.post("qm_qa_grader_compute.do", "QAG_dtInizio", "2024-03-05 00:00:00", "QAG_dtFine",
                    "2024-03-05 23:59:59", "QAG_queuesIn", q, "QAG_form", form, "QAG_AC_num", "5", "CODA_file", "sql:" + part).body();
            assertTrue(page.contains("<td class=\"qag-call\">" + c1 + "</td>"), page);
            assertFalse(page.contains(c2), page);
            assertTrue(b.get("qm_qa_grader_compute_show.do").body().contains("<td class=\"qag-call\">" + c1 + "</td>"));
            // A QAG_AC_min of 150 is refused with "Invalid field".
            assertTrue(b.post("qm_qa_grader_compute.do", "QAG_AC_min", "150").body().contains("Invalid field"));

            // The API call has no CODA_file, so the queue log is set through this property
            // instead.
            Api.prop("default.queue_log_file", "sql:" + part);
            Map<String, Object> data = new HashMap<>(Map.of("QAG_form", form, "QAG_AC_num", "5"));
            Map<String, List<List<String>>> a = Api.call("qacallstograde", u + ":pw", "1709596800", "", "", q, "", "", data,
                    new ArrayList<>());
            // Two rows, with c1's call id in column 8 of the second.
            assertEquals(2, a.get("QaCallsToGrade").size(), a.toString());
            assertEquals(c1, a.get("QaCallsToGrade").get(1).get(8));
        } finally {
            Api.prop("default.monitored_calls", "");
            Api.prop("default.queue_log_file", "");
        }
    }

    /** Through the JSON listener (the recording-server stand-in), each call shows its own recordings, search after search. */
    @Test
    void eachCallShowsItsOwnRecordingsCountInEverySearch() throws Exception {
        String n = Long.toString(System.nanoTime() % 100000000L), part = "J" + n, q = "jq" + n, ag = "Agent/6" + n;
        int t = 1709632800;   // 2024-03-05 10:00 UTC
        for (int i = 1; i <= 3; i++, t += 600) {
            Api.qlog(part, t, "jc" + i + "-" + n, q, "NONE", "ENTERQUEUE", "", "5551234");
            Api.qlog(part, t + 5, "jc" + i + "-" + n, q, ag, "CONNECT", "5");
            Api.qlog(part, t + 95, "jc" + i + "-" + n, q, ag, "COMPLETECALLER", "5", "90", "1");
        }
        File dir = Files.createTempDirectory("grader").toFile();
        // jc1 gets one file and jc3 two (suffixes -a and -b); jc2 gets none, so the expected
        // counts are "jc1 1 jc3 2".
        for (String f : new String[]{"jc1-" + n + ".wav", "jc3-" + n + "-a.wav", "jc3-" + n + "-b.wav"}) {
            Files.writeString(new File(dir, f).toPath(), "RIFF");
        }
        Api.exec("INSERT INTO qa_forms (nome_form) VALUES (?)", "JF" + n);
        String form = it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows("SELECT form_id FROM qa_forms WHERE nome_form = 'JF" + n + "'");
        try (RecordingServer stub = RecordingServer.start(0, dir)) {
            // Recordings are looked up through the JSON listener at the RecordingServer's /json
            // URL instead of the local directory property.
            Api.prop("audio.server", "JsonListener");
            Api.prop("audio.jsonlistener.url", stub.getBaseUrl() + "/json");
            TestApp.Browser b = new TestApp.Browser();
            b.post("qm_start2.do", "AUTH_logon", Api.user("qag", "QA_REPORT"), "AUTH_password", "pw");
            // The same search runs twice in one session, and both results must show the same
            // counts.
            for (int i = 0; i < 2; i++) {
                String page = b.post("qm_qa_grader_compute.do", "QAG_dtInizio", "2024-03-05 00:00:00", "QAG_dtFine", "2024-03-05 23:59:59",
                        "QAG_queuesIn", q, "QAG_form", form, "QAG_AC_num", "5", "CODA_file", "sql:" + part).body();
                // Captures each call id and the number in the eighth cell after its call cell,
                // skipping the seven cells in between.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("qag-call\">([^<]*)</td>(?:\\s*<td>[^<]*</td>){7}\\s*<td>(\\d+)</td>").matcher(page);
                StringBuilder seen = new StringBuilder();
                while (m.find()) {
                    seen.append(m.group(1)).append(' ').append(m.group(2)).append(' ');
                }
                assertEquals("jc1-" + n + " 1 jc3-" + n + " 2 ", seen.toString(), page);
            }
        } finally {
            Api.prop("audio.server", "");
            Api.prop("audio.jsonlistener.url", "");
        }
    }
}
