package it.garlevan.app.helper.mail;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends plain-text mail through the SMTP server of the properties:
 * default.smtphost, default.smtpport, default.smtpfrom, default.smtpuser, default.smtpassword
 * (a login is made only with a user), default.smtpssl (true: SSL/TLS from the start; otherwise
 * STARTTLS when the server offers it), and the daily quotas default.smtpDailyQuota (mails of the
 * whole system) and default.smtpDailyUserQuota (mails of one user); a quota of 0 or less is no
 * limit. Quotas count the mails the audit log (SysLog) holds for today.
 */
public class SimpleSmtpSender {

    private static final String TIMEOUT_MS = "30000";

    private String host = "";
    private int port = 25;
    private String from = "";
    private String user = "";
    private String password = "";
    private boolean ssl = false;
    private int dailyQuota = 0;
    private int dailyUserQuota = 0;

    private ByteArrayOutputStream debugBuffer = null;

    /**
     * Reads the SMTP settings from the properties.
     */
    public void init(LProperties lp) {
        host = lp.getS("default.smtphost", "").trim();
        port = U.cint(lp.getS("default.smtpport", "25").trim());
        if (port <= 0) {
            port = 25;
        }
        from = lp.getS("default.smtpfrom", "").trim();
        user = lp.getS("default.smtpuser", "").trim();
        password = lp.getS("default.smtpassword", "");
        ssl = lp.getS("default.smtpssl", "false").trim().equalsIgnoreCase("true");
        dailyQuota = U.cint(lp.getS("default.smtpDailyQuota", "0").trim());
        dailyUserQuota = U.cint(lp.getS("default.smtpDailyUserQuota", "0").trim());
    }

    /**
     * From now on the SMTP dialogue is recorded, for {@link #getDebugText()}.
     */
    public void debugToString() {
        debugBuffer = new ByteArrayOutputStream();
    }

    /**
     * The SMTP dialogue recorded so far ("" when not recording).
     */
    public String getDebugText() {
        return debugBuffer == null ? "" : debugBuffer.toString(StandardCharsets.UTF_8);
    }

    /**
     * Sends one mail to all the recipients.
     *
     * @param to          the recipients (each may also be a comma-separated list)
     * @param subject     the subject
     * @param body        the text
     * @param attachments files to attach (null or empty: none)
     * @param log         the audit log of the sender (null: no quota check, nothing logged)
     * @param conn        the connection of the audit log (null: as log null)
     * @throws TechException when a quota is used up, an address is wrong or the server refuses
     */
    public void send(List<String> to, String subject, String body, List<File> attachments, SysLog log,
                     Connection conn) throws TechException {
        if (host.isEmpty()) {
            throw new TechException("No SMTP server set (default.smtphost)");
        }
        boolean audit = log != null && conn != null;
        if (audit) {
            checkQuota("system", dailyQuota, log.countEmailsSentToday(conn, false));
            checkQuota("user", dailyUserQuota, log.countEmailsSentToday(conn, true));
        }

        Properties p = new Properties();
        p.put("mail.smtp.host", host);
        p.put("mail.smtp.port", "" + port);
        p.put("mail.smtp.auth", "" + !user.isEmpty());
        p.put("mail.smtp.connectiontimeout", TIMEOUT_MS);
        p.put("mail.smtp.timeout", TIMEOUT_MS);
        p.put("mail.smtp.writetimeout", TIMEOUT_MS);
        if (ssl) {
            p.put("mail.smtp.ssl.enable", "true");
            p.put("mail.smtp.ssl.checkserveridentity", "true");
        } else {
            p.put("mail.smtp.starttls.enable", "true");
        }
        Session session = Session.getInstance(p);
        if (debugBuffer != null) {
            session.setDebugOut(new PrintStream(debugBuffer, true, StandardCharsets.UTF_8));
            session.setDebug(true);
        }

        try {
            MimeMessage msg = new MimeMessage(session);
            if (from.isEmpty()) {
                throw new TechException("No sender set (default.smtpfrom)");
            }
            msg.setFrom(new InternetAddress(from, true));
            List<Address> rcpt = new ArrayList<>();
            for (String t : to) {
                for (InternetAddress a : InternetAddress.parse(Str.s(t), true)) {
                    rcpt.add(a);
                }
            }
            if (rcpt.isEmpty()) {
                throw new TechException("No recipient given");
            }
            msg.setRecipients(MimeMessage.RecipientType.TO, rcpt.toArray(new Address[0]));
            msg.setSubject(Str.s(subject), "UTF-8");
            msg.setSentDate(new Date());
            if (attachments == null || attachments.isEmpty()) {
                msg.setText(Str.s(body), "UTF-8");
            } else {
                MimeMultipart mp = new MimeMultipart();
                MimeBodyPart text = new MimeBodyPart();
                text.setText(Str.s(body), "UTF-8");
                mp.addBodyPart(text);
                for (File f : attachments) {
                    MimeBodyPart a = new MimeBodyPart();
                    a.attachFile(f);
                    mp.addBodyPart(a);
                }
                msg.setContent(mp);
            }

            Transport tr = session.getTransport("smtp");
            try {
                tr.connect(host, port, user.isEmpty() ? null : user, user.isEmpty() ? null : password);
                tr.sendMessage(msg, msg.getAllRecipients());
            } finally {
                tr.close();
            }
        } catch (MessagingException | IOException e) {
            throw new TechException("Mail not sent: " + e.getMessage(), e);
        }

        if (audit) {
            log.logEmailSent(conn, Str.join(to, ","), subject);
        }
    }

    private static void checkQuota(String what, int quota, int sentToday) throws TechException {
        if (quota > 0 && sentToday >= quota) {
            throw new TechException("Daily " + what + " mail quota reached: " + sentToday + " of " + quota);
        }
    }
}
