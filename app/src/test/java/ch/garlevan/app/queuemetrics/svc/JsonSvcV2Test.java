package ch.garlevan.app.queuemetrics.svc;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * JSON v2 services through their verbs: 200 with the reply, 542 when the caller is not logged on
 * (or the logon is refused), 500 when the call fails.
 */
class JsonSvcV2Test {

    @Test
    void inSessionServiceNeedsTheSessionsLogon() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        assertEquals(542, b.get("QmSvcExampleInSessionSvc.do?a=2&b=3").statusCode());
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        HttpResponse<String> r = b.get("QmSvcExampleInSessionSvc.do?a=2&b=3");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("\"result\":\"Sum of A and B is: 5\""), r.body());
        assertEquals(200, b.get("CleanupRealtimeContext.do").statusCode());
    }

    @Test
    void singleServiceLogsOnForOneCallOnly() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        HttpResponse<String> r = b.post("QmSvcExampleSingleSvc.do", "AUTH_logon", "admin", "AUTH_password", "admin",
                "i", "{\"a\":2,\"b\":3}");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("Sum of A and B is: 5"), r.body());
        // the session the call opened was dropped: the browser is not logged on
        assertEquals(542, b.get("QmSvcExampleInSessionSvc.do").statusCode());
        assertEquals(542, b.post("QmSvcExampleSingleSvc.do", "i", "{}").statusCode());

        r = b.post("QmSvcExampleSingleSvc.do", "AUTH_logon", "admin", "AUTH_password", "admin", "i", "{a:");
        assertEquals(500, r.statusCode());
        assertTrue(r.body().contains("\"status\":\"ERROR\""), r.body());
    }
}
