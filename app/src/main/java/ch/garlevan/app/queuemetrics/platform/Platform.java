package ch.garlevan.app.queuemetrics.platform;

import it.garlevan.tpf.Str;

/**
 * The names shared by the PBX layer: the PBX platforms the app can drive, the actions a PBX
 * console may offer and the features of a dialer.
 */
public class Platform {

    /**
     * The PBX platforms. PlatformFactory.getComputedPbxPlatform picks one from the properties.
     */
    public enum PbxPlatform {
        /** No PBX is set up: no action is offered. */
        NONE,
        /** Asterisk, reached through its manager interface (AMI). */
        ASTERISK,
        /** A PBX that the app cannot reach: actions wait in table fb_actions for its loader. */
        WEBLOADER,
        /** MirtaPBX, through its HTTP API. */
        MIRTAPBX
    }

    /**
     * The actions a PBX console may offer. Each one has a name, onFbAction, that stands for it
     * outside the code: the "operation" column of table fb_actions and the action of a JSON PBX
     * request (e.g. "join" adds the agent to queues, "login" logs the agent on).
     */
    public enum PbxFeature {
        AGENTLOGIN("login"),
        AGENTLOGOUT("logout"),
        ADDMEMBER("join"),
        REMOVEMEMBER("remove"),
        PAUSE("pause"),
        UNPAUSE("unpause"),
        CALLOUTCOME("outcome"),
        ADDFEATURECODE("addfeature"),
        REMOVEFEATURECODE("removefeature"),
        WRITE_INFO_VAR("infovar"),
        CUSTOMDIAL("dial"),
        TRANSFER("transfer"),
        SOFTHANGUP("hangup"),
        SPY_INBOUND("spy"),
        SPY_OUTBOUND("spyout"),
        SENDTEXT("sendtext");

        public final String onFbAction;

        private PbxFeature(String fbAction) {
            this.onFbAction = fbAction;
        }

        /**
         * The feature named by an fb action, ignoring case and blanks around it; null when no
         * feature has that name (or the name is null).
         */
        public static PbxFeature fromFbAction(String fbAction) {
            String s = Str.s(fbAction).trim();
            for (PbxFeature f : values()) {
                if (f.onFbAction.equalsIgnoreCase(s)) {
                    return f;
                }
            }
            return null;
        }
    }

    /**
     * The features of an outbound dialer.
     */
    public enum DialerFeature {
        /** The agent can schedule a recall of a call through the dialer. */
        SCHEDULE_RECALLS
    }
}
