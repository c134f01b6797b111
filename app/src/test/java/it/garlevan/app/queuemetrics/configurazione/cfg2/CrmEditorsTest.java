package it.garlevan.app.queuemetrics.configurazione.cfg2;

import it.garlevan.app.queuemetrics.TestApp;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The CRM editors (ptClients, ptCases) through qm_cfg2_clients_* / qm_cfg2_cases_*: codes
 * given and checked, the case's client, no deletion of a client with cases.
 */
class CrmEditorsTest {

    private static final String U = Long.toString(System.nanoTime(), 36);

    @Test
    void clientsAndCases() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");

        // a client without a code gets the next free K- code
        b.get("qm_cfg2_clients_edit.do");
        b.post("qm_cfg2_clients_edit.do?S", "TABCLIENTS_name", "cl" + U, "TABCLIENTS_external_ref", "");
        String ref = sqlS("SELECT external_ref FROM qm_clients WHERE name = ?", "cl" + U);
        assertTrue(ref.matches("K-\\d+"), ref);
        int client = Integer.parseInt(sqlS("SELECT id FROM qm_clients WHERE name = ?", "cl" + U));

        // codes: valid characters only, and unique
        b.get("qm_cfg2_clients_edit.do");
        assertTrue(b.post("qm_cfg2_clients_edit.do?S", "TABCLIENTS_name", "x" + U, "TABCLIENTS_external_ref", "a b")
                .body().contains("Invalid external reference"));
        assertTrue(b.post("qm_cfg2_clients_edit.do?S", "TABCLIENTS_external_ref", ref)
                .body().contains("already present"));

        // a case needs an existing client (or none) and gets a C- code
        b.get("qm_cfg2_cases_edit.do");
        assertTrue(b.post("qm_cfg2_cases_edit.do?S", "TABCASES_title", "ca" + U, "TABCASES_client_id", "999999")
                .body().contains("Unknown client"));
        b.post("qm_cfg2_cases_edit.do?S", "TABCASES_client_id", "" + client);
        assertTrue(sqlS("SELECT external_ref FROM qm_cases WHERE title = ?", "ca" + U).matches("C-\\d+"));
        assertTrue(b.get("qm_cfg2_cases_list.do").body().contains("cl" + U));

        // the client stays while it has a case
        assertTrue(b.get("qm_cfg2_clients_list.do?DL:" + client).body().contains("still has cases"));
        String cs = sqlS("SELECT id FROM qm_cases WHERE title = ?", "ca" + U);
        b.get("qm_cfg2_cases_list.do?DL:" + cs);
        assertTrue(b.get("qm_cfg2_clients_list.do?DL:" + client).body().contains("deleted"));
        assertEquals("0", sqlS("SELECT COUNT(*) FROM qm_clients WHERE name = ?", "cl" + U));
    }

    private static String sqlS(String sql, String p) throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
             PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, p);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next(), sql + " " + p);
                return rs.getString(1);
            }
        }
    }
}
