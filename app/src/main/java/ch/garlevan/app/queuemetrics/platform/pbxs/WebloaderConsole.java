package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;
import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.liveData.actions.PAgentCode;
import it.garlevan.app.queuemetrics.liveData.actions.PCallFtr;
import it.garlevan.app.queuemetrics.liveData.actions.PChanVar;
import it.garlevan.app.queuemetrics.liveData.actions.PExtension;
import it.garlevan.app.queuemetrics.liveData.actions.POutcome;
import it.garlevan.app.queuemetrics.liveData.actions.PPause;
import it.garlevan.app.queuemetrics.liveData.actions.PQueue;
import it.garlevan.app.queuemetrics.liveData.actions.PServer;
import it.garlevan.app.queuemetrics.liveData.actions.PUnqId;
import it.garlevan.app.queuemetrics.liveData.actions.PVarName;
import it.garlevan.app.queuemetrics.liveData.actions.PVarValue;
import it.garlevan.app.queuemetrics.liveData.actions.StringContainer;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.List;

/**
 * A PBX the app cannot reach (platform WEBLOADER): each action is stored in table fb_actions with
 * status "wait", and the loader at the PBX site, which uploads the queue log with its token,
 * learns there that actions wait for it, fetches and runs them.
 * <p>
 * The actions of a server wait under its token: property "platform.webloader.&lt;server&gt;.token",
 * else "platform.webloader.token", else the server id. The values of an action go in its
 * params: PAUSE, CALLID, OUTCOME, FEATCODE and FEATTEXT, VARNAME and VARVALUE, TARGETEXT (the
 * number dialled, the transfer destination, the supervisor's phone), SPYMODE.
 */
public class WebloaderConsole extends BasicPbxConsole {

    @Override
    public String defaultPropertiesTree() {
        return "platform.webloader";
    }

    /** Every action but SENDTEXT, which no console method sends. */
    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        return feature != PbxFeature.SENDTEXT;
    }

    @Override
    public void login(PExtension extension, PServer server, PAgentCode code) throws UserException, TechException {
        store(action(PbxFeature.AGENTLOGIN, server, extension, code));
    }

    @Override
    public void logout(PServer server, PAgentCode code) throws UserException, TechException {
        store(action(PbxFeature.AGENTLOGOUT, server, null, code));
    }

    /** One action for all the queues. */
    @Override
    public void addMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        StoredPbxAction a = action(PbxFeature.ADDMEMBER, server, extension, code);
        a.queues = queueIds(qList);
        store(a);
    }

    /** One action for all the queues. */
    @Override
    public void removeMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        StoredPbxAction a = action(PbxFeature.REMOVEMEMBER, server, extension, code);
        a.queues = queueIds(qList);
        store(a);
    }

    @Override
    public void pause(PExtension extension, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException {
        store(action(PbxFeature.PAUSE, server, extension, agent), "PAUSE", pause.getId());
    }

    @Override
    public void unpause(PExtension extension, PServer server, PAgentCode agent) throws UserException, TechException {
        store(action(PbxFeature.UNPAUSE, server, extension, agent));
    }

    @Override
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException {
        store(action(PbxFeature.CALLOUTCOME, server, null, getCurrentAgentCode()),
                "CALLID", uniqueId.getId(), "OUTCOME", outcome.getId());
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId uniqueid, PCallFtr ftrCode) throws UserException, TechException {
        store(action(PbxFeature.ADDFEATURECODE, server, null, getCurrentAgentCode()),
                "CALLID", uniqueid.getId(), "FEATCODE", ftrCode.getId(), "FEATTEXT", ftrCode.getFreeText());
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftrCode) throws UserException, TechException {
        store(action(PbxFeature.REMOVEFEATURECODE, server, null, getCurrentAgentCode()),
                "CALLID", uniqueId.getId(), "FEATCODE", ftrCode.getId(), "FEATTEXT", ftrCode.getFreeText());
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
        StoredPbxAction a = action(PbxFeature.WRITE_INFO_VAR, server, null, null);
        a.setQueue(queue.getQueueId());
        store(a, "CALLID", uniqueId.getId(), "VARNAME", varName.getId(), "VARVALUE", varValue.getId());
    }

    @Override
    public void transfer(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
        store(action(PbxFeature.TRANSFER, server, extension, code), "CALLID", uniqueId.getId(), "TARGETEXT", destination.getId());
    }

    @Override
    public void softHangup(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
        store(action(PbxFeature.SOFTHANGUP, server, extension, code), "CALLID", uniqueId.getId());
    }

    @Override
    public void inboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        storeSpy(PbxFeature.SPY_INBOUND, mode, channel, server, agentCode, from, queue, interceptUnqId);
    }

    @Override
    public void outboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        storeSpy(PbxFeature.SPY_OUTBOUND, mode, channel, server, agentCode, from, queue, interceptUnqId);
    }

    @Override
    public void customDial(PExtension channel, PServer server, PQueue queue, PExtension to) throws UserException, TechException {
        StoredPbxAction a = action(PbxFeature.CUSTOMDIAL, server, channel, null);
        a.setQueue(queue.getQueueId());
        store(a, "TARGETEXT", to.getId());
    }

    // ------------------------------------------------------------------

    private void storeSpy(PbxFeature f, SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from,
            PQueue queue, PUnqId interceptUnqId) throws TechException {
        StoredPbxAction a = action(f, server, channel, agentCode);
        a.setQueue(queue.getQueueId());
        store(a, "CALLID", interceptUnqId.getId(), "TARGETEXT", from.getId(), "SPYMODE", mode.name());
    }

    /** A new waiting action of the user, for the server's token. */
    private StoredPbxAction action(PbxFeature f, PServer server, PExtension extension, PAgentCode agent) {
        StoredPbxAction a = new StoredPbxAction();
        a.serverid = getPropS(server, "token", server == null ? "" : server.getId());
        a.operation = f;
        a.extension = extension == null ? "" : extension.getId();
        a.agent = agent == null ? "" : agent.getId();
        a.sys_user_creazione = oU == null ? -1 : oU.getNumericUserId();
        return a;
    }

    private static List<String> queueIds(List<PQueue> qList) {
        List<String> l = new ArrayList<>();
        for (PQueue q : qList) {
            l.add(q.getQueueId());
        }
        return l;
    }

    /**
     * Saves the action with the parameters given as name, value, name, value... (a "|" or a line
     * break in a value becomes a blank, as the stored list is "|"-separated); once in a while old
     * actions are purged.
     */
    private void store(StoredPbxAction a, String... nameValues) throws TechException {
        if (conn == null) {
            throw new TechException("No database connection to store the PBX action " + a.operation);
        }
        List<PChanVar> params = new ArrayList<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(new PChanVar(nameValues[i], StringContainer.makeQlogSafeValue(nameValues[i + 1])));
        }
        a.setParms(params);
        a.save(conn);
        StoredPbxAction.purgeOldStuff(conn);
    }
}
