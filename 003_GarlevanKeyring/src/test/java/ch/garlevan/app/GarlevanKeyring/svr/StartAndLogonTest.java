/*
 * Walks one browser session from the host page through an init that needs no user, a refused
 * request, a failed logon and a successful one, showing that the same session gains access once
 * logged on.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.Init_Msg;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.shared.messages.UserLoggedOnMsg;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The host page loads the GWT module; Init_Msg needs no user; a message that needs
 * one comes back LOGIN_REQD; a wrong password is refused; admin/admin logs on with every key.
 */
class StartAndLogonTest {

    @Test
    void startPingThenLogon() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser();
        // The root path must serve a page that loads the GWT module script.
        assertTrue(b.get("").body().contains("garlevankeyring/garlevankeyring.nocache.js"));

        TpfMsg init = new Init_Msg();
        init.toPanel = "ROOT";
        // Init_Msg is answered OK without a user and keeps the panel it was addressed to.
        List<TpfMsg> r = b.send(init);
        assertEquals(SvcStatus.OK, r.get(0).responseStatus);
        assertEquals("ROOT", r.get(0).toPanel);

        assertEquals(SvcStatus.LOGIN_REQD, b.send(new CustomerListDto_GetMsg()).get(0).responseStatus);

        // A wrong password gives LOGIN_ERROR, and the next logon in the same session still
        // succeeds.
        List<UserLoggedOnMsg> u = b.send(UserLoggedOnMsg.doLogon("++LOGIN++", "admin", "wrong"));
        assertEquals(SvcStatus.LOGIN_ERROR, u.get(0).responseStatus);

        u = b.send(UserLoggedOnMsg.doLogon("++LOGIN++", "admin", "admin"));
        assertEquals(SvcStatus.OK, u.get(0).responseStatus);
        assertTrue(u.get(0).user.userLoggedOn());
        // The logged-on user carries the class ADMIN and the SYSLOG key.
        assertEquals("ADMIN", u.get(0).user.stDesClasse);
        assertTrue(u.get(0).user.hasKey("SYSLOG"));

        // The request refused before logon is now answered OK with a list.
        List<CustomerListDto_GetMsg> c = b.send(new CustomerListDto_GetMsg());
        assertEquals(SvcStatus.OK, c.get(0).responseStatus);
        assertTrue(c.get(0).getList() != null);
    }
}
