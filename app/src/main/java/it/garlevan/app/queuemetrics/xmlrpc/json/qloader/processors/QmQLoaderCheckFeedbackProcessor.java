package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.processors;

import ch.garlevan.app.queuemetrics.platform.pbxs.webloader.StoredPbxAction;

import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderCheckFeedbackVector;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionContainer;
import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionResult;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * checkFb: records how the actions the loader ran went (fb_actions: ok, or ko with the reason),
 * then hands it the actions waiting for its token and marks them as sent. Each comes as one
 * command of "name=value" lines: operation, agent, extension, queue ("|"-separated), then the
 * action's values (PAUSE, CALLID, OUTCOME...); host and port are those of the PBX manager
 * (property callfile.dir, tcp:login:password@host:port) when set.
 */
public class QmQLoaderCheckFeedbackProcessor extends QmQLoaderProcessorBase<QmQLoaderCheckFeedbackVector> {

    @Override
    protected QmQLoaderCheckFeedbackVector getNewAnswerInstance() {
        return new QmQLoaderCheckFeedbackVector();
    }

    @Override
    protected void process(QmQLoaderCheckFeedbackVector answer) throws TechException {
        Connection c = getParent().getConnection();
        for (QmQLoaderFeedbackActionResult r : getRequest().getResults()) {
            if (r.getResultStatus().equalsIgnoreCase("OK")) {
                StoredPbxAction.setToOk(c, r.getId());
            } else {
                StoredPbxAction.setToKo(c, r.getId(), r.getResult());
            }
        }
        TcpURI pbx = TcpURI.build(getParent().getProps().getS("callfile.dir", ""));
        List<QmQLoaderFeedbackActionContainer> actions = new ArrayList<>();
        for (StoredPbxAction a : StoredPbxAction.loadWaitOps(c, getRequest().getToken())) {
            StringBuilder sb = new StringBuilder();
            sb.append("operation=").append(a.operation == null ? "" : a.operation.onFbAction).append("\nagent=").append(a.agent)
                    .append("\nextension=").append(a.extension).append("\nqueue=").append(String.join("|", a.queues));
            for (Map.Entry<String, String> p : a.params.entrySet()) {
                sb.append('\n').append(p.getKey()).append('=').append(p.getValue());
            }
            QmQLoaderFeedbackActionContainer fb = new QmQLoaderFeedbackActionContainer();
            fb.setId(a.id);
            fb.setHost(pbx.server);
            fb.setPort(pbx.port);
            fb.setActions(new String[]{sb.toString()});
            StoredPbxAction.setToSent(c, a.id, fb.getActions());
            actions.add(fb);
        }
        answer.setActions(actions);
    }
}
