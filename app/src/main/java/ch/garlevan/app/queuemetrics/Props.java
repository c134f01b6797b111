package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LProperties;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Typed getters over the properties of the app (FA.props), each with the name of its key and
 * the default that holds when the key is not set.
 * <p>
 * A number that is not set, empty or can't be read gives its default.
 */
public class Props {

    // -------------------------------------------------
    // -- Reports
    // -------------------------------------------------

    /** "default.hourly_slot": the length of the hourly slots of the reports, in minutes (60) */
    public static int defaultHourlySlot(LProperties p) {
        return getI(p, "default.hourly_slot", 60);
    }

    /** "sla.initial_interval": the step of the service level up to the max initial delay, in seconds (10) */
    public static int slaInitialInterval(LProperties p) {
        return getI(p, "sla.initial_interval", 10);
    }

    /** "sla.max_initial_delay": the wait up to which the initial step is used, in seconds (60) */
    public static int slaMaxInitialDelay(LProperties p) {
        return getI(p, "sla.max_initial_delay", 60);
    }

    /** "sla.interval": the step of the service level after the initial delay, in seconds (30) */
    public static int slaInterval(LProperties p) {
        return getI(p, "sla.interval", 30);
    }

    /** "sla.max_monitored_delay": the longest wait the service level measures, in seconds (300) */
    public static int slaMaxMonitoredDelay(LProperties p) {
        return getI(p, "sla.max_monitored_delay", 300);
    }

    /** "default.shortcalls_wait": lost calls waiting no longer than this are short, in seconds (0) */
    public static int defaultShortcallsWait(LProperties p) {
        return getI(p, "default.shortcalls_wait", 0);
    }

    /** "default.shortcalls_talk": taken calls talking no longer than this are short, in seconds (0) */
    public static int defaultShortcallsTalk(LProperties p) {
        return getI(p, "default.shortcalls_talk", 0);
    }

    /** "default.shortcalls_attempts": attempts waiting no longer than this are short, in seconds (0) */
    public static int defaultShortcallsAttempts(LProperties p) {
        return getI(p, "default.shortcalls_attempts", 0);
    }

    /**
     * The talk time up to which a call counts as short in the executive summary: the same
     * setting as {@link #defaultShortcallsTalk}.
     */
    public static int defaultShortCallsLimit(LProperties p) {
        return defaultShortcallsTalk(p);
    }

    /** "default.queue_log_file": where the queue_log is read from ("sql:P001") */
    public static String defaultQueueLogFile(LProperties p) {
        return p.getS("default.queue_log_file", "sql:P001");
    }

    /** "default.joinMultiStintCalls": join the stints of a call through several queues (false) */
    public static boolean defaultJoinMultiStintCalls(LProperties p) {
        return p.getB("default.joinMultiStintCalls", false);
    }

    /** "default.areacode_digits": how many leading digits of a number make its area code (3) */
    public static int defaultAreacodeDigits(LProperties p) {
        return getI(p, "default.areacode_digits", 3);
    }

    /** "default.maxRowsXls": the most rows of a table written in an XLS export (1000) */
    public static int maxRowsXls(LProperties p) {
        return getI(p, "default.maxRowsXls", 1000);
    }

    /**
     * "default.crmapp": the URL of the CRM page for a call, with [tokens] that UrlExpando
     * fills in ("": none)
     */
    public static String defaultCrmApp(LProperties p) {
        return p.getS("default.crmapp", "");
    }

    // -------------------------------------------------
    // -- Queue log parsing and realtime
    // -------------------------------------------------

    /** "default.callStatusTimeout": after this a call with no end is incomplete, in seconds (1800) */
    public static int defaultCallStatusTimeout(LProperties p) {
        return getI(p, "default.callStatusTimeout", 1800);
    }

    /**
     * "default.hotdesking": how many hours before the period hotdesking logons are looked for;
     * 0 (the default) turns hotdesking off.
     */
    public static boolean isHotdesking(LProperties p) {
        return hotdeskingWindow(p) > 0;
    }

    /**
     * The hotdesking look-back of "default.hotdesking" (hours), in seconds: 12 gives 43200.
     * 0 when hotdesking is off.
     */
    public static int hotdeskingWindow(LProperties p) {
        return getI(p, "default.hotdesking", 0) * 3600;
    }

    /** "realtime.members_only": realtime shows only the agents that are members of the queues (false) */
    public static boolean rtMembersOnly(LProperties p) {
        return p.getB("realtime.members_only", false);
    }

    /**
     * "realtime.ignoredQueues": the queues that realtime leaves out, separated by "|"; names
     * are trimmed and empty ones skipped ("": none).
     */
    public static Set<String> realtimeIgnoredQueues(LProperties p) {
        Set<String> s = new LinkedHashSet<String>();
        for (String q : p.getS("realtime.ignoredQueues", "").split("\\|")) {
            if (!q.trim().isEmpty()) {
                s.add(q.trim());
            }
        }
        return s;
    }

    /**
     * "agent.qapCachedForMs": how long a status sent by the agent page is trusted when no end
     * comes, in milliseconds (1500)
     */
    public static int agentQapCachedForMs(LProperties p) {
        return getI(p, "agent.qapCachedForMs", 1500);
    }

    /** "amo.placedCallTimeout": the timeout for confirming a placed outbound call (1000) */
    public static int amoPlacedCallTimeout(LProperties p) {
        return getI(p, "amo.placedCallTimeout", 1000);
    }

    /**
     * "default.localWebApp": the address at which the app calls itself; "$PORT" and "$WEB"
     * (the context path) are filled in by the caller ("http://127.0.0.1:$PORT$WEB")
     */
    public static String localWebApp(LProperties p) {
        return p.getS("default.localWebApp", "http://127.0.0.1:$PORT$WEB");
    }

