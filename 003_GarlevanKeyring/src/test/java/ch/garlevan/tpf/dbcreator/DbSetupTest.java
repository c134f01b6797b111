package ch.garlevan.tpf.dbcreator;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;

import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Database setup (the harness made the database through the same page: create, update, approve): the
 * schema is at the updaters' last version; an unapproved licence closes the app (host page sent
 * to the setup page, messages refused) until it is approved there; a second update does nothing.
 */
class DbSetupTest {

    @Test
    void approvalGateAndUpToDateSchema() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser();
        KeyringTestApp.base();
        try (Connection c = KeyringTestApp.db(); Statement st = c.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT MAX(version_id) FROM dbversion");
            rs.next();
            assertEquals(3, rs.getInt(1));
            rs = st.executeQuery("SELECT COUNT(*) FROM information_schema.columns WHERE table_schema = DATABASE()"
                    + " AND table_name = 'licences' AND column_name = 'activatedOn'");
            rs.next();
            assertEquals(1, rs.getInt(1));
            st.executeUpdate("UPDATE dbversion SET lic_approved = '' WHERE version_id = 3");
        }
        HttpResponse<String> r = b.get("GarlevanKeyring.html");
        assertEquals("/keyring/dbsetup", r.headers().firstValue("Location").orElse("").replaceFirst("^http://[^/]+", ""));
        assertEquals(503, b.post("QmInstanceBatch.jsp", "user", "admin").statusCode());
        assertTrue(b.get("dbsetup").body().contains("<b id=\"status\">APPROVE_LICENSE</b>"));

        String page = b.post("dbsetup", "action", "approve").body();
        assertTrue(page.contains("<b id=\"status\">OK</b>"), page);
        assertTrue(b.get("GarlevanKeyring.html").body().contains("nocache.js"));

        page = b.post("dbsetup", "action", "update").body();
        assertTrue(page.contains("\"hasRun\":false") && !page.contains("\"hasRun\":true"), page);
        assertTrue(page.contains("<b id=\"status\">OK</b>"), page);
    }
}
