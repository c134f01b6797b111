package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Type: transaction
 * <p/>
 * The logon step of the pages the cron task calls (CronFactory.UrlAuth): the one-time password
 * of the context (CRON_otp, taken out once read) logs its user on for this request only (the
 * session is dropped after the reply). An unknown, spent or expired password is refused.
 */
public class CronOtpLogon implements TpfProcessorInterface {

    @Override
    public void doRun(HttpServletRequest request, ServletContext ac, Connection conn)
            throws UserException, OptiLockException, TechException {
        HttpSession sess = request.getSession();
        LContext cx = (LContext) sess.getAttribute("TPF_CONTESTO");
        String otp = cx.getS(CronFactory.OTP_PARAM);
        cx.remove(CronFactory.OTP_PARAM);

        String login = CronFactory.consumeOtp(otp);
        if (login == null) {
            throw new TechException("Invalid or expired one-time URL");
        }
        LUser user = FA.buildLogOn(conn, FA.props(ac)).autenticaUser(login, null, false, true);
        sess.setAttribute("TPF_USER", user);
        cx.putS("SYS_SESSION_ABANDON", "1");
    }
}