    // -------------------------------------------------
    // -- Layout
    // -------------------------------------------------

    /** "layout.logo": the URL of the logo; "$WEBAPP" stands for the app's address ("": none) */
    public static String layoutLogo(LProperties p) {
        return p.getS("layout.logo", "");
    }

    /** "layout.splash": a message shown on the pages ("": none) */
    public static String layoutSplash(LProperties p) {
        return p.getS("layout.splash", "");
    }

    /** "layout.secureMode": pages run in secure mode (false) */
    public static boolean layoutSecureMode(LProperties p) {
        return p.getB("layout.secureMode", false);
    }

    /** "layout.noLicenseWarning": no warning about the licence expiry is shown (false) */
    public static boolean layoutNoLicenseWarning(LProperties p) {
        return p.getB("layout.noLicenseWarning", false);
    }

    // -------------------------------------------------
    // -- Passwords
    // -------------------------------------------------

    /** "password.default_level": the level new passwords are stored at (2: salted hash) */
    public static int pwdDefaultLevel(LProperties p) {
        return getI(p, "password.default_level", 2);
    }

    /** "password.min_allowed_level": the lowest password level accepted (1: plain text) */
    public static int pwdMinAllowedLevel(LProperties p) {
        return getI(p, "password.min_allowed_level", 1);
    }

    // -------------------------------------------------
    // -- Outbound mail
    // -------------------------------------------------

    /** "default.smtphost" ("localhost") */
    public static String smtpHost(LProperties p) {
        return p.getS("default.smtphost", "localhost");
    }

    /** "default.smtpport" (25) */
    public static int smtpPort(LProperties p) {
        return getI(p, "default.smtpport", 25);
    }

    /** "default.smtpfrom": the sender address ("") */
    public static String smtpFrom(LProperties p) {
        return p.getS("default.smtpfrom", "");
    }

    /** "default.smtpuser": "" to send without logging on */
    public static String smtpUser(LProperties p) {
        return p.getS("default.smtpuser", "");
    }

    /** "default.smtpassword" ("") */
    public static String smtpPassword(LProperties p) {
        return p.getS("default.smtpassword", "");
    }

    /** "default.smtpssl": connect over SSL/TLS (false) */
    public static boolean smtpSSL(LProperties p) {
        return p.getB("default.smtpssl", false);
    }

    /** "default.smtpDailyQuota": the most mails the system sends a day; 0 or less for no limit (0) */
    public static int smtpDailyQuota(LProperties p) {
        return getI(p, "default.smtpDailyQuota", 0);
    }

    /** "default.smtpDailyUserQuota": the most mails a user sends a day; 0 or less for no limit (0) */
    public static int smtpDailyUserQuota(LProperties p) {
        return getI(p, "default.smtpDailyUserQuota", 0);
    }

    // -------------------------------------------------
    // -- Single sign-on
    // -------------------------------------------------

    /**
     * "sso.drivers": the sign-on drivers shown on the logon page, in order, separated by ","
     * (e.g. "google,microsoft"; "": none).
     */
    public static String[] ssoDriver(LProperties p) {
        String s = p.getS("sso.drivers", "");
        return s.isEmpty() ? new String[0] : s.split(",");
    }

    /** "sso.verbose": log the calls to the sign-on servers (false) */
    public static boolean ssoVerbose(LProperties p) {
        return p.getB("sso.verbose", false);
    }

    /** "sso.google.clientId" */
    public static String ssoGClientId(LProperties p) {
        return p.getS("sso.google.clientId", "");
    }

    /** "sso.google.clientSecret" */
    public static String ssoGPassword(LProperties p) {
        return p.getS("sso.google.clientSecret", "");
    }

    /** "sso.google.authUri" (Google's authorization endpoint) */
    public static String ssoGAuthUri(LProperties p) {
        return p.getS("sso.google.authUri", "https://accounts.google.com/o/oauth2/auth");
    }

    /** "sso.google.tokenUri" (Google's token endpoint) */
    public static String ssoGTokenUri(LProperties p) {
        return p.getS("sso.google.tokenUri", "https://oauth2.googleapis.com/token");
    }

    /** "sso.google.loginMessage": the text of the logon button ("Google") */
    public static String ssoGLoginMessage(LProperties p) {
        return p.getS("sso.google.loginMessage", "Google");
    }

    /** "sso.google.loginIcon": the image of the logon button; "$WEBAPP" is the app's address ("") */
    public static String ssoGLoginIcon(LProperties p) {
        return p.getS("sso.google.loginIcon", "");
    }

    /** "sso.microsoft.applicationId" */
    public static String ssoMsApplicationId(LProperties p) {
        return p.getS("sso.microsoft.applicationId", "");
    }

    /** "sso.microsoft.authUri" (Microsoft's multi-tenant authorization endpoint) */
    public static String ssoMsAuthUri(LProperties p) {
        return p.getS("sso.microsoft.authUri", "https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
    }

    /** "sso.microsoft.loginMessage": the text of the logon button ("Microsoft") */
    public static String ssoMsLoginMessage(LProperties p) {
        return p.getS("sso.microsoft.loginMessage", "Microsoft");
    }

    /** "sso.microsoft.loginIcon": the image of the logon button; "$WEBAPP" is the app's address ("") */
    public static String ssoMsLoginIcon(LProperties p) {
        return p.getS("sso.microsoft.loginIcon", "");
    }

    // -------------------------------------------------
    // -- Helpers
    // -------------------------------------------------

    /**
     * "1" for true, "0" for false, as context flags are kept.
     */
    public static String as01(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * The integer value of a key; the default when it is not set, empty or not an integer.
     */
    private static int getI(LProperties p, String key, int def) {
        String v = p.getS(key, "");
        if (v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
