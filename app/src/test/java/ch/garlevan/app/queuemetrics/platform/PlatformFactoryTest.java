/*
 * Checks PlatformFactory. One test covers which PbxPlatform a property set resolves to, either
 * named in platform.pbx or worked out from the Mirta base URL and the manager addresses. Another
 * covers which console class each platform yields, and shows that the consoles built from empty
 * settings offer no feature and refuse calls with UserException. The last covers the lenient
 * parsing of feature-bar actions and spy modes.
 */
package ch.garlevan.app.queuemetrics.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxPlatform;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.UserException;

import org.junit.jupiter.api.Test;

class PlatformFactoryTest {

    /**
     * Builds the properties from "key=value" strings and returns only the platform they resolve
     * to.
     */
    private static PbxPlatform platform(String... props) {
        return PlatformFactory.getComputedPbxPlatform(LProperties.setup(props));
    }

    @Test
    void platformIsNamedOrWorkedOutFromTheSettings() {
        // An explicit platform.pbx wins over a tcp manager in callfile.dir.
        assertEquals(PbxPlatform.WEBLOADER, platform("platform.pbx=webloader", "callfile.dir=tcp:a:b@h"));
        // An unrecognised name gives NONE rather than falling back to the tcp address.
        assertEquals(PbxPlatform.NONE, platform("platform.pbx=pabx", "callfile.dir=tcp:a:b@h"));
        assertEquals(PbxPlatform.MIRTAPBX, platform("platform.mirtapbx.baseurl=http://m", "callfile.dir=tcp:a:b@h"));
        // With an empty callfile.dir, a tcp manager on any listed cluster server, here b, is
        // enough to choose Asterisk. A file callfile.dir with an fsw manager gives NONE instead.
        assertEquals(PbxPlatform.ASTERISK, platform("callfile.dir=", "cluster.servers=a|b", "cluster.b.manager=tcp:u:p@10.0.0.2"));
        assertEquals(PbxPlatform.NONE, platform("callfile.dir=file:/tmp/x", "cluster.servers=a", "cluster.a.manager=fsw:x@h"));
    }

    @Test
    void factoryGivesTheConsoleOfThePlatform() throws Exception {
        LUser u = new LUser("7", "agent/101", "", "", "1", "", "", "0");
        // Each pair is a platform.pbx value and the simple class name of the console expected for
        // it. The WEBLOADER entry shows that the name is read regardless of case.
        for (String[] c : new String[][] {{"asterisk", "AsteriskConsole"}, {"WEBLOADER", "WebloaderConsole"},
                {"mirtapbx", "MirtaConsole"}, {"none", "NoPbxConsole"}}) {
            PBXConsole pc = PlatformFactory.getPbxConsole(u, LProperties.setup("platform.pbx=" + c[0]), null, PlatformFactory.Page.AGENT);
            assertEquals(c[1], pc.getClass().getSimpleName());
        }
        // Empty properties give a console with every PbxFeature off, and its actions throw
        // UserException.
        PBXConsole none = PlatformFactory.getPbxConsole(u, new LProperties(), null, PlatformFactory.Page.REALTIME);
        for (PbxFeature f : PbxFeature.values()) {
            assertFalse(none.isEnabled(f), f.name());
        }
        assertThrows(UserException.class, () -> none.logout(null, null));

        // The dialer console built from empty settings likewise offers no recall scheduling and
        // refuses addCall.
        DialerConsole d = PlatformFactory.getDialerConsole(u, new LProperties(), null);
        assertFalse(d.isEnabled(Platform.DialerFeature.SCHEDULE_RECALLS));
        assertThrows(UserException.class, () -> d.addCall(null, null, null, null, null, null, null));
    }

    @Test
    void namesFromOutsideAreReadLeniently() {
        // Surrounding blanks and case are ignored. The match is made on the feature's onFbAction
        // name, not its enum name, so "addmember" gives null.
        assertEquals(PbxFeature.ADDMEMBER, PbxFeature.fromFbAction(" JOIN "));
        assertEquals(PbxFeature.AGENTLOGIN, PbxFeature.fromFbAction(PbxFeature.AGENTLOGIN.onFbAction));
        assertNull(PbxFeature.fromFbAction("addmember"));
        assertNull(PbxFeature.fromFbAction(null));
        // An unknown value or null falls back to SPY.
        assertEquals(PBXConsole.SpyMode.WHISPER, PBXConsole.SpyMode.getSpyModeFromString("whisper"));
        assertEquals(PBXConsole.SpyMode.SPY, PBXConsole.SpyMode.getSpyModeFromString("shout"));
        assertEquals(PBXConsole.SpyMode.SPY, PBXConsole.SpyMode.getSpyModeFromString(null));
    }
}
