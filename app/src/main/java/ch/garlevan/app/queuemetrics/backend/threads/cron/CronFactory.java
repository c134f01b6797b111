package ch.garlevan.app.queuemetrics.backend.threads.cron;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.exceptions.TechException;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The jobs a cron rule can run, and how each one is run: a page of this webapp that the cron
 * task calls (CronJobThread) as the rule's user, through a one-time URL.
 * <p>
 * A job is named by its type and id, as cron_jobs holds them; its surrogate key is
 * "TYPE/id" (e.g. "REPORTS/12"). The types:
 * <ul>
 *   <li>REPORTS: a scheduled report export (export_reports.id), run by qm_reports_export_run.</li>
 * </ul>
 * A one-time URL carries the parameter {@link #OTP_PARAM}; the logon step of the called verb
 * (CronOtpLogon) takes it back through {@link #consumeOtp(String)}: it is good once, within
 * {@link #OTP_VALIDITY_MS}.
 */
public class CronFactory {

    public static final String JOB_REPORTS = "REPORTS";

    public static final String OTP_PARAM = "CRON_otp";
    public static final long OTP_VALIDITY_MS = 5 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Otp> OTPS = new ConcurrentHashMap<>();

    /**
     * All the jobs a rule may run, ordered by name.
     */
    public static List<PossibleJob> getCronJobsList(Connection conn) throws TechException {
        List<PossibleJob> l = new ArrayList<>();
        String sql = "SELECT id FROM export_reports ORDER BY name, id";
        try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                l.add(new PossibleJob(JOB_REPORTS, rs.getInt(1)));
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        return l;
    }

    /**
     * The job a rule runs.
     */
    public static PossibleJob getDetailsFor(CronRule r) {
        return new PossibleJob(r.jobType, r.jobId);
    }

    /**
     * The job of a surrogate key "TYPE/id"; null when the key is not one.
     */
    public static PossibleJob fromSurrogateKey(String key) {
        int slash = key == null ? -1 : key.indexOf('/');
        if (slash <= 0) {
            return null;
        }
        try {
            return new PossibleJob(key.substring(0, slash).trim(), Integer.parseInt(key.substring(slash + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The login of a one-time password, which is then spent; null when it is unknown, spent or
     * expired.
     */
    public static String consumeOtp(String otp) {
        long now = System.currentTimeMillis();
        for (Iterator<Otp> it = OTPS.values().iterator(); it.hasNext(); ) {
            if (it.next().expires < now) {
                it.remove();
            }
        }
        Otp o = otp == null ? null : OTPS.remove(otp);
        return o == null ? null : o.login;
    }

    private static class Otp {
        final String login;
        final long expires;

        Otp(String login, long expires) {
            this.login = login;
            this.expires = expires;
        }
    }

    /**
     * A job that a rule may run.
     */
    public static class PossibleJob {

        public final String jobType;
        public final int jobId;

        public PossibleJob(String jobType, int jobId) {
            this.jobType = jobType;
            this.jobId = jobId;
        }

        public String createSurrogateKey() {
            return jobType + "/" + jobId;
        }

        public boolean isKnownType() {
            return JOB_REPORTS.equals(jobType);
        }

        /**
         * The names of the job; a job whose record is gone is named by its id.
         */
        public Names computeNames(Connection conn) throws TechException {
            String name = "#" + jobId + " ?";
            if (JOB_REPORTS.equals(jobType)) {
                String sql = "SELECT name FROM export_reports WHERE id = ?";
                try (PreparedStatement ps = conn.prepareStatement(sql)) {
                    ps.setInt(1, jobId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            name = rs.getString(1);
                        }
                    }
                } catch (SQLException e) {
                    throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
                }
                return new Names(new DecodableText("hdr_exports", jobType, name));
            }
            return new Names(new DecodableText("", jobType, name));
        }

        public DecodableText getFullName(Connection conn) throws TechException {
            return computeNames(conn).fullDescription;
        }

        /**
         * The page that runs the job.
         *
         * @throws TechException for a type no page runs
         */
        public UrlAuth getUrl(Connection conn) throws TechException {
            if (JOB_REPORTS.equals(jobType)) {
                return new UrlAuth("qm_reports_export_run.do?" + jobId);
            }
            throw new TechException("No page runs cron jobs of type '" + jobType + "'");
        }
    }

    /**
     * The names of a job.
     */
    public static class Names {
        public final DecodableText fullDescription;

        Names(DecodableText fullDescription) {
            this.fullDescription = fullDescription;
        }
    }

    /**
     * A label (a key of the decoder) and a text: "Report exports: Daily queues".
     */
    public static class DecodableText {
        final String labelKey;
        final String label;
        final String text;

        DecodableText(String labelKey, String label, String text) {
            this.labelKey = labelKey;
            this.label = label;
            this.text = text;
        }

        /** In the decoder's language. */
        public String decode(LDecoder dec) {
            return (labelKey.isEmpty() ? label : dec.k(labelKey)) + ": " + text;
        }

        /** Without a decoder: the label is the job type. */
        public String decode() {
            return label + ": " + text;
        }
    }

    /**
     * The page of a job, relative to the webapp, to be called with a one-time password.
     */
    public static class UrlAuth {
        public final String url;

        UrlAuth(String url) {
            this.url = url;
        }

        /**
         * The URL of the page under the base URL (no ending "/"), logging on as login once.
         */
        public String getOtpURL(String baseUrl, String login) {
            byte[] b = new byte[16];
            RANDOM.nextBytes(b);
            StringBuilder otp = new StringBuilder();
            for (byte x : b) {
                otp.append(String.format("%02x", x));
            }
            OTPS.put(otp.toString(), new Otp(login, System.currentTimeMillis() + OTP_VALIDITY_MS));
            return baseUrl + "/" + url + (url.contains("?") ? "&" : "?") + OTP_PARAM + "=" + Str.urlencode(otp.toString());
        }
    }
}
