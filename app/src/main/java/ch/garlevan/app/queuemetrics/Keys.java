package ch.garlevan.app.queuemetrics;

import it.garlevan.tpf.common.containers.LUser;

/**
 * Which parts of the app a user may reach, from the security keys the user holds.
 */
public class Keys {

    /** the keys of the entries of the configuration menu */
    private static final String[] CONFIG_KEYS = {
        "USRADMIN", "USR_QUEUE", "USR_AMO", "USR_AGENT", "USR_AGROUPS", "USR_LOCATION",
        "USR_OUTCOME", "USR_CALLTAG", "USR_PCODE", "USR_QAEDIT", "QA_PERF_RULES",
        "USR_REPORTS_EXPORT_EDIT", "USR_CRONJOBS_EDIT", "USR_CUSTOMBLOCKS_EDIT",
        "USR_CLIENTS_EDIT", "USR_CASES_EDIT", "USR_IVR", "USR_CBTS", "USR_DNIS", "USR_SKILLS",
        "USR_KNUMBERS"
    };

    /** the keys of the system administration pages: properties, audit log, licence key */
    private static final String[] SYSADMIN_KEYS = { "EDIT_CFG", "USR_SYSLOG", "KEYUPDATE" };

    /** the keys of the quality assessment pages: tracking calls, QA reports */
    private static final String[] QA_KEYS = { "QA_TRACK", "QA_REPORT" };

    /** True if the user holds any entry of the configuration menu. */
    public static boolean canAccessConfigMenu(LUser u) {
        return hasAny(u, CONFIG_KEYS);
    }

    /** True if the user holds any system administration page. */
    public static boolean canAccessSysAdminMenu(LUser u) {
        return hasAny(u, SYSADMIN_KEYS);
    }

    /** USR_DIAGNOSTICS */
    public static boolean canAccessDiagnostics(LUser u) {
        return u.hasKey("USR_DIAGNOSTICS");
    }

    /**
     * True if the user may see the administration part of the home page: the configuration,
     * system administration or diagnostics boxes.
     */
    public static boolean canAccessRightHomepageMenu(LUser u) {
        return canAccessConfigMenu(u) || canAccessSysAdminMenu(u) || canAccessDiagnostics(u);
    }

    /** True if the user may track or report on quality assessments. */
    public static boolean canAccessQaFunctions(LUser u) {
        return hasAny(u, QA_KEYS);
    }

    /** USRADMIN and SYNCHRONIZER, the keys the synchronizer services ask. */
    public static boolean canAccessSynchronizer(LUser u) {
        return u.hasKey("USRADMIN") && u.hasKey("SYNCHRONIZER");
    }

    /** DIALOUT: the agent may place outbound calls from the agent page. */
    public static boolean canDialout(LUser u) {
        return u.hasKey("DIALOUT");
    }

    /** USE_HID: the agent page may drive a USB headset (HID device). */
    public static boolean canUseHID(LUser u) {
        return u.hasKey("USE_HID");
    }

    private static boolean hasAny(LUser u, String[] keys) {
        for (String k : keys) {
            if (u.hasKey(k)) {
                return true;
            }
        }
        return false;
    }
}
