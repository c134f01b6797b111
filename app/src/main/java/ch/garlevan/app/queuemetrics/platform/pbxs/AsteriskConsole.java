package ch.garlevan.app.queuemetrics.platform.pbxs;

import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.Platform.PbxFeature;

import it.garlevan.app.queuemetrics.asterisk.manager.AstManager;
import it.garlevan.app.queuemetrics.asterisk.manager.MgrAction;
import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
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
import it.garlevan.app.queuemetrics.liveData.actions.StringContainer;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asterisk, driven through its manager interface (AMI). Each action places a call into the
 * dialplan, which carries the action out: the manager is asked to Originate from the channel to
 * extension@context that the action's properties give,
 * <pre>
 * callfile.&lt;action&gt;.enabled    true to offer the action (default false)
 * callfile.&lt;action&gt;.channel    e.g. Local/$EX@queuemetrics/n
 * callfile.&lt;action&gt;.extension  e.g. 10
 * callfile.&lt;action&gt;.context    e.g. queuemetrics
 * </pre>
 * where &lt;action&gt; is the feature's name in lower case (agentlogin, addmember, pause, spy_inbound,
 * ...). In channel and extension, $AG is the agent's number (agent/101 gives 101), $EX the agent's
 * extension, $EM the other party (the number dialled, the transfer destination, the supervisor's
 * phone), $QQ the queue, $PA the pause code, $CI the call's unique id, $OU the outcome, $FC and $FT
 * the feature code and its text, $VN and $VV a variable's name and value, $SM the spy mode. The
 * same values reach the dialplan as channel variables (QM_AGENT, QM_EXTENSION, QM_TARGET, ...; see
 * Tok), with QM_LOGIN (the user acting) and QM_SOURCE (AGENT or REALTIME page).
 * <p>
 * The manager is "callfile.dir" (tcp:login:password@host:port), or "cluster.&lt;server&gt;.manager"
 * for a cluster server.
 */
public class AsteriskConsole extends BasicPbxConsole {

    private static final Logger logger = LoggerFactory.getLogger(AsteriskConsole.class);

    /** The values of an action: placeholder $XX in the properties, channel variable QM_... */
    enum Tok {
        AG("QM_AGENT"),
        EX("QM_EXTENSION"),
        EM("QM_TARGET"),
        QQ("QM_QUEUE"),
        PA("QM_PAUSE"),
        CI("QM_CALLID"),
        OU("QM_OUTCOME"),
        FC("QM_FEATURE"),
        FT("QM_FEATURE_TEXT"),
        VN("QM_VARNAME"),
        VV("QM_VARVALUE"),
        SM("QM_SPYMODE");

        final String chanVar;

        Tok(String chanVar) {
            this.chanVar = chanVar;
        }
    }

    @Override
    public String defaultPropertiesTree() {
        return "callfile";
    }

    /**
     * An action is offered when its "callfile.&lt;action&gt;.enabled" is true; SENDTEXT, which no
     * console method sends, never is.
     */
    @Override
    public boolean isEnabledForThisDriver(Platform.PbxFeature feature) {
        return feature != PbxFeature.SENDTEXT
                && props.getB(Str.str("callfile.", actionName(feature), ".enabled"), false);
    }

    static String actionName(PbxFeature f) {
        return Str.lc(f.name());
    }

    // ------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------

    @Override
    public void login(PExtension extension, PServer server, PAgentCode code) throws UserException, TechException {
        run(PbxFeature.AGENTLOGIN, server, vals().agent(code).put(Tok.EX, extension));
    }

    @Override
    public void logout(PServer server, PAgentCode code) throws UserException, TechException {
        run(PbxFeature.AGENTLOGOUT, server, vals().agent(code));
    }

