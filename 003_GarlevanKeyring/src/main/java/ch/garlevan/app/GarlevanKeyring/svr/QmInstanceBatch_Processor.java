/*
 * Runs a batch that renews and activates licences for every instance that needs it. process clears
 * the three result lists in the request and checks the "user" parameter against an enabled LHUser
 * row. It then collects two groups: instances with auto-renew on whose licence is missing or has
 * expired, and instances whose GENERATED licence is still valid. Each instance that generates
 * successfully is appended to the activation group, so it is activated in the same run. Results go
 * into the request's tokenGenerated, activated and failed lists, and the finally block always
 * turns them into an HTML report that also depends on validLogin.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceBatch_Msg;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.LicenceGenerator;
import ch.garlevan.app.GarlevanKeyring.svr.lichandlers.QMetricsLicActivation;
import ch.garlevan.app.GarlevanKeyring.svr.utils.KeyringSyslog;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.SvcStatus;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;
import ch.garlevan.tpf.gwt.srvHib.containers.LHUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class QmInstanceBatch_Processor extends LKHibernateProcessor {

    private QmInstanceBatch_Msg request = null;
    /**
     * Set once the user lookup finds a row; the report reads it so that a failed login prints
     * "Invalid login" instead of empty sections.
     */
    private boolean validLogin = false;

    @Override
    public void setMessage(TpfMsg msg) {
        if (msg instanceof QmInstanceBatch_Msg) {
            request = (QmInstanceBatch_Msg) msg;
        }
    }

    @Override
    public List<TpfMsg> getResponseMessages() {
        return msgAsList(request);
    }

    @Override
    public ProcessorNeeds getNeeds() {
        return ProcessorNeeds.build(true, false, false,false);
    }

    @Override
    public void process() throws TpfGwtException {
        // Holds the instance being worked on in either loop, so the catch block can add it to the
        // failed list when an exception interrupts the run.
        QmInstance runningInstance = null;

        boomIfDateExpired();

        try {
            if (request == null) {
                throw new GenericError();
            }

            // Clearing first keeps results from earlier use of the same message out of this run's
            // report.
            request.getTokenGenerated().clear();
            request.getActivated().clear();
            request.getFailed().clear();

            // get user and pass from TpREQUEST
            String userStr = request.getParm("user");
            request.getParm("pass");

            boolean loggedIn = false;

            // The match uses the login and abilitato = 1; the rows become LHUser objects.
            List usList = hibSess.createCriteria(LHUser.class)
                    .add(Restrictions.eq("login", userStr))
                    .add(Restrictions.eq("abilitato", 1))
                    .list();

            // An empty result raises LOGIN_ERROR. The catch below logs it as 30004, and because
            // validLogin stays false, the report says "Invalid login".
            if (usList.isEmpty()) {
                String s = "Invalid Login provided at " + DateFormat.getDateInstance().format(new Date());
                throw TpfGwtException.raise(SvcStatus.LOGIN_ERROR, s, s);
            } else {
                validLogin = true;
            }

            // If several rows share the login, the first one is used. The login still fails when
            // asLUser returns null.
            LHUser userFromDb = (LHUser) usList.get(0);
            if (userFromDb != null) {
                if (userFromDb.asLUser() != null) {
                    loggedIn = true;
                }
            }

            if (!loggedIn) {
                String s = "Invalid Login provided at " + DateFormat.getDateInstance().format(new Date());
                throw TpfGwtException.raise(SvcStatus.LOGIN_ERROR, s, s);
            }

            //----- BEGIN BATCH LOGIC -----
            Date today = new Date();

            // Both groups are computed with the same date before any generation, so their contents
            // are disjoint. For example, an instance whose ACTIVATED licence ended yesterday is
            // only in the first group; after successful generation it is appended to the second.
            List<QmInstance> instancePermToGen = getInstancesToBeProcessed(today);
            List<QmInstance> instancePermToAct = getInstancesToBeActivated(today);

            LicenceGenerator lg = new LicenceGenerator().init(userFromDb.asLUser());

            // One generator, initialised with the batch user, is reused for every instance.
            for (QmInstance qmi : instancePermToGen) {
                runningInstance = qmi;
                boolean result = lg.process(qmi, hibSess, tx);
                if (!result) {
                    request.getFailed().add(qmi.toDto());
                } else {
                    request.getTokenGenerated().add(qmi.toDto());
                    // Appending here works because the activation loop starts only after this loop
                    // ends.
                    instancePermToAct.add(qmi);
                }
            }


            for (QmInstance qmi : instancePermToAct) {
                runningInstance = qmi;

                // Instances that fail validation are logged under 30002 but are added to neither
                // activated nor failed, so the report does not list them.
                String errMsg = QMetricsLicActivation.validateInstanceForActivation(qmi);
                
                if ( ! errMsg.isEmpty() ) {
                    String tk = "";
                    if (qmi.getCurrentLicence() != null) {
                        tk = qmi.getCurrentLicence().getPurchasedKey();
                    }
                    KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30002, "Skipping licence activation", tk != null ? tk : "", errMsg, "");
                }
                else {

                    boolean result = QMetricsLicActivation.activateQueueMetrics(qmi);
                    if (result) {
                        // we activated QM
                        Licence qmiLic = qmi.getCurrentLicence();
                        // save the new licence status!
                        if (qmiLic != null) {
                            qmiLic.setStatus(LicenceStatus.ACTIVATED);
                            qmiLic.setActivatedOn(new Date());
                            hibSess.update(qmiLic);
                        }
                        // Counted as activated even when there was no licence object to update.
                        request.getActivated().add(qmi.toDto());
                    }
                    else {
                         // activation failed
                        String tk = "";
                        if (qmi.getCurrentLicence() != null) {
                            tk = qmi.getCurrentLicence().getPurchasedKey();
                        }
                        String qmHost = "Invalid QueueMetrics host";
                        if (qmi.getHostUrl() == null || qmi.getHostUrl().isEmpty()) {
                            // keep default
                        } else {
                            qmHost = qmi.getHostUrl();
                        }

                        // can't activate queuemetrics. something is wrong
                        KeyringSyslog.SysLogOperation(resourceConsole.getLUser(), hibSess, 30002, "Error when activating a licence", tk != null ? tk : "", qmHost, "");
                        // The failed list mixes generation failures and activation failures; the
                        // report prints both under one heading.
                        request.getFailed().add(qmi.toDto());
                    }
                }
            }
            
           

        } catch (Exception ex) {
            // An exception aborts every remaining instance; only the instance in progress is
            // recorded as failed, and earlier entries in the lists remain. During login
            // runningInstance is still null, so nothing is added.
            if (request != null && request.getFailed() != null && runningInstance != null) {
                request.getFailed().add(runningInstance.toDto());
            }
            // The log entry carries no user, because the failure may have happened before the
            // login was checked.
            KeyringSyslog.SysLogOperation(null, hibSess, 30004, "Generic error in batch run", ex.getMessage(), "", "");
            return;
        } finally {
            // This block runs after the catch's return as well, so any existing request ends with
            // status OK and a report, including after a login failure.
            if (request != null) {
                request.responseStatus = SvcStatus.OK;
                request.htmlOut = getHtmlReportContents();
            }
        }
    }

    private String getHtmlReportContents() {
        // "General Error" is returned only when the request or one of the lists it reads first is
        // missing.
        if (request == null || request.getTokenGenerated() == null || request.getFailed() == null) {
            return "General Error";
        }
        else {
            if (!validLogin) {
                return "Invalid login";
            } else {
                // Lines are joined with <br>; keys and names are appended as they are.
                StringBuffer sb = new StringBuffer();
                sb.append("Licences generated for Instances:").append("<br>");
                for (QmInstanceDto qmi : request.getTokenGenerated()) {
                    // Every entry here came from a successful generation and is read as having a
                    // current licence; failed entries may lack one, so they print "-".
                    sb.append(qmi.getCurrentLicence().getPurchasedKey()).append(" for ").append(qmi.getName()).append("<br>");
                }
                sb.append("QueueMetrics instances activated:").append("<br>");
                Iterator<QmInstanceDto> q = request.getActivated().iterator();
                while ( q.hasNext()) {
                    QmInstanceDto qm = q.next();
                    sb.append(qm.getName()).append("<br>");
                }
                if (request.getFailed().size() != 0) {
                    sb.append("Licences not generated or QueueMetrics not activated:").append("<br>");
                    for (QmInstanceDto qmi : request.getFailed()) {
                        sb.append(qmi.getCurrentLicence() == null ? "-" : qmi.getCurrentLicence().getPurchasedKey()).append(" for ").append(qmi.getName()).append("<br>");
                    }
                }
                return sb.toString();
            }
        }
    }

    /**
     * The query keeps instances with auto-renew on and autoRenewEndDate on or after d. The loop
     * then keeps those with no licence, or with an ACTIVATED or GENERATED licence whose end
     * validity is strictly before d; a licence in any other status is never renewed. For example,
     * an end validity one day before d qualifies, while an end equal to d does not.
     */
    private List<QmInstance> getInstancesToBeProcessed(Date d) {
        List<QmInstance> out = new ArrayList();
        Criteria cr = hibSess.createCriteria(QmInstance.class);
        cr.add(   Restrictions.and(
                Restrictions.eq("autoRenewEnabled", true),
                Restrictions.ge("autoRenewEndDate", d)));

        List<QmInstance> lst = cr.list();
        for (QmInstance qmIn : lst) {
            // are we going to process it?
            Licence currentLicence = qmIn.getCurrentLicence();
            if (currentLicence == null) {
                out.add(qmIn);
            } else {
                // are we running out?
                if (currentLicence.getStatus() == LicenceStatus.ACTIVATED) {
                    Date fine = currentLicence.getEndValidity();
                    if (fine.before(d)) {
                        // ok, already expired
                        out.add(qmIn);
                    }
                }

                // The two status checks are independent, and a licence has only one status, so
                // each instance is added at most once.
                if (currentLicence.getStatus() == LicenceStatus.GENERATED) {
                    Date fine = currentLicence.getEndValidity();
                    if (fine.before(d)) {
                        // ok, already expired
                        out.add(qmIn);
                    }
                }

            }
        }
        return out;
    }

    /**
     * Loads every instance regardless of auto-renew and keeps those whose GENERATED licence ends
     * on or after d, that is, generated but not yet activated and still valid. An end validity
     * equal to d is kept.
     */
    private List<QmInstance> getInstancesToBeActivated(Date d) {
        List<QmInstance> out = new ArrayList();
        Criteria cr = hibSess.createCriteria(QmInstance.class);
        List<QmInstance> lst = cr.list();
        if (lst == null) { return out; }
        for (QmInstance qmIn : lst) {
            // are we going to process it?
            Licence currentLicence = qmIn.getCurrentLicence();
            if (currentLicence != null) {
                // are we running out?
                 if (currentLicence.getStatus() == LicenceStatus.GENERATED) {
                    Date fine = currentLicence.getEndValidity();
                    if (! fine.before(d)) {
                        // ok, still valid
                        out.add(qmIn);
                    }
                }

            }
        }

        return out;
    }

    /**
     * Has no body, so the call at the start of process has no effect.
     */
    private void boomIfDateExpired() throws TpfGwtException {
    }
}
