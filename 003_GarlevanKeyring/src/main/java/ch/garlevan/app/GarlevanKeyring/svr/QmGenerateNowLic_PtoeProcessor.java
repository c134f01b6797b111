/*
 * Generates a licence for one instance on demand and then tries to activate it. setMessage stores
 * the request, and process rebuilds an instance entity from the request's dto. process then runs
 * LicenceGenerator with the shared Hibernate session and transaction, and on success validates the
 * instance, activates it and stores the licence as ACTIVATED. Outcomes are written as counters
 * into the same request object, which getResponseMessages returns as the response. Skips and
 * failures are written to KeyringSyslog, and a TpfGwtException is logged and rethrown as an alert.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmGenerateNowLic_Msg;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.LicenceGenerator;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.QMetricsLicActivation;
import ch.garlevan.app.GarlevanKeyring.svr.utils.KeyringSyslog;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QmGenerateNowLic_PtoeProcessor extends LKHibernate_PtOEProcessor {
    /**
     * Set only when setMessage receives the matching message type; otherwise it stays null and
     * process throws GenericError.
     */
    private QmGenerateNowLic_Msg request = null;

    @Override
    public void setMessage(TpfMsg msg) {
        if (msg instanceof QmGenerateNowLic_Msg) {
            request = (QmGenerateNowLic_Msg) msg;
        }
    }

    /**
     * Returns the request object itself, so the counters set in process reach the caller; if
     * setMessage never matched, the list holds a single null.
     */
    public List<TpfMsg> getResponseMessages() {
        List out = new ArrayList();
        out.add(request);
        return out;

    }

    @Override
    public ProcessorNeeds getNeeds() {
        // A logged-in user session and a database connection are needed because process uses the
        // user for the generator and the log, and hibSess for writes.
        ProcessorNeeds on = ProcessorNeeds.buildDefault();
        on.requiresUserSession = true;
        on.userMustBeloggedIn = true;
        on.requiresDbConnection = true;
        return on;
    }


    @Override
    public void process() throws TpfGwtException {
        try {
            // A missing request or instance dto raises GenericError, which the catch below logs
            // under code 30001 and turns into an alert.
            if (request == null || request.getQmInstance() == null) {throw new GenericError(); }
            
            // A new entity filled from the client's dto; the generator then works on it with this
            // processor's session and transaction.
            QmInstance qmInstance = new QmInstance();
            qmInstance.fromDto(request.getQmInstance());

            //  Generate etc
            LicenceGenerator lg = new LicenceGenerator().init(resourceConsole.getLUser());
            // When generation returns false, nothing else happens here: no counter is set and
            // nothing is logged.
            boolean licOk = lg.process(qmInstance, hibSess, tx);
            if (licOk) {
                // prepare a result
                request.setNumOfLicGenerated(1);

                // try to activate
                String errMsg = QMetricsLicActivation.validateInstanceForActivation(qmInstance);
                // An empty string from the validator means the instance may be activated; any
                // other text is the reason, which is logged under 30002 together with the licence
                // key. The generated count stays at 1.
                if ( ! errMsg.isEmpty() ) {
                    String tk = "";
                    if (qmInstance.getCurrentLicence() != null) {
                        tk = qmInstance.getCurrentLicence().getPurchasedKey();
                    }
                    // A null purchased key is logged as an empty string.
                    KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30002, "Skipping licence activation", tk != null ? tk : "", errMsg, "");
                }
                else {
                    boolean licActivOk = QMetricsLicActivation.activateQueueMetrics(qmInstance);
                    if (licActivOk) {
                        Licence licence = qmInstance.getCurrentLicence();
                        // Without a current licence the activation still counts, but no status
                        // change is stored.
                        if (licence != null) { 
                            licence.setStatus(LicenceStatus.ACTIVATED);
                            licence.setActivatedOn(new Date());
                            hibSess.update(licence);
                            // from now on the licence is activated
                        }
                        request.setNumOfLicActivated(1);
                    } else {
                        // activation failed
                        String tk = "";
                        if (qmInstance.getCurrentLicence() != null) {
                            tk = qmInstance.getCurrentLicence().getPurchasedKey();
                        }
                        // The host written to the log falls back to the fixed text when the URL is
                        // null or empty.
                        String qmHost = "Invalid QueueMetrics host";
                        if (qmInstance.getHostUrl() == null || qmInstance.getHostUrl().isEmpty()) {
                            // keep default
                        } else {
                            qmHost = qmInstance.getHostUrl();
                        }
                        KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30002, "Error when activating a licence", tk != null ? tk : "", qmHost, "");
                    }
                }
            }
        } catch ( TpfGwtException ex ) {
            // The stack trace goes to stdout before the error is logged. Only TpfGwtException is
            // caught here; other exceptions leave process without being logged.
            System.out.println(U.stringifyException(ex));
            KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30001, "Unspecified error when activating a licence", ex.description, "", "");
            throw TpfGwtException.raiseAlert(ex.description);
        } 
    }



}
