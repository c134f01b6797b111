/*
 * Covers the instance editor. newInstance prepares what an instance needs through the customer and
 * licence tests' helpers, op sends editor operations and find pages through every instance to pick
 * one by name. The test commits a new instance, then marks every key of its renewal type as ERROR
 * straight in the database and commits again, expecting the auto-renew warning to turn on. Each
 * check reads back through find, so it sees what the server stored and computed, not the local
 * record.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerDto_PtoeMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceTypeListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceDto_PtoeMsg;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The home page's instance grid; an instance is created for a customer and a
 * licence type from the lookup lists, changed and removed; an auto-renewed instance whose type
 * has no unused key left is flagged.
 */
class QmInstancesTest {

    /** A customer and a licence type with one unused key, for an instance. */
    static QmInstanceDto newInstance(KeyringTestApp.Browser b, String name, int agents) throws Exception {
        // Adds one key for a type with the given agent count and a 365-day term, so that type
        // exists with an unused key; 31 agents gives the text Q31-k-1:QM-31/1/365.
        LicencesTest.add(b, "Q" + agents + "-k-1:QM-" + agents + "/1/365");
        CustomerDto c = new CustomerDto();
        c.setCompany(name + " Co");
        c.setName("Grace");
        c.setSurname("Hopper");
        // The customer is committed first and read back by company, so the instance points at a
        // stored customer.
        CustomersTest.op(b, PtObjectEditorMsg.Op.COMMIT, c);

        QmInstanceDto i = new QmInstanceDto();
        i.setName(name);
        i.setCustomer(CustomersTest.find(b, name + " Co"));
        // Picks the renewal type by agent count; when several types share the count the last one
        // wins, and when none matches the renew type stays unset.
        for (LicenceAvailabilityDto a : b.<LicenceTypeListDto_GetMsg>send(new LicenceTypeListDto_GetMsg()).get(0).getList()) {
            if (a.getLicenceType().getAgents() == agents) {
                i.setRenewType(a.getLicenceType());
            }
        }
        // Auto-renew is switched on here, and the warning check later depends on it.
        i.setHostUsername("robot");
        i.setHostPassword("secret");
        i.setAutoRenewEnabled(true);
        return i;
    }

    static void op(KeyringTestApp.Browser b, PtObjectEditorMsg.Op op, DTO rec) throws Exception {
        QmInstanceDto_PtoeMsg m = new QmInstanceDto_PtoeMsg();
        m.op = op;
        m.record = rec;
        b.send(m);
    }

    static QmInstanceDto find(KeyringTestApp.Browser b, String name) throws Exception {
        QmInstanceDto_PtoeMsg m = new QmInstanceDto_PtoeMsg();
        // Asks for up to 1000 rows in one page and checks the page holds every record, so an
        // instance beyond that limit fails the assertion instead of going unseen.
        m.count = 1000;
        m = b.<QmInstanceDto_PtoeMsg>send(m).get(0);
        assertEquals(m.recordCount, m.records.size());
        for (DTO d : m.records) {
            if (((QmInstanceDto) d).getName().equals(name)) {
                return (QmInstanceDto) d;
            }
        }
        return null;
    }

    @Test
    void createChangeRemove() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser().logon("admin", "admin");
        QmInstanceDto i = newInstance(b, "Instances test", 31);
        // The host URL starts empty and is set only in the second commit, so that commit visibly
        // changes the stored record.
        i.setHostUrl(null);
        op(b, PtObjectEditorMsg.Op.COMMIT, i);

        QmInstanceDto saved = find(b, "Instances test");
        assertEquals("Instances test Co", saved.getCustomer().getCompany());
        LicenceTypeDto type = saved.getRenewType();
        assertEquals(31, type.getAgents());
        // A fresh instance has no current licence and, with an unused key of its type left, no
        // warning.
        assertNull(saved.getCurrentLicence());
        assertFalse(saved.getAutoRenewWarning());

        // the type's only key is used up: the instance is flagged
        try (Connection c = KeyringTestApp.db(); Statement st = c.createStatement()) {
            // Marking every licence of this type as ERROR leaves it no unused key; the type id
            // comes from the stored record, so only this type's keys change.
            st.executeUpdate("UPDATE licences SET status = 'ERROR' WHERE id_type = " + type.getId());
        }
        saved.setHostUrl("http://127.0.0.1:1/");
        // The second commit changes only the host URL, and the read back must show it together
        // with the warning.
        op(b, PtObjectEditorMsg.Op.COMMIT, saved);
        saved = find(b, "Instances test");
        assertEquals("http://127.0.0.1:1/", saved.getHostUrl());
        assertTrue(saved.getAutoRenewWarning());

        // Deleting the stored record must remove it from the list.
        op(b, PtObjectEditorMsg.Op.DELETE, saved);
        assertNull(find(b, "Instances test"));
    }
}
