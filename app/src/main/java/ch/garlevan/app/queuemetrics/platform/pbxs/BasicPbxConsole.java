package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.Props;
import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.util.List;

/**
 * Base of the PBX drivers. A driver names its properties tree and the actions it can perform, and
 * overrides the methods of those actions; any other action is refused with a UserException.
 * <p>
 * Properties of a driver are read from its tree, per server first: for tree "platform.x" and
 * server "b", key "url" is "platform.x.b.url", else "platform.x.url".
 */
public abstract class BasicPbxConsole implements PBXConsole {

    protected LUser oU = null;
    protected LProperties props = new LProperties();
    protected Connection conn = null;
    /** The page the actions come from, as PlatformFactory was asked. */
    protected PlatformFactory.Page page = PlatformFactory.Page.AGENT;

    /** The root of this driver's properties, e.g. "platform.mirtapbx". */
    public abstract String defaultPropertiesTree();

    /** Whether this driver can perform the action with the current properties. */
    public abstract boolean isEnabledForThisDriver(Platform.PbxFeature feature);

    @Override
    public void setUp(LUser oU, LProperties props, Connection conn) throws TechException {
        this.oU = oU;
        this.props = props;
        this.conn = conn;
    }

    /** The page the actions come from; PlatformFactory sets it before setUp. */
    public void setPage(PlatformFactory.Page page) {
        this.page = page;
    }

    @Override
    public boolean isEnabled(Platform.PbxFeature feature) {
        return feature != null && isEnabledForThisDriver(feature);
    }

    // ------------------------------------------------------------------
    // Actions: refused unless the driver overrides them
    // ------------------------------------------------------------------

    @Override
    public void login(PExtension extension, PServer server, PAgentCode code) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.AGENTLOGIN);
    }

    @Override
    public void logout(PServer server, PAgentCode code) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.AGENTLOGOUT);
    }

    @Override
    public void addMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.ADDMEMBER);
    }

    @Override
    public void removeMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.REMOVEMEMBER);
    }

    @Override
    public void pause(PExtension extension, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.PAUSE);
    }

    @Override
    public void unpause(PExtension extension, PServer server, PAgentCode agent) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.UNPAUSE);
    }

    @Override
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.CALLOUTCOME);
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId uniqueid, PCallFtr ftrCode) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.ADDFEATURECODE);
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftrCode) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.REMOVEFEATURECODE);
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.WRITE_INFO_VAR);
    }

    @Override
    public void transfer(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.TRANSFER);
    }

    @Override
    public void softHangup(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.SOFTHANGUP);
    }

    @Override
    public void inboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.SPY_INBOUND);
    }

    @Override
    public void outboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.SPY_OUTBOUND);
    }

    @Override
    public void customDial(PExtension channel, PServer server, PQueue queue, PExtension to) throws UserException, TechException {
        throw notOffered(Platform.PbxFeature.CUSTOMDIAL);
    }

    // ------------------------------------------------------------------
    // Helpers for the drivers
    // ------------------------------------------------------------------

    /** The refusal of an action this driver does not perform. */
    protected UserException notOffered(Platform.PbxFeature feature) {
        return new UserException(Str.str("The PBX driver ", getClass().getSimpleName(), " does not perform ", feature));
    }

    /**
     * A property of this driver for the server (see the class comment); def when neither key is
     * set or both are blank.
     */
    public String getPropS(PServer server, String key, String def) {
        String tree = defaultPropertiesTree();
        if (server != null && !server.getId().isEmpty()) {
            String v = props.getS(Str.str(tree, ".", server.getId(), ".", key), "");
            if (!v.isEmpty()) {
                return v;
            }
        }
        String v = props.getS(Str.str(tree, ".", key), "");
        return v.isEmpty() ? def : v;
    }

    /**
     * A boolean property of this driver for the server, read as getPropS does: "true", "yes",
     * "1" and "on" are true.
     */
    public boolean getPropB(PServer server, String key, boolean def) {
        String v = getPropS(server, key, "");
        return v.isEmpty() ? def : Str.isAny(Str.lc(v), "true", "yes", "1", "on");
    }

    /** Whether agents log on at any free phone (property default.hotdesking). */
    public boolean isHotdeskingEnabled() {
        return Props.isHotdesking(props);
    }

    /**
     * A new id for queue-log events the app writes itself rather than the PBX, e.g.
     * "QM-1700000000123-4821".
     */
    public PUnqId uniqueIdQm() {
        return new PUnqId(Str.str("QM-", System.currentTimeMillis(), "-", U.randomInt(1000, 9999)));
    }

    /** The queue of events that belong to no queue. */
    public PQueue queueNone() {
        return new PQueue("NONE");
    }

    /** The agent code of the user acting: the login, e.g. "agent/101". */
    public PAgentCode getCurrentAgentCode() {
        return new PAgentCode(oU == null ? "" : oU.getLogin());
    }
}
