package it.garlevan.app.queuemetrics.xmlrpc.services;

import ch.garlevan.app.queuemetrics.platform.PBXConsole;
import ch.garlevan.app.queuemetrics.platform.Platform;
import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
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
import it.garlevan.app.queuemetrics.xmlrpc.json.QmPbxActionVector;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.transaction.servlets.auth.HttpCredentials;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries out one PBX action (a QmPbxActionVector) through the PBX console that PlatformFactory
 * picks from the properties, on behalf of a user: the one authenticate() logged on with the
 * request's credentials, else the user logged on in the session.
 * <p>
 * The vector's action is the feature's fb name (Platform.PbxFeature.onFbAction: login, logout,
 * join, remove, pause, unpause, outcome, addfeature, removefeature, infovar, dial, transfer,
 * hangup, spy, spyout). Positional optValues: the feature code and its text (addfeature,
 * removefeature), the variable's name and value (infovar). The first queue is the queue of the
 * actions that take one (infovar, dial, spy). On success resultStatus is "OK".
 */
public class QmPbxActionsService {

    private static final Logger logger = LoggerFactory.getLogger(QmPbxActionsService.class);

    Connection conn = null;
    LProperties props = null;
    HttpServletRequest request = null;
    ServletContext context = null;
    LUser user = null;

    public void init(Connection conn, LProperties props, HttpServletRequest request, ServletContext context) {
        this.conn = conn;
        this.props = props;
        this.request = request;
        this.context = context;
    }

    /**
     * Logs the request's credentials (HTTP Basic, or AUTH_logon / AUTH_password) on; the actions
     * then run as that user.
     *
     * @throws UserException unknown user, wrong password or disabled user
     */
    public HttpCredentials authenticate() throws UserException, TechException {
        HttpCredentials c = HttpCredentials.fromRequest(request);
        user = FA.logOn(conn, props, c.login, c.password);
        return c;
    }

    /**
     * Performs the action and gives back the vector with its resultStatus.
     *
     * @throws UserException unknown action, no user, or an action the console does not offer
     */
    public QmPbxActionVector process(QmPbxActionVector v) throws UserException, TechException {
        Platform.PbxFeature f = Platform.PbxFeature.fromFbAction(v.getAction());
        if (f == null) {
            throw new UserException("Unknown PBX action '" + v.getAction() + "'");
        }
        PBXConsole pbx = PlatformFactory.getPbxConsole(actingUser(), props, conn, PlatformFactory.Page.AGENT);

        PExtension ext = new PExtension(Str.s(v.getExtension()));
        PServer srv = new PServer(Str.s(v.getServer()));
        PAgentCode agent = new PAgentCode(Str.s(v.getAgent()));
        PUnqId call = new PUnqId(Str.s(v.getCallid()));
        PExtension target = new PExtension(Str.s(v.getTargetext()));
        List<PQueue> queues = new ArrayList<>();
        if (v.getQueues() != null) {
            for (String q : v.getQueues()) {
                if (!Str.s(q).trim().isEmpty()) {
                    queues.add(new PQueue(q.trim()));
                }
            }
        }
        PQueue queue = queues.isEmpty() ? new PQueue("") : queues.get(0);

        switch (f) {
            case AGENTLOGIN:
                pbx.login(ext, srv, agent);
                break;
            case AGENTLOGOUT:
                pbx.logout(srv, agent);
                break;
            case ADDMEMBER:
                pbx.addMember(ext, srv, agent, queues);
                break;
            case REMOVEMEMBER:
                pbx.removeMember(ext, srv, agent, queues);
                break;
            case PAUSE:
                pbx.pause(ext, srv, agent, new PPause(Str.s(v.getPause())));
                break;
            case UNPAUSE:
                pbx.unpause(ext, srv, agent);
                break;
            case CALLOUTCOME:
                pbx.callOutcome(srv, call, new POutcome(Str.s(v.getOutcome())));
                break;
            case ADDFEATURECODE:
                pbx.addFeatureCode(srv, call, new PCallFtr(opt(v, 0), opt(v, 1)));
                break;
            case REMOVEFEATURECODE:
                pbx.removeFeatureCode(srv, call, new PCallFtr(opt(v, 0), opt(v, 1)));
                break;
            case WRITE_INFO_VAR:
                pbx.writeInfoVar(srv, call, queue, new PVarName(opt(v, 0)), new PVarValue(opt(v, 1)));
                break;
            case CUSTOMDIAL:
                pbx.customDial(ext, srv, queue, target);
                break;
            case TRANSFER:
                pbx.transfer(ext, srv, call, agent, target);
                break;
            case SOFTHANGUP:
                pbx.softHangup(ext, srv, call, agent);
                break;
            case SPY_INBOUND:
                pbx.inboundMonitor(v.getSpyMode(), ext, srv, agent, target, ext, call, queue, "", call);
                break;
            case SPY_OUTBOUND:
                pbx.outboundMonitor(v.getSpyMode(), ext, srv, agent, target, ext, call, queue, "", call);
                break;
            default:
                throw new UserException("PBX action '" + v.getAction() + "' can't be sent through the console");
        }
        logger.info("PBX action {} done for {}", f, actingUser().getLogin());
        v.setResultStatus("OK");
        return v;
    }

    /** The authenticated user, else the session's; refused when neither is logged on. */
    private LUser actingUser() throws UserException {
        if (user == null && request != null) {
            Object u = request.getSession().getAttribute("TPF_USER");
            if (u instanceof LUser && ((LUser) u).getNumericUserId() > 0) {
                user = (LUser) u;
            }
        }
        if (user == null) {
            throw new UserException("Not logged on");
        }
        return user;
    }

    private static String opt(QmPbxActionVector v, int i) {
        List<String> o = v.getOptValues();
        return o != null && o.size() > i ? Str.s(o.get(i)) : "";
    }
}
