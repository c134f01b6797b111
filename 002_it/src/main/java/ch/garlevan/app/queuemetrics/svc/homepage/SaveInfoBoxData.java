package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class SaveInfoBoxData extends JsonSvcV2_InSessionSvc<SaveInfoBoxDataInput> {

    /**
     * Here we list all relevant keys for the function. If the user doesn't
     * have at least one of these keys listed, then the request will be denied.
     * Return an empty array if nothing applies (i.e. the feature is always
     * available to all users). Note: nonexistent keys are discarded silently.
     *
     * See documentation on how to provide custom-defined keys for customers.
     *
     * An important note: withSecurityKeys should simulate the behaviour of
     * setRequest, so that if the user does have access, then there will be
     * no errors from setRequest.
     *
     * @return
     */
    @Override
    public String[] withSecurityKeys() {
        return new String[0];
    }

    /**
     * Specify and validate the input data for the service.
     *
     * @param request
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {
        doLoadFromJsonParm(request, "parameters", SaveInfoBoxDataInput.class);
    }

    /**
     * This method does all the work. The real business logic goes here.
     */
    @Override
    public Object processRequest() throws TechException {
        String infoBoxData = getInput().infoBoxData;

        //Persist the user preferences
        PreferencePersister pp = new PreferencePersister();
        try {
            pp.quickUpdateUserPreference(getConnection(), getUser(), "homepage.infoboxes", infoBoxData );
        } catch (Exception ex) {
            //Report the error to the UI
            saveInfoBoxDataResponse response = new saveInfoBoxDataResponse();
            response.setup(OutputReply.Status.ERROR, 0, "Unexpected Server Error when saving InfoBox data.");
            return response;
        }

        //Send our response
        saveInfoBoxDataResponse response = new saveInfoBoxDataResponse();
        response.setup(OutputReply.Status.OK, 0, "InfoBox data saved.");
        return response;
    }

}