    /** One call for each queue. */
    @Override
    public void addMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        for (PQueue q : qList) {
            run(PbxFeature.ADDMEMBER, server, vals().agent(code).put(Tok.EX, extension).queue(q));
        }
    }

    /** One call for each queue. */
    @Override
    public void removeMember(PExtension extension, PServer server, PAgentCode code, List<PQueue> qList) throws UserException, TechException {
        for (PQueue q : qList) {
            run(PbxFeature.REMOVEMEMBER, server, vals().agent(code).put(Tok.EX, extension).queue(q));
        }
    }

    @Override
    public void pause(PExtension extension, PServer server, PAgentCode agent, PPause pause) throws UserException, TechException {
        run(PbxFeature.PAUSE, server, vals().agent(agent).put(Tok.EX, extension).put(Tok.PA, pause));
    }

    @Override
    public void unpause(PExtension extension, PServer server, PAgentCode agent) throws UserException, TechException {
        run(PbxFeature.UNPAUSE, server, vals().agent(agent).put(Tok.EX, extension));
    }

    @Override
    public void callOutcome(PServer server, PUnqId uniqueId, POutcome outcome) throws UserException, TechException {
        run(PbxFeature.CALLOUTCOME, server, vals().agent(getCurrentAgentCode()).put(Tok.CI, uniqueId).put(Tok.OU, outcome));
    }

    @Override
    public void addFeatureCode(PServer server, PUnqId uniqueid, PCallFtr ftrCode) throws UserException, TechException {
        run(PbxFeature.ADDFEATURECODE, server, vals().agent(getCurrentAgentCode()).put(Tok.CI, uniqueid).feature(ftrCode));
    }

    @Override
    public void removeFeatureCode(PServer server, PUnqId uniqueId, PCallFtr ftrCode) throws UserException, TechException {
        run(PbxFeature.REMOVEFEATURECODE, server, vals().agent(getCurrentAgentCode()).put(Tok.CI, uniqueId).feature(ftrCode));
    }

    @Override
    public void writeInfoVar(PServer server, PUnqId uniqueId, PQueue queue, PVarName varName, PVarValue varValue) throws UserException, TechException {
        run(PbxFeature.WRITE_INFO_VAR, server, vals().put(Tok.CI, uniqueId).queue(queue).put(Tok.VN, varName).put(Tok.VV, varValue));
    }

    @Override
    public void transfer(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code, PExtension destination) throws UserException, TechException {
        run(PbxFeature.TRANSFER, server, vals().agent(code).put(Tok.EX, extension).put(Tok.CI, uniqueId).put(Tok.EM, destination));
    }

    @Override
    public void softHangup(PExtension extension, PServer server, PUnqId uniqueId, PAgentCode code) throws UserException, TechException {
        run(PbxFeature.SOFTHANGUP, server, vals().agent(code).put(Tok.EX, extension).put(Tok.CI, uniqueId));
    }

    @Override
    public void inboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        run(PbxFeature.SPY_INBOUND, server, spyVals(mode, channel, agentCode, from, queue, interceptUnqId));
    }

    @Override
    public void outboundMonitor(SpyMode mode, PExtension channel, PServer server, PAgentCode agentCode, PExtension from, PExtension to,
            PUnqId uniqueId, PQueue queue, String password, PUnqId interceptUnqId) throws UserException, TechException {
        run(PbxFeature.SPY_OUTBOUND, server, spyVals(mode, channel, agentCode, from, queue, interceptUnqId));
    }

    @Override
    public void customDial(PExtension channel, PServer server, PQueue queue, PExtension to) throws UserException, TechException {
        run(PbxFeature.CUSTOMDIAL, server, vals().put(Tok.EX, channel).queue(queue).put(Tok.EM, to));
    }

    private Vals spyVals(SpyMode mode, PExtension channel, PAgentCode agentCode, PExtension from, PQueue queue, PUnqId interceptUnqId) {
        Vals v = vals().agent(agentCode).put(Tok.EX, channel).put(Tok.EM, from).put(Tok.CI, interceptUnqId).queue(queue);
        v.m.put(Tok.SM, mode.name());
        return v;
    }

    // ------------------------------------------------------------------
    // The call into the dialplan
    // ------------------------------------------------------------------

    /** The values of one action. */
    static class Vals {
        final Map<Tok, String> m = new EnumMap<>(Tok.class);

        Vals put(Tok t, StringContainer v) {
            m.put(t, v.getQlogSafeValue());
            return this;
        }

        Vals agent(PAgentCode a) {
            m.put(Tok.AG, StringContainer.makeQlogSafeValue(a.asCode()));
            return this;
        }

        Vals queue(PQueue q) {
            m.put(Tok.QQ, StringContainer.makeQlogSafeValue(q.getQueueId()));
            return this;
        }

        Vals feature(PCallFtr f) {
            m.put(Tok.FC, StringContainer.makeQlogSafeValue(f.getId()));
            m.put(Tok.FT, f.getQlogSafeFreeText());
            return this;
        }
    }

    static Vals vals() {
        return new Vals();
    }

    /**
     * The Originate that carries out the action.
     *
     * @throws UserException when the action is not offered
     * @throws TechException when its channel is not set
     */
    MgrAction buildOriginate(PbxFeature f, PServer server, Vals v) throws UserException, TechException {
        if (!isEnabled(f)) {
            throw notOffered(f);
        }
        String a = actionName(f);
        String channel = subst(getPropS(server, a + ".channel", ""), v);
        if (channel.isEmpty()) {
            throw new TechException(Str.str("Property callfile.", a, ".channel is not set"));
        }
        String exten = subst(getPropS(server, a + ".extension", ""), v);
        String context = getPropS(server, a + ".context", "");

        List<String> vars = new ArrayList<>();
        for (Map.Entry<Tok, String> e : v.m.entrySet()) {
            vars.add(e.getKey().chanVar + "=" + e.getValue());
        }
        vars.add("QM_LOGIN=" + StringContainer.makeQlogSafeValue(oU == null ? "" : oU.getLogin()));
        vars.add("QM_SOURCE=" + page.name());
        return MgrAction.Originate(channel, exten, context, "", Str.join(vars, "|"));
    }

    /** The text with each $XX of the action replaced by its value, or by "" when it has none. */
    static String subst(String template, Vals v) {
        String s = template;
        for (Tok t : Tok.values()) {
            s = s.replace("$" + t.name(), Str.s(v.m.get(t)));
        }
        return s;
    }

    /**
     * The manager address for the server: its cluster.&lt;server&gt;.manager when set, else
     * callfile.dir.
     */
    String managerAddress(PServer server) {
        String uri = "";
        if (server != null && !server.getId().isEmpty()) {
            uri = props.getS(Str.str("cluster.", server.getId(), ".manager"), "");
        }
        return uri.isEmpty() ? props.getS("callfile.dir", "") : uri;
    }

    /** The "Message" of the first row of an answer block, "" if it has none. */
    private static String message(LTitledTable t) {
        for (int c = 0; c < t.nCols(); c++) {
            if (t.getColumnName(c).equalsIgnoreCase("Message")) {
                return t.getS(0, c);
            }
        }
        return "";
    }

    private void run(PbxFeature f, PServer server, Vals v) throws UserException, TechException {
        MgrAction originate = buildOriginate(f, server, v);
        String uri = managerAddress(server);
        if (TcpURI.build(uri).type != TcpURI.Type.TCP) {
            throw new TechException(Str.str("No manager address (tcp:...) for server '", server == null ? "" : server.getId(), "'"));
        }

        AstManager mgr = new AstManager();
        try {
            mgr.connectFromUri(uri);
            mgr.sendCommand(originate);
            LTitledTable err = mgr.getBlock("Error");
            if (err.numRows() > 0) {
                throw new TechException(Str.str("The PBX refused ", f, ": ", message(err)));
            }
            if (!mgr.parseCompleted()) {
                throw new TechException(Str.str("No answer from the PBX to ", f));
            }
            logger.info("Sent {} for {} to {}", f, v.m, TcpURI.build(uri));
            try {
                mgr.sendCommand(MgrAction.LogOff());
            } catch (TechException e) {
                logger.warn("Manager logoff failed: {}", e.toString());
            }
        } finally {
            mgr.disconnect();
        }
    }
}
