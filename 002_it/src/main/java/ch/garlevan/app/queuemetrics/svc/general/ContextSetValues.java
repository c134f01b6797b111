package ch.garlevan.app.queuemetrics.svc.general;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import it.garlevan.app.queuemetrics.caricamento.AnalisiCoda;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.BasicDO;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Save a bunch of values to the user session context, by extracting them
 * in input as a parameter.
 */
public class ContextSetValues extends JsonSvcV2_InSessionSvc<ContextSetValuesInput> {
    private final static Logger logger = LoggerFactory.getLogger(ContextSetValues.class);
    HashMap<String, BasicDO> hmCacheDO;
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
        return new String[]{"REALTIME"};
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
        doLoadFromJsonParm(request, "parameters", ContextSetValuesInput.class);
    }

    /**
     * This method does all the work. The real business logic goes here.
     */
    @Override
    public Object processRequest() throws TechException {
        LContext ctx = getLContext();

        AnalisiCoda analisiCoda = new AnalisiCoda();
        hmCacheDO = new HashMap<>();

        // Take the input and save it to the context
        for (KeyValuePair kv : getInput().contextValuesToSet) {
            ctx.putS(kv.key, kv.value);
        }

        // Respond
        ContextSetValuesResponse output = new ContextSetValuesResponse();
        output.setup(OutputReply.Status.OK, 0);

        return output;
    }
}
