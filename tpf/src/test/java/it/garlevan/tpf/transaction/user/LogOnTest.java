/*
 * Exercises LogOn.autenticaUser and updateClause against temporary tables that are built and
 * filled on a fresh MariaDB connection before each test. It checks several things: stored plain
 * and hashed passwords both log on, and keys come from both the user row and its class. A password
 * logon raises n_logon, while the four-argument load does not. A wrong password, the stored hash
 * given as a password, an unknown login and a disabled user each raise LogonException. Connection
 * settings come from system properties with local defaults.
 */
package it.garlevan.tpf.transaction.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.LogonException;

import java.sql.Connection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * LogOn against temporary arch_users / arch_classes tables of the test MariaDB.
 */
class LogOnTest {

    private Connection c;
    private LogOn lo;

    @BeforeEach
    void open() throws Exception {
        String url = System.getProperty("test.db.url", "jdbc:mariadb://localhost:3306/qm_test");
        // The user and password are appended as query parameters, joined with & when the
        // configured URL already holds a query; with the defaults the result ends in
        // ?user=qm&password=qm.
        c = SQL.openConnection("", url + (url.contains("?") ? "&" : "?")
                + "user=" + System.getProperty("test.db.user", "qm")
                + "&password=" + System.getProperty("test.db.password", "qm"));
        // Temporary tables live only as long as this connection, so closing it after each test
        // discards them and every test starts from the same three users.
        SQL.execSql(c, "CREATE TEMPORARY TABLE arch_classes (id_classe INT PRIMARY KEY, chiavi TEXT)");
        SQL.execSql(c, "CREATE TEMPORARY TABLE arch_users (user_id INT PRIMARY KEY, login VARCHAR(100),"
                + " password VARCHAR(200), pversion INT, psalt VARCHAR(100), real_name VARCHAR(100), abilitato INT,"
                + " email VARCHAR(100), masterkey INT, classe INT, chiavi_utente TEXT, n_logon INT NOT NULL DEFAULT 0,"
                + " ultimo_logon DATETIME NULL)");
        // Class 3 lists its keys separated by a space; user 1 is in class 3 and also owns OWN,
        // which is why both OWN and REPORTS are expected.
        SQL.execSql(c, "INSERT INTO arch_classes VALUES (3, 'USER REPORTS')");
        // password "secret": plain (1), PBKDF2 with salt abc123 (2); user 3 is disabled
        SQL.execSql(c, "INSERT INTO arch_users (user_id, login, password, pversion, psalt, real_name, abilitato,"
                + " email, masterkey, classe, chiavi_utente) VALUES"
                + " (1, 'plain', 'secret', 1, '', 'P', 1, '', 0, 3, 'OWN'),"
                + " (2, 'hashed', '4cd1f71077e4ed6c4c3bef01b5d41dfebce121276f36de7a94a884fb3e3252e0', 2, 'abc123', 'H', 1, '', 0, 3, ''),"
                + " (3, 'off', 'secret', 1, '', 'O', 0, '', 0, 3, '')");
        lo = new LogOn(c, null);
    }

    @AfterEach
    void close() {
        SQL.closeConnection(c);
    }

    @Test
    void plainAndHashedPasswordsLogOnWithUserAndClassKeys() throws Exception {
        LUser p = lo.autenticaUser("plain", "secret");
        assertEquals(1, p.getNumericUserId());
        assertTrue(p.hasKey("OWN") && p.hasKey("REPORTS"));
        assertEquals(2, lo.autenticaUser("hashed", "secret").getNumericUserId());
        // Only the plain user's counter is read: its one password logon took n_logon from the
        // column default 0 to 1.
        assertEquals("1", SQL.selectScalare(c, "SELECT n_logon FROM arch_users WHERE user_id = 1"));
    }

    @Test
    void wrongPasswordUnknownAndDisabledUsersAreRefused() {
        assertThrows(LogonException.class, () -> lo.autenticaUser("plain", "Secret"));
        // Giving the stored hash itself as the password must fail, so only the clear password is
        // accepted.
        assertThrows(LogonException.class, () -> lo.autenticaUser("hashed", "4cd1f71077e4ed6c4c3bef01b5d41dfebce121276f36de7a94a884fb3e3252e0"));
        assertThrows(LogonException.class, () -> lo.autenticaUser("nobody", "secret"));
        // The same arguments load the enabled plain user in the next test, so this refusal comes
        // from the disabled flag and not from the password.
        assertThrows(LogonException.class, () -> lo.autenticaUser("off", "x", false, true));
    }

    @Test
    void loadWithoutPasswordDoesNotCountALogon() throws Exception {
        // Even with the wrong password x, these trailing arguments load the user, and the counter
        // stays at 0 because no logon was recorded.
        assertEquals(1, lo.autenticaUser("plain", "x", false, true).getNumericUserId());
        assertEquals("0", SQL.selectScalare(c, "SELECT n_logon FROM arch_users WHERE user_id = 1"));
    }

    @Test
    void updateClauseWritesAHashThatLogsOn() throws Exception {
        // The generated SET assignments switch the row to version 2 with a 64-character value; the
        // quote in the new password checks that the SQL stays valid, and afterwards only the new
        // password logs on.
        SQL.execSql(c, "UPDATE arch_users SET " + lo.updateClause("n3w'pw").updateValsSql() + " WHERE user_id = 1");
        assertEquals("2", SQL.selectScalare(c, "SELECT pversion FROM arch_users WHERE user_id = 1"));
        assertEquals(64, SQL.selectScalare(c, "SELECT password FROM arch_users WHERE user_id = 1").length());
        assertEquals(1, lo.autenticaUser("plain", "n3w'pw").getNumericUserId());
        assertThrows(LogonException.class, () -> lo.autenticaUser("plain", "secret"));
    }
}
