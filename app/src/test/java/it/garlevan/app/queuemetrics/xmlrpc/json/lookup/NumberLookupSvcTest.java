/*
 * Inserts one known number straight into the database, then asks the lookup endpoint about it in
 * the default, action and json modes. It also checks that an unknown number gives UNKNOWN, that
 * the row counted three hits, and that a bad password or a user without PBXAPI gets 500.
 */
package it.garlevan.app.queuemetrics.xmlrpc.json.lookup;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.xmlrpc.Api;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The dialplan looks a caller up among the known numbers (hits counted); wrong
 * credentials and a user without PBXAPI are refused.
 */
class NumberLookupSvcTest {

    @Test
    void knownNumberForTheDialplan() throws Exception {
        String u = Api.user("nl", "PBXAPI");
        // The row stores the number with "+" in number and without it in normalized_number.
        String num = "39" + System.nanoTime() % 1000000000L;
        Api.exec("INSERT INTO known_numbers (number, normalized_number, action, affinity, name, expires_on)"
                + " VALUES (?, ?, 'vip', 'Agent/101', 'Big Customer', '0000-00-00 00:00:00')", "+" + num, num);
        TestApp.Browser b = new TestApp.Browser();
        // %2B is the URL-encoded "+", so this lookup sends "+num" while the next two send the bare
        // digits; the test expects both forms to reach the same row.
        HttpResponse<String> r = b.get("NumberLookupSvc.do?user=" + u + ":pw&number=%2B" + num);
        assertEquals(200, r.statusCode());
        assertEquals("action=VIP&affinity=Agent%2F101&name=Big+Customer", r.body());
        assertEquals("VIP", b.get("NumberLookupSvc.do?mode=action&user=" + u + ":pw&number=" + num).body());
        assertTrue(b.get("NumberLookupSvc.do?mode=json&user=" + u + ":pw&number=" + num).body().contains("\"Big Customer\""));
        assertEquals("UNKNOWN", b.get("NumberLookupSvc.do?mode=action&user=" + u + ":pw&number=1").body());
        // Three hits come from the default, action and json lookups; the lookup of "1" matches no
        // row of this number.
        assertEquals("3", it.garlevan.app.queuemetrics.xmlrpc.XmlRpcServicesTest.rows(
                "SELECT n_hits FROM known_numbers WHERE normalized_number = '" + num + "'"));

        assertEquals(500, b.get("NumberLookupSvc.do?user=" + u + ":bad&number=" + num).statusCode());
        // A user holding only the ROBOT key has valid credentials yet is still refused.
        assertEquals(500, b.get("NumberLookupSvc.do?user=" + Api.user("nl", "ROBOT") + ":pw&number=" + num).statusCode());
    }
}
