package ch.garlevan.app.queuemetrics.platform;

import ch.garlevan.app.queuemetrics.platform.pbxs.AsteriskConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.BasicPbxConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.MirtaConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.NoPbxConsole;
import ch.garlevan.app.queuemetrics.platform.pbxs.WebloaderConsole;

import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the PBX and dialer consoles set up for the current properties.
 * <p>
 * The PBX platform (getComputedPbxPlatform) is the one property "platform.pbx" names (NONE,
 * ASTERISK, WEBLOADER or MIRTAPBX, in any case). When it is not set, it is worked out from the
 * other settings: MIRTAPBX when "platform.mirtapbx.baseurl" is set, else ASTERISK when
 * "callfile.dir" or a cluster server's "cluster.&lt;server&gt;.manager" is a manager address
 * (tcp:...), else NONE.
 */
public class PlatformFactory {

    private static final Logger logger = LoggerFactory.getLogger(PlatformFactory.class);

    /** The page a console works for: the agent's own page or the supervisors' realtime page. */
    public enum Page {
        AGENT,
        REALTIME
    }

    public static Platform.PbxPlatform getComputedPbxPlatform(LProperties props) {
        String named = props.getS("platform.pbx", "");
        if (!named.isEmpty()) {
            for (Platform.PbxPlatform p : Platform.PbxPlatform.values()) {
                if (p.name().equalsIgnoreCase(named)) {
                    return p;
                }
            }
            logger.error("Unknown PBX platform '{}' in property platform.pbx: no PBX actions", named);
            return Platform.PbxPlatform.NONE;
        }

        if (!props.getS("platform.mirtapbx.baseurl", "").isEmpty()) {
            return Platform.PbxPlatform.MIRTAPBX;
        }
        for (String uri : managerAddresses(props)) {
            if (TcpURI.build(uri).type == TcpURI.Type.TCP) {
                return Platform.PbxPlatform.ASTERISK;
            }
        }
        return Platform.PbxPlatform.NONE;
    }

    /**
     * The console of the platform, set up for the user acting on the page. The connection may be
     * null when only the features are read.
     */
    public static PBXConsole getPbxConsole(LUser user, LProperties props, Connection conn, Page page) throws TechException {
        BasicPbxConsole c;
        switch (getComputedPbxPlatform(props)) {
            case ASTERISK:
                c = new AsteriskConsole();
                break;
            case WEBLOADER:
                c = new WebloaderConsole();
                break;
            case MIRTAPBX:
                c = new MirtaConsole();
                break;
            default:
                c = new NoPbxConsole();
        }
        c.setPage(page);
        c.setUp(user, props, conn);
        return c;
    }

    /**
     * The dialer console. No dialer driver is part of this build, so it offers no feature.
     */
    public static DialerConsole getDialerConsole(LUser user, LProperties props, Connection conn) throws TechException {
        DialerConsole d = new DialerConsole();
        d.setUp(user, props, conn);
        return d;
    }

    /**
     * The manager addresses of the PBX servers: "callfile.dir", then "cluster.&lt;server&gt;.manager"
     * of each server in "cluster.servers" ("|"-separated).
     */
    private static List<String> managerAddresses(LProperties props) {
        List<String> l = new ArrayList<>();
        l.add(props.getS("callfile.dir", ""));
        for (String s : U.split(props.getS("cluster.servers", ""), "|")) {
            l.add(props.getS("cluster." + s.trim() + ".manager", ""));
        }
        return l;
    }
}
