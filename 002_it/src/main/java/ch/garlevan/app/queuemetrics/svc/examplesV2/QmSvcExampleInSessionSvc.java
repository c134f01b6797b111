package ch.garlevan.app.queuemetrics.svc.examplesV2;

import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;

import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;

import javax.servlet.http.HttpServletRequest;

public class QmSvcExampleInSessionSvc extends JsonSvcV2_InSessionSvc<ExInput> {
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
        return new String[]{"USRADMIN"};
    }

    /**
     * Specify and validate the input data for the service.
     *
     * @param request
     * @throws TpfException
     */
    @Override
    public void setRequest(HttpServletRequest request) throws TpfException {

        ExInput ii = new ExInput();
        ii.a = Web.getI(request, "a");
        ii.b = Web.getI(request, "b");

        setInput(ii);
    }

    /**
     * This method does all the work. The real business logic goes here.
     */
    @Override
    public Object processRequest() throws TechException {
        int a = getInput().a;
        int b = getInput().b;

        ExOutput uo = new ExOutput();
        uo.result = "Sum of A and B is: " + (a + b);

        return uo;
    }

}
