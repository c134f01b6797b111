/*
 * Exercises customer maintenance from one logged-on browser session: a commit without a company is
 * refused, then the same record is committed, paged, changed and deleted. The helper find rereads
 * the whole customer lookup list each time and op wraps a record in an editor message, so every
 * check on the server state goes through a fresh request rather than a returned message.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerDto_PtoeMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerListDto_GetMsg;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Customers are created (company required), changed and removed through their editor's
 * processor; the lookup list follows.
 */
class CustomersTest {

    /**
     * Returns the first listed customer whose company matches exactly, or null when none does;
     * every listed customer needs a non-null company or the equals call throws.
     */
    static CustomerDto find(KeyringTestApp.Browser b, String company) throws Exception {
        for (CustomerDto c : b.<CustomerListDto_GetMsg>send(new CustomerListDto_GetMsg()).get(0).getList()) {
            if (c.getCompany().equals(company)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Sends one editor operation for a record and drops the reply; a refusal reaches the caller as
     * the TpfGwtException thrown by send, which the first assertion relies on.
     */
    static void op(KeyringTestApp.Browser b, PtObjectEditorMsg.Op op, DTO rec) throws Exception {
        CustomerDto_PtoeMsg m = new CustomerDto_PtoeMsg();
        m.op = op;
        m.record = rec;
        b.send(m);
    }

    @Test
    void createChangeRemove() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser().logon("admin", "admin");
        CustomerDto c = new CustomerDto();
        c.setName("Ada");
        c.setEmail(null);
        // The company is still unset, so this commit must fail with the mandatory-field message.
        TpfGwtException e = assertThrows(TpfGwtException.class, () -> op(b, PtObjectEditorMsg.Op.COMMIT, c));
        assertEquals("The Company field is mandatory", e.description);

        c.setCompany("Customers Test Ltd");
        op(b, PtObjectEditorMsg.Op.COMMIT, c);
        CustomerDto saved = find(b, "Customers Test Ltd");
        assertEquals("Ada", saved.getName());

        // A message with a count of 100 and no operation reads one page of records; the assertion
        // expects every customer to fit in that page.
        CustomerDto_PtoeMsg page = new CustomerDto_PtoeMsg();
        page.count = 100;
        page = b.<CustomerDto_PtoeMsg>send(page).get(0);
        assertEquals(page.recordCount, page.records.size());

        // The record read back from the list is committed again, and a fresh lookup must show the
        // new city.
        saved.setCity("Lugano");
        op(b, PtObjectEditorMsg.Op.COMMIT, saved);
        assertEquals("Lugano", find(b, "Customers Test Ltd").getCity());

        // Deleting the same record must remove it from the list, so find returns null.
        op(b, PtObjectEditorMsg.Op.DELETE, saved);
        assertNull(find(b, "Customers Test Ltd"));
    }
}
