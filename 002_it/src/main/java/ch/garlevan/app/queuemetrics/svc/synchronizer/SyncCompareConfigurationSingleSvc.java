/*
 * Compares an old and a new configuration sent together in one request and returns the resulting
 * action set, without chunk handling: the chunk fields of the input are not read. setRequest
 * parses the configurationInput parameter. processRequest then picks the mode and calls
 * SyncComparator.compare with the service's connection and properties.
 */
package ch.garlevan.app.queuemetrics.svc.synchronizer;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_SingleSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.synchronizer.actions.SActionSet;
import ch.garlevan.app.queuemetrics.synchronizer.comparator.SyncComparator;
import ch.garlevan.app.queuemetrics.synchronizer.configuration.SConfiguration;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SyncCompareConfigurationSingleSvc extends JsonSvcV2_SingleSvc<SyncConfigurationInput> {

    @Override
    public String[] withSecurityKeys() {
        return new String[] {"USRADMIN", "SYNCHRONIZER"};
    }

    public void setRequest(HttpServletRequest request) throws TpfException {
        doLoadFromJsonParm( request, "configurationInput", SyncConfigurationInput.class);
    }


    public Object processRequest() throws TechException {
        SyncConfigurationInput input = getInput();

        // setup of records
        SConfiguration oldCfg = input.oldCfg;
        SConfiguration newCfg = input.newCfg;

        // Read the mode parameter
        SyncComparator.Mode mode = input.mode;
        LProperties props = getProps();

        // A missing mode falls back to the default.synchronizer_mode property and then to
        // CR_UPD_DEL_USR; an unknown name there makes valueOf throw.
        if ( mode == null ) {
            // if no mode selected, we grab it from the props
            String modeStr = props.getS("default.synchronizer_mode", "CR_UPD_DEL_USR");
            mode = SyncComparator.Mode.valueOf(modeStr);
        }

        // Reuses the in-session service's reply type, so both compare services return the same
        // JSON shape.
        SyncCompareConfigurationInSessionSvc.SyncCompareConfJsonResponse out = new SyncCompareConfigurationInSessionSvc.SyncCompareConfJsonResponse();

        SActionSet set = SyncComparator.compare(getConnection(), oldCfg, newCfg, mode, props);
        out.actionSet = set;
        out.setup(OutputReply.Status.OK, 0);

        return out;
    }

}
