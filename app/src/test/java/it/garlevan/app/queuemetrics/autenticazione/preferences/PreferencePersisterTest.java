/*
 * Saves one report preference for a made-up user in two ways. quickUpdateUserPreference writes a
 * value directly, and persistPreferencesForReports saves what the session context holds after the
 * session has cached the row. The check joins every stored value with GROUP_CONCAT, so it fails if
 * a second row is left behind as well as if the value is wrong.
 */
package it.garlevan.app.queuemetrics.autenticazione.preferences;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A user's report preference, set in the simplified form and then from the session's context.
 */
class PreferencePersisterTest {

    @Test
    void contextValueIsSavedAfterAQuickUpdate() throws Exception {
        TestApp.base();
        // A nanoTime of 1234567 gives 1234567 % 800000 = 434567 and the id 534567.
        String id = Long.toString(100000 + System.nanoTime() % 800000);
        LUser u = new LUser(id, "pp" + id, "", "", "1", "", "", "0");
        LContext ctx = new LContext();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            PreferencePersister p = new PreferencePersister();
            p.quickUpdateUserPreference(c, u, "default.hourly_slot", "15");
            PreferencePersister.initPrefsToContext(c, u, ctx);          // the session caches the row
            p.quickUpdateUserPreference(c, u, "default.hourly_slot", "30"); // replaces it
            // CODA_hourly_slot is the context key for default.hourly_slot. The value 60 differs
            // from both earlier values, so the stored value shows which write won.
            ctx.putS("CODA_hourly_slot", "60");
            PreferencePersister.persistPreferencesForReports(c, u, ctx);
            try (PreparedStatement ps = c.prepareStatement("SELECT GROUP_CONCAT(value) FROM user_prefs"
                    + " WHERE entity_type = '30' AND entity_identifier = ? AND preference = 'default.hourly_slot'")) {
                ps.setString(1, id);
                ResultSet rs = ps.executeQuery();
                rs.next();
                // Exactly "60" means there is one row, holding the context's value rather than the
                // cached 15 or the quick-updated 30.
                assertEquals("60", rs.getString(1));
            }
        }
    }
}
