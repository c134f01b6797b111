/*
 * Same commit flow as the in-session variant, built on JsonSvcV2_SingleSvc instead. The
 * actionsInput parameter is parsed in setRequest. processRequest then sets up a Committer with the
 * service's connection, context, user, decoder, properties and configuration file path, commits
 * the action set and returns the error map.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.committer.Committer;

import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SyncCommitActionsSingleSvc extends JsonSvcV2_SingleSvc<SyncActionsInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"USRADMIN", "SYNCHRONIZER"};
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        doLoadFromJsonParm( request, "actionsInput", SyncActionsInput.class);
    }

    public Object processRequest() throws TechException {
        SActionSet actionSet = getInput().actionSet;

        Committer committer = new Committer();
        String path = getServletContext().getRealPath("WEB-INF/configuration.properties");
        committer.setup(getConnection(), getLContext(), getUser(), getDecoder(), getProps(), path, getServletContext());
        SyncCommitterResponse response = new SyncCommitterResponse();
        // Status stays OK even when errorMap is not empty, so per-action failures show only in the
        // map.
        response.errorMap = committer.commit( actionSet );
        response.setup(OutputReply.Status.OK, 0);

        return response;
    }

}
