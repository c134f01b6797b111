package ch.garlevan.app.queuemetrics.svc.homepage;

import ch.garlevan.app.queuemetrics.JvmProps;
import ch.garlevan.app.queuemetrics.Keys;
import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.homepage.InfoBox;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxFactory;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxGenerator;
import ch.garlevan.app.queuemetrics.homepage.InfoBoxType;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.preferences.PreferencePersister;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInfoBoxesFor extends JsonSvcV2_InSessionSvc<GetInfoBoxesForInput> {
    //TODO: Cleanup.
    Logger logger = LoggerFactory.getLogger(GetInfoBoxesFor.class);
    InfoBoxFactory infoBoxFactory = new InfoBoxFactory();
    HttpServletRequest request;


    /**
     * Here we list all relevant keys for the function. If the user doesn't
     * have at least one of these keys listed, then the request will be denied.
     * Return an empty array if nothing applies (i.e. the feature is always
     * available to all users). Note: nonexistent keys are discarded silently.
     * <p>
     * See documentation on how to provide custom-defined keys for customers.
     * <p>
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
        this.request = request;
        doLoadFromJsonParm(request, "parameters", GetInfoBoxesForInput.class);
    }

    /**
     * This method does all the work. The real business logic goes here.
     */
    @Override
    public Object processRequest() throws TechException {
        GetInfoBoxesForInput params = getInput();
        String scope = params.location;
        String selectorValue = params.query;
        ArrayList<InfoBox> infoBoxArray = new ArrayList<>();

        try {
            if (scope.equals("INFOBOX_GRID")) {
                infoBoxArray = getInfoBoxesForGrid(selectorValue);
            } else if (scope.equals("INFOBOX_SELECTOR")) {
                infoBoxArray = getAvailableInfoBoxes(selectorValue);
            } else if (scope.equals("ADMIN_MENU")) {
                infoBoxArray = getAdminInfoBoxes(selectorValue);
            }
        } catch (TechException ex) {
            getInfoBoxesForResponse response = new getInfoBoxesForResponse();
            response.infoBoxes = infoBoxArray;

            //Report the error back end
            QmErrorTracker.notifyError(ex, getLContext());
            //Report the error to the UI
            response.setup(OutputReply.Status.ERROR, 0, ex.toString() + "\n\n" + ex.getMessage());
            return response;
        } catch (Exception ex) {
            getInfoBoxesForResponse response = new getInfoBoxesForResponse();
            response.infoBoxes = infoBoxArray;

            //Report the error back end
            QmErrorTracker.notifyError(ex, getLContext());
            //Report the error to the UI
            response.setup(OutputReply.Status.ERROR, 0, "Unexpected Server Error while retrieving InfoBoxes.");
            return response;
        }

        //Send our response
        getInfoBoxesForResponse response = new getInfoBoxesForResponse();
        response.infoBoxes = infoBoxArray;
        response.setup(OutputReply.Status.OK, 0);
        return response;

    }

    private ArrayList<InfoBox> getInfoBoxesForGrid(String selectorValue) throws TechException {
        ArrayList<InfoBox> infoBoxArray = new ArrayList<InfoBox>();
        PreferencePersister pp = new PreferencePersister();
        //Grab user preferences for the grid and set the value to grab.
        LTable customPrefs = pp.loadPrefs(getConnection(), getUser());
        String boxList = "";
        boolean foundPrefs = false;
        // Column 2 holds the preference name, column 3 its value
        for (int i = 0; i < customPrefs.numRows(); i++) {
            if (customPrefs.getS(i, 2).equals("homepage.infoboxes")) {
                boxList = customPrefs.getS(i, 3);
                foundPrefs = true;
            }
        }
        //Split the list of infoboxes, or grab the default.
        String[] infoBoxes;
        if (foundPrefs)
            infoBoxes = boxList.split(",");
        else
            infoBoxes = InfoBoxFactory.getDefaultInfoBoxes();
        //For each member of the list, generate an infobox and add them to an array of JSON objects.
        for (String s : infoBoxes) {
            InfoBoxType type = InfoBoxType.decode(s);
            if (s.length() > 0 && isInfoBoxAvailableToUser(type, getUser(), getLContext(), getProps())) {
                infoBoxArray.add(generateInfoBox(type, selectorValue));
            }
        }
        return infoBoxArray;
    }

    private ArrayList<InfoBox> getAvailableInfoBoxes(String selectorValue) throws TechException {
        ArrayList<InfoBox> infoBoxArray = new ArrayList<InfoBox>();
        LUser utente = getUser();
        LContext ctx = getLContext();
        LProperties params = getProps();

        if (isInfoBoxAvailableToUser(InfoBoxType.WALLBOARDS, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.WALLBOARDS, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.REALTIME, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.REALTIME, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.ICON, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.ICON, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.REPORTS, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.REPORTS, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.QA, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.QA, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.PAYROLL, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.PAYROLL, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.SYNCHRONIZER, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.SYNCHRONIZER, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.SSAR, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.SSAR, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.NEWS, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.NEWS, selectorValue));

        return infoBoxArray;

    }

    private ArrayList<InfoBox> getAdminInfoBoxes(String selectorValue) throws TechException {
        ArrayList<InfoBox> infoBoxArray = new ArrayList<InfoBox>();
        LUser utente = getUser();
        LContext ctx = getLContext();
        LProperties params = getProps();

        if (isInfoBoxAvailableToUser(InfoBoxType.CONFIGURATION, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.CONFIGURATION, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.SYSADMIN, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.SYSADMIN, selectorValue));

        if (isInfoBoxAvailableToUser(InfoBoxType.DIAGNOSTICS, utente, ctx, params))
            infoBoxArray.add(generateInfoBox(InfoBoxType.DIAGNOSTICS, selectorValue));

        return infoBoxArray;

    }

    /**
     * Generates an Infobox
     *
     * @param box           - The type of InfoBox to get (WALLBOARDS, REALTIME, etc)
     * @param selectorValue - The optional parameter you didn't ask for but got anyways.
     * @return InfoBox generated.
     * @throws TechException
     */
    private InfoBox generateInfoBox(InfoBoxType box, String selectorValue) throws TechException {
        //Get the proper generator for our Infobox type
        InfoBoxGenerator ibg = infoBoxFactory.getInfoBoxGenerator(box);
        ibg.setup(getProps(), getConnection(), request);
        return ibg.createInfoBox(selectorValue);
    }

    /**
     * Appropriate methods for figuring out if the user can access the feature you want him to see.
     *
     * @param box
     * @param utente
     * @param ctx
     * @param params
     * @return
     */
    static boolean isInfoBoxAvailableToUser(InfoBoxType box, LUser utente, LContext ctx, LProperties params) {
        boolean res;
        switch (box) {
            case WALLBOARDS:
                if (utente.hasKey("REALTIME"))
                    res = true;
                else
                    res = false;
                break;
            case REALTIME:
                if (utente.hasKey("REALTIME") && !JvmProps.isTeamsMode())
                    res = true;
                else
                    res = false;
                break;
            case REPORTS:
                if (utente.hasKey("QUEUE_AN"))
                    res = true;
                else
                    res = false;
                break;
            case QA:
                if (Keys.canAccessQaFunctions(utente))
                    res = true;
                else
                    res = false;
                break;
            case PAYROLL:
                if (utente.hasKey("PAYROLL"))
                    res = true;
                else
                    res = false;
                break;
            case SYNCHRONIZER:
                if (Keys.canAccessSynchronizer(utente))
                    res = true;
                else
                    res = false;
                break;
            case NEWS:
                res = params.getB("default.displayHomePageNews", true);
                break;
            case CONFIGURATION:
                res = Keys.canAccessConfigMenu(utente);
                break;
            case SYSADMIN:
                res = Keys.canAccessSysAdminMenu(utente);
                break;
            case DIAGNOSTICS:
                res = Keys.canAccessDiagnostics(utente);
                break;
            case ICON:
                res = utente.hasKey("AGENT");
                break;
            case SSAR:
                if (FA.isSelfServiceReportingEnabled(utente, ctx))
                    res = true;
                else
                    res = false;
                break;
            default:
                res = false;
                break;

        }
        return res;
    }
}
