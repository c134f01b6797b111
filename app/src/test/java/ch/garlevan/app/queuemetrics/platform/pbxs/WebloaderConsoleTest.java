/*
 * Checks WebloaderConsole, which does not talk to a PBX. Instead it stores each action as a
 * waiting row in the database under the token configured in platform.webloader.<server>.token.
 * StoredPbxAction.loadWaitOps reads the rows for a token back in the order they were added. The
 * console needs a JDBC connection, and without one an action fails with TechException.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;
import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.jupiter.api.Test;

class WebloaderConsoleTest {

    /**
     * The user id "1" is what ends up as sys_user_creazione on the stored rows.
     */
    private static final LUser AGENT = new LUser("1", "agent/101", "", "", "1", "", "", "0");

    @Test
    void actionsWaitInFbActionsUnderTheLoadersToken() throws Exception {
        TestApp.base();
        // A token unique to each run keeps rows from earlier runs out of the count of two below.
        String tok = "tok" + System.nanoTime();
        LProperties p = LProperties.setup("platform.pbx=webloader", "platform.webloader.b.token=" + tok);
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            PBXConsole pc = PlatformFactory.getPbxConsole(AGENT, p, c, PlatformFactory.Page.AGENT);
            // Spying on outbound calls is offered, but sending text is not.
            assertTrue(pc.isEnabled(PbxFeature.SPY_OUTBOUND));
            assertFalse(pc.isEnabled(PbxFeature.SENDTEXT));
            // One action naming two queues is stored as a single row that holds both queues.
            pc.addMember(new PExtension("SIP/201"), new PServer("b"), new PAgentCode("agent/101"), List.of(new PQueue("q1"), new PQueue("q2")));
            // The pipe in the free text is stored as a space, as the last check shows.
            pc.addFeatureCode(new PServer("b"), new PUnqId("123.4"), new PCallFtr("F1", "a|b"));

            List<StoredPbxAction> w = StoredPbxAction.loadWaitOps(c, tok);
            assertEquals(2, w.size());
            assertEquals(PbxFeature.ADDMEMBER, w.get(0).operation);
            assertEquals(List.of("q1", "q2"), w.get(0).queues);
            assertEquals("SIP/201", w.get(0).extension);
            assertEquals(1, w.get(0).sys_user_creazione);
            assertEquals(PbxFeature.ADDFEATURECODE, w.get(1).operation);
            assertEquals("agent/101", w.get(1).agent);
            // The call id and feature code come back through the row's getters, not through plain
            // fields.
            assertEquals("123.4", w.get(1).getCallId().getId());
            assertEquals("F1", w.get(1).getCallFtr().getId());
            assertEquals("a b", w.get(1).getCallFtr().getFreeText());
        }
        // The same properties with a null connection give a console that cannot store its actions.
        PBXConsole noDb = PlatformFactory.getPbxConsole(AGENT, p, null, PlatformFactory.Page.AGENT);
        assertThrows(TechException.class, () -> noDb.logout(new PServer("b"), new PAgentCode("agent/101")));
    }
}
