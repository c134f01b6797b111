/*
 * Checks AsteriskConsole. It covers which actions the console offers according to the
 * callfile.<action>.enabled settings, and how buildOriginate turns the dialplan templates, with
 * their per-server overrides, into the text of an AMI Originate action. It also checks that a
 * disabled action fails with UserException before any connection is made. An action whose channel
 * or manager setting is missing or unusable fails with TechException.
 */
package ch.garlevan.app.queuemetrics.platform.pbxs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import org.junit.jupiter.api.Test;

class AsteriskConsoleTest {

    /**
     * Casts the console the factory builds for platform.pbx=asterisk. The page passed in becomes
     * QM_SOURCE in the originate variables.
     */
    private static AsteriskConsole console(PlatformFactory.Page page, String... props) throws Exception {
        return (AsteriskConsole) PlatformFactory.getPbxConsole(new LUser("3", "robot", "", "", "1", "", "", "0"),
                LProperties.setup(props), null, page);
    }

    @Test
    void actionsAreOfferedByTheirCallfileSettings() throws Exception {
        // Only an enabled flag set to true turns an action on, and an unset flag means off.
        // SENDTEXT stays off even though its flag is true here.
        AsteriskConsole c = console(PlatformFactory.Page.AGENT, "platform.pbx=asterisk",
                "callfile.pause.enabled=true", "callfile.unpause.enabled=false", "callfile.sendtext.enabled=true");
        assertTrue(c.isEnabled(PbxFeature.PAUSE));
        assertFalse(c.isEnabled(PbxFeature.UNPAUSE));
        assertFalse(c.isEnabled(PbxFeature.AGENTLOGIN));
        assertFalse(c.isEnabled(PbxFeature.SENDTEXT));
        // refused before any connection is tried
        assertThrows(UserException.class, () -> c.unpause(new PExtension("SIP/201"), PServer.empty(), new PAgentCode("agent/101")));
    }

    @Test
    void originateFillsTheDialplanTemplatesPerServer() throws Exception {
        AsteriskConsole c = console(PlatformFactory.Page.REALTIME, "platform.pbx=asterisk",
                "callfile.pause.enabled=true",
                "callfile.pause.channel=Local/$AG@queuemetrics/n",
                "callfile.pause.extension=10",
                "callfile.pause.context=queuemetrics",
                "callfile.b.pause.extension=$EX-$PA$CI");
        // Worked example. For server b, callfile.b.pause.extension overrides
        // callfile.pause.extension, so Exten is $EX-$PA$CI. With EX = SIP/201, PA = "lunch break"
        // (the pipe becomes a space) and CI unset and therefore empty, Exten reads SIP/201-lunch
        // break. $AG takes 101, the agent code without its "agent/" prefix. Context comes from the
        // unprefixed setting, because server b has none of its own.
        String a = c.buildOriginate(PbxFeature.PAUSE, new PServer("b"), AsteriskConsole.vals()
                .agent(new PAgentCode("agent/101")).put(AsteriskConsole.Tok.EX, new PExtension("SIP/201"))
                .put(AsteriskConsole.Tok.PA, new PPause("lunch|break"))).toString();
        assertTrue(a.startsWith("Action: Originate\r\nActionID: AID"), a);
        assertTrue(a.contains("\r\nChannel: Local/101@queuemetrics/n\r\nExten: SIP/201-lunch break\r\nContext: queuemetrics\r\n"), a);
        // Every value is also passed as a QM_ variable, followed by the user's login, the page,
        // and the blank line that ends the action.
        assertTrue(a.contains("\r\nVariable: QM_AGENT=101\r\nVariable: QM_EXTENSION=SIP/201\r\nVariable: QM_PAUSE=lunch break\r\n"
                + "Variable: QM_LOGIN=robot\r\nVariable: QM_SOURCE=REALTIME\r\n\r\n"), a);
    }

    @Test
    void missingSettingsAreTechnicalErrors() throws Exception {
        // The action is enabled and a manager is reachable, but no channel template exists, which
        // is a setup error and not a user error.
        PBXConsole noChannel = console(PlatformFactory.Page.AGENT, "platform.pbx=asterisk", "callfile.pause.enabled=true",
                "callfile.dir=tcp:u:p@127.0.0.1");
        assertThrows(TechException.class, () -> noChannel.pause(new PExtension("201"), PServer.empty(), new PAgentCode("agent/1"), new PPause("")));

        AsteriskConsole noManager = console(PlatformFactory.Page.AGENT, "platform.pbx=asterisk", "callfile.pause.enabled=true",
                "callfile.pause.channel=Local/1@x", "callfile.dir=tcp:u:p@127.0.0.1", "cluster.b.manager=file:/tmp/x");
        // Server a has no cluster.a.manager, so its address falls back to callfile.dir. Server b
        // has its own file: manager, which cannot take an Originate, so pausing there fails.
        assertEquals("tcp:u:p@127.0.0.1", noManager.managerAddress(new PServer("a")));
        assertThrows(TechException.class, () -> noManager.pause(new PExtension("201"), new PServer("b"), new PAgentCode("agent/1"), new PPause("")));
    }
}
