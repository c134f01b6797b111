/*
 * Sends a test email with SMTP settings taken from the session context and reports what happened.
 * Each setting that is not already defined in the context is first filled from the configured
 * properties, so values typed by the user win. An LProperties set is built from these values and
 * shown, with the password starred, as sorted key=value text. Unless TPF_XPAR1 is "N", a message
 * holding that text goes to DBTEST_smtp_sendto. The log, error and configuration text are written
 * back to the context.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.helper.mail.SimpleSmtpSender;
import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Sends a test email by using the SMTP settings in the context, falling back
 * to the current configuration, and reports the log, errors and the
 * configuration used.
 */
public class testSmtp implements TpfProcessorInterface {

	@Override
	public void doRun( HttpServletRequest req, ServletContext ctx, Connection conn) throws UserException, OptiLockException, TechException {
		

		HttpSession session = req.getSession();
		LContext l = (LContext) session.getAttribute("TPF_CONTESTO");
		LDecoder d = (LDecoder) session.getAttribute("TPF_DECODER");

		SysLog sl = SysLog.build((LUser) session.getAttribute("TPF_USER"), req, ctx);
		
		LProperties lp = FA.props(ctx);
		String sLogText = "";
		String sError = "";
		String sConfig = "";
		
		String sPwd = l.getS("DBTEST_smtp_pass");
		if (sPwd.isEmpty()) {
			// When left empty, it means "no change", so use from properties
			sPwd = Props.smtpPassword(lp);
		}
		
		// "N" in any case builds and shows the configuration without sending anything.
		boolean bDoNotSend = l.getS("TPF_XPAR1").equalsIgnoreCase("N");
		
		// These may already be set in the context
		setContextVar( l, "DBTEST_smtp_host",   Props.smtpHost(lp));
		setContextVar( l, "DBTEST_smtp_port",   Str.s(Props.smtpPort(lp))  );
		setContextVar( l, "DBTEST_smtp_from",   Props.smtpFrom(lp) );
		setContextVar( l, "DBTEST_smtp_user",   Props.smtpUser(lp) );
		setContextVar( l, "DBTEST_smtp_ssl",    ""+Props.smtpSSL(lp));
		// The SSL flag only pre-fills DBTEST_smtp_encryption. bSecure in lpNew is taken from that
		// encryption value, not from DBTEST_smtp_ssl.
		if ("true".equalsIgnoreCase(""+Props.smtpSSL(lp))) {
			setContextVar( l, "DBTEST_smtp_encryption", "ENCRYPTION_SSLTLS" );
		}
		setContextVar( l, "DBTEST_smtp_pass",   "" );
		// Quota fields are display values; lpNew always takes both quotas from the properties.
		setContextVar( l, "DBTEST_smtp_user_quota",    asQuota(Props.smtpDailyUserQuota(lp))  );
		setContextVar( l, "DBTEST_smtp_system_quota",  asQuota( Props.smtpDailyQuota(lp))  );
		setContextVar( l, "DBTEST_smtp_subject", "Testing SMTP delivery " );
		
		// The port is read back as an int from the text stored above, e.g. "25" gives 25.
		LProperties lpNew = createCustomSmtpProperties(
				l.getS("DBTEST_smtp_host"), 
				l.getI("DBTEST_smtp_port"), 
				l.getS("DBTEST_smtp_from"), 
				l.getS("DBTEST_smtp_user"),
				sPwd, 
				l.getS("DBTEST_smtp_encryption").equalsIgnoreCase("ENCRYPTION_SSLTLS"), 
				Props.smtpDailyQuota(lp), 
				Props.smtpDailyUserQuota(lp) );
		
		// now let's prepare for the display
		LProperties lpShow = lpNew.duplicate();
		// The starred password is written to lpShow; ss.init receives lpNew.
		lpShow.putS("default.smtpassword", FA.hideWithStars(sPwd));
		sConfig = dumpLPropertiesToText(lpShow);
		
		if (!bDoNotSend) {
			String sSendTo = l.getS("DBTEST_smtp_sendto");
			
			List<String> vsSendTo = new ArrayList<String>();
			vsSendTo.add(sSendTo);
		
			SimpleSmtpSender ss = new SimpleSmtpSender();
			
			// Any Throwable from init or send is appended to sError, so the page still gets its
			// results. finally collects the debug text whether sending failed or not.
			try {
				ss.init(lpNew);
				ss.debugToString();
				ss.send(vsSendTo, 
						"Testing SMTP delivery", 
						"Current configuration (with hidden password):\n\n"+sConfig, 
						null, 
						sl, 
						conn);
			} catch (Throwable t) {
				sError += "\n" + U.stringifyException(t);
			} finally {
				sLogText = "LOG:\n" + ss.getDebugText();
			}
		}
		
		// Ready! Now populate the result std vars
		l.putS("DBTEST_smtptest_log", sLogText);
		l.putS("DBTEST_smtptest_err", sError);
		l.putS("DBTEST_smtptest_cfg", sConfig);
	}

	/**
	 * We need to create a new set of properties to send an email with "the way it is"
	 */
	private LProperties createCustomSmtpProperties(String sHost,
			int iPort, String sFrom, String sUser, String sPwd, boolean bSecure,
			int iQuota, int iQuotaPerUser) {
		// Booleans and ints are joined as text, e.g. "default.smtpssl=true" or
		// "default.smtpport=25".
		return LProperties.setup(new String[] { 
				"default.smtphost=" + sHost, 
				"default.smtpport=" + iPort,
				"default.smtpfrom=" + sFrom,
				"default.smtpuser=" + sUser,
				"default.smtpassword=" + sPwd,
				"default.smtpssl=" + bSecure,
				"default.smtpDailyQuota=" + iQuota,
				"default.smtpDailyUserQuota=" + iQuotaPerUser
		});
	}

	private String dumpLPropertiesToText(LProperties lpShow) {
		
		// Keys are sorted so the dump lists them in alphabetical order, the same on every run.
		List<String> vs = new ArrayList<String>(lpShow.keySet());
		Collections.sort(vs);
		
		StringBuilder sb = new StringBuilder();
		
		for ( String s: vs) {
			sb.append(s).append("=").append( lpShow.getS(s) ).append("\n");
		}
		
		return sb.toString();
	}
	
	/*
	 * Converts a quota number into text (which can be "none")
	 */
	protected static String asQuota(int iQuota) {
		// Zero or a negative quota shows as "none"; 200 shows as "200".
		if(iQuota <=0) return "none";
		return Str.s(iQuota);
	}
	
	protected static void setContextVar(LContext l, String id, String val) {
		// A value already defined in the context, even one entered on the page, is never
		// overwritten.
		if (!l.defined(id)) {
			l.putS(id, val);
		}
	}
}
