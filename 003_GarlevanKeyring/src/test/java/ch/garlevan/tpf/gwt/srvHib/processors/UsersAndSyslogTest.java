/*
 * Uses two sessions: the admin makes a class and a user, and a separate browser logs on as that
 * user to check its keys and refused syslog access. The helper page reads up to 1000 rows from any
 * editor, and commit sends a record with COMMIT; refusals arrive as TpfGwtException from send. The
 * same user object is committed three times with changes in between, so the order of steps decides
 * which result each commit gives.
 */
package ch.garlevan.tpf.gwt.srvHib.processors;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.ClassDTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.SyslogDTO;
import ch.garlevan.tpf.gwt.shared.containers.dto.UserDTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.ClassDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.SyslogDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserDTO_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A class and a user are made in the user/class editor; the user logs on with
 * the password given (stored hashed) but, without the key SYSLOG, can't view the syslog, which
 * admin sees newest first; a disabled user can't log on.
 */
class UsersAndSyslogTest {

    /**
     * Sets a page size of 1000 on the given message and returns the first reply, typed like the
     * request.
     */
    static <T extends PtObjectEditorMsg> T page(KeyringTestApp.Browser b, T m) throws Exception {
        m.count = 1000;
        return b.<T>send(m).get(0);
    }

    /**
     * Turns the given editor message into a commit of the record; each call site passes a fresh
     * message, so nothing from an earlier reply is sent along.
     */
    static void commit(KeyringTestApp.Browser b, PtObjectEditorMsg m, DTO rec) throws Exception {
        m.op = PtObjectEditorMsg.Op.COMMIT;
        m.record = rec;
        b.send(m);
    }

    @Test
    void usersClassesAndSyslog() throws Exception {
        KeyringTestApp.Browser admin = new KeyringTestApp.Browser().logon("admin", "admin");
        ClassDTO cls = new ClassDTO();
        cls.name = "CLERKS";
        cls.keys = "USER";
        commit(admin, new ClassDTO_PtoeMsg(), cls);
        // The committed class is found again by name to get its idClass, which the user record
        // needs.
        for (DTO d : page(admin, new ClassDTO_PtoeMsg()).records) {
            if (((ClassDTO) d).name.equals("CLERKS")) {
                cls = (ClassDTO) d;
            }
        }
        UserDTO u = new UserDTO();
        u.login = "clerk";
        u.idClass = cls.idClass;
        // First commit: the user has no password yet, so it is refused.
        assertEquals("A new user needs a password", assertThrows(TpfGwtException.class,
                () -> commit(admin, new UserDTO_PtoeMsg(), u)).description);
        // Second commit has a password and is stored; the third reuses the same object renamed to
        // admin and must hit the taken-login check.
        u.newPassword = "s3cret";
        commit(admin, new UserDTO_PtoeMsg(), u);
        u.login = "admin";
        assertEquals("The login admin is taken", assertThrows(TpfGwtException.class,
                () -> commit(admin, new UserDTO_PtoeMsg(), u)).description);

        // A new browser has its own session, so this logon leaves the admin session as it is.
        KeyringTestApp.Browser clerk = new KeyringTestApp.Browser();
        UserLoggedOnMsg on = clerk.<UserLoggedOnMsg>send(UserLoggedOnMsg.doLogon("++LOGIN++", "clerk", "s3cret")).get(0);
        assertEquals("CLERKS", on.user.stDesClasse);
        assertTrue(on.user.hasKey("USER") && !on.user.hasKey("SYSLOG"));
        // Without SYSLOG the syslog page request is refused.
        assertThrows(TpfGwtException.class, () -> page(clerk, new SyslogDTO_PtoeMsg()));

        SyslogDTO_PtoeMsg log = page(admin, new SyslogDTO_PtoeMsg());
        assertEquals(log.recordCount, log.records.size());
        // Each idLog must be strictly greater than the next one, so the log reads newest first
        // with no repeated ids.
        for (int i = 1; i < log.records.size(); i++) {
            assertTrue(((SyslogDTO) log.records.get(i - 1)).idLog > ((SyslogDTO) log.records.get(i)).idLog);
        }

        // The stored user is taken from the list, where className shows its class, then disabled
        // and committed.
        for (DTO d : page(admin, new UserDTO_PtoeMsg()).records) {
            if (((UserDTO) d).login.equals("clerk")) {
                UserDTO c = (UserDTO) d;
                assertEquals("CLERKS", c.className);
                c.enabled = false;
                commit(admin, new UserDTO_PtoeMsg(), c);
            }
        }
        // A logon with the same password now fails because the user is disabled.
        assertEquals(SvcStatus.LOGIN_ERROR, new KeyringTestApp.Browser()
                .send(UserLoggedOnMsg.doLogon("++LOGIN++", "clerk", "s3cret")).get(0).responseStatus);
    }
}
