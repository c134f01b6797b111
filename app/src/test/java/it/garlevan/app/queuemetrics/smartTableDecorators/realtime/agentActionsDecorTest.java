/*
 * Checks which action links agentActionsDecor draws into an agent's realtime cell. cell() builds a
 * one-row table and a user holding the given keys, sets the platform through platform.pbx, and
 * returns the decorated agent column. The assertions show that RT_ actions need both the user's
 * key and the platform's support, while MON_ links need only the key. Values passed to the links
 * are URL-encoded, so agent/101 becomes agent%2F101.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import org.junit.jupiter.api.Test;

class agentActionsDecorTest {

    /** A row of REALTIME_callbackAgents_extended: queues (0), agent (1), extension (3), server (11). */
    private static String cell(String platform, String keys) throws Exception {
        LTable lt = new LTable();
        lt.putS(0, 0, "q1");
        lt.putS(0, 1, "agent/101");
        lt.putS(0, 3, "SIP/201");
        lt.putS(0, 11, "b");
        LUser u = new LUser("5", "sup", "", "", "1", keys, "", "0");
        // 3, 0 and 11 name the columns filled above; decorate renders row 0, column 1 (the agent)
        // with width 30.
        return new agentActionsDecor().init(LProperties.setup("platform.pbx=" + platform), u, new LTable(), 3, 0, 11)
                .decorate(lt, 0, 1, "30");
    }

    @Test
    void actionsNeedTheUsersKeyAndThePlatformsFeature() throws Exception {
        String c = cell("webloader", "RT_REMOVEMEMBER RT_PAUSEAGENT RT_SENDTEXTAGENT MON_VNC");
        assertTrue(c.contains("javascript:removeMember('agent%2F101','SIP%2F201','q1','b')"), c);
        assertTrue(c.contains("javascript:pauseAgent('agent%2F101','SIP%2F201','b')"), c);
        assertTrue(c.contains("javascript:openVnc('agent%2F101')"), c);
        assertFalse(c.contains("unPauseAgent"), "no RT_UNPAUSEAGENT key");
        assertFalse(c.contains("sendText"), "no platform sends text");
        assertFalse(c.contains("openIm"), "no MON_IM key");

        // With platform none the rule runs the other way: MON_IM alone yields the IM link, while
        // RT_PAUSEAGENT, though held, draws no pause link.
        String none = cell("none", "RT_PAUSEAGENT MON_IM");
        assertTrue(none.contains("javascript:openIm('agent%2F101')") && !none.contains("pauseAgent"), none);
    }
}
