/*
 * Drives the key adder and the licence editor's filters from one admin session. The helper add
 * sends pasted key text and returns the reply with its added and skipped counts. Keys added here
 * then show up in the licence-type list with their availability, and that type becomes the filter
 * of a paged licence query. The refused paste comes first, and the later count of 2 added only
 * holds if that paste stored nothing, since it held one of the same keys.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.KeyringTestApp;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceAdder_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceDto_PtoeMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceStatusListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceTypeListDto_GetMsg;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Pasted keys are added (comments and known keys skipped, a malformed line
 * refuses the whole paste); the licence list filters by type and status; the filter lists.
 */
class LicencesTest {

    /**
     * Sends the whole text as one adder message and returns the first reply, which carries the
     * counts of added and skipped keys.
     */
    static LicenceAdder_Msg add(KeyringTestApp.Browser b, String keys) throws Exception {
        LicenceAdder_Msg m = new LicenceAdder_Msg();
        m.setKeySpecifications(keys);
        return b.<LicenceAdder_Msg>send(m).get(0);
    }

    @Test
    void addKeysThenFilterTheList() throws Exception {
        KeyringTestApp.Browser b = new KeyringTestApp.Browser().logon("admin", "admin");

        // The first line is a valid key but the second is not, so the whole paste must be refused
        // and the message must name the bad line.
        TpfGwtException e = assertThrows(TpfGwtException.class,
                () -> add(b, "LT1-a-1:QM-77/1/30\nnot a key\n"));
        assertTrue(e.description.contains("not a key"), e.description);

        // Trace: the comment line and the blank line are ignored, the first key is added, the
        // padded lowercase second key is added, and the repeated first key is skipped, giving 2
        // added and 1 skipped.
        LicenceAdder_Msg r = add(b, "# two keys of 77 agents\nLT1-a-1:QM-77/1/30\n\n lt1-A-2:qm-77/1/30 \nLT1-a-1:QM-77/1/30\n");
        assertEquals(2, r.getAdded());
        assertEquals(1, r.getSkipped());
        // This key matches the padded lowercase one added above, so a count of 0 shows keys are
        // compared after trimming and without regard to case.
        assertEquals(0, add(b, "LT1-a-2:QM-77/1/30").getAdded());

        // The list built with true must start with an entry whose type id is -1, ahead of the real
        // types; each entry pairs a type with its count of available keys.
        LicenceTypeListDto_GetMsg types = b.<LicenceTypeListDto_GetMsg>send(new LicenceTypeListDto_GetMsg(true)).get(0);
        assertEquals(-1, types.getList().get(0).getLicenceType().getId());
        // The 77-agent type is taken from the server's list, so the filter below uses a stored
        // record; its availability is the 2 new keys and its label is built from the key, so
        // QM-77/1/30 reads QM 77/1, 30 days.
        LicenceTypeDto t77 = null;
        for (LicenceAvailabilityDto a : types.getList()) {
            if (a.getLicenceType().getAgents() == 77) {
                t77 = a.getLicenceType();
                assertEquals(2, a.getAvailability());
                assertEquals("QM 77/1, 30 days", t77.getLabel());
            }
        }

        // A page of up to 15, filtered by this type and by NOT_GENERATED, must find exactly the
        // two new keys.
        LicenceDto_PtoeMsg q = new LicenceDto_PtoeMsg();
        q.count = 15;
        q.setFilterByLicenceTypeDto(t77);
        q.setFilterByLicenceStatus(LicenceStatus.NOT_GENERATED);
        q = b.<LicenceDto_PtoeMsg>send(q).get(0);
        assertEquals(2, q.recordCount);
        for (DTO d : q.records) {
            assertEquals(77, ((LicenceDto) d).getType().getAgents());
        }
        // The reply message is reused with another status; its records are cleared first so the
        // previous page is not sent back with the query.
        q.setFilterByLicenceStatus(LicenceStatus.ACTIVATED);
        q.records.clear();
        assertEquals(0, b.<LicenceDto_PtoeMsg>send(q).get(0).recordCount);

        // The status list built with true starts with LT_UNKNOWN and holds five entries.
        List<LicenceStatus> st = b.<LicenceStatusListDto_GetMsg>send(new LicenceStatusListDto_GetMsg(true)).get(0).getList();
        assertEquals(LicenceStatus.LT_UNKNOWN, st.get(0));
        assertEquals(5, st.size());
    }
}
