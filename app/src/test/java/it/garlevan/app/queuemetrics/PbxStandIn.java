package it.garlevan.app.queuemetrics;

import it.garlevan.stubs.ami.AmiServer;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The PBX of the agent-page tests: the AMI stand-in of stubs/ on a free port, with the queues Q1
 * (an AMO campaign) and Q2 of code_possibili, writing a queue_log file of its own. While a test
 * class runs (use() / release()), the app's properties point the Asterisk console (callfile.dir)
 * and the queue log (default.queue_log_file) at it; the dialplan extensions are those of
 * configuration.properties.
 */
public class PbxStandIn {

    public static final String Q1 = "pbxq1", Q2 = "pbxq2";
    static AmiServer ami;
    static File queueLog;

    public static synchronized AmiServer use() throws Exception {
        if (ami == null) {
            TestApp.base();
            queueLog = File.createTempFile("queue_log", ".txt");
            queueLog.deleteOnExit();
            ami = AmiServer.start(0, "qm", "qmsecret", Arrays.asList(Q1, Q2), queueLog);
            sql("INSERT INTO code_possibili (nome_coda, composizione_coda, amo_enabled, amo_stepping, agenti_membri)"
                    + " VALUES ('Queue one', ?, 1, 'lin', 'agent/201'), ('Queue two', ?, 0, 'fix', '')", Q1, Q2);
            sql("INSERT INTO pause_codes (pcode, pcode_desc) VALUES ('lunch', 'Lunch')");
            sql("INSERT INTO call_status (status_code, status_descr, isContact) VALUES ('sold', 'Sold', 1), ('noans', 'No answer', 0)");
            sql("INSERT INTO call_features (feat_code, feat_descr) VALUES ('vip', 'VIP')");
        }
        admin().post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "callfile.dir=tcp:qm:qmsecret@127.0.0.1:" + ami.getPort()
                + "\ndefault.queue_log_file=" + queueLog.getAbsolutePath());
        return ami;
    }

    public static void release() throws Exception {
        admin().post("qm_props_editor.do", "TPF_XPAR1", "SAVE", "ED_text", "#callfile.dir=\n#default.queue_log_file=");
    }

    public static TestApp.Browser admin() throws Exception {
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "admin", "AUTH_password", "admin");
        return b;
    }

    /** A new agent/&lt;number&gt; (class AGENTS and key TASKS) at phone SIP/&lt;number&gt;, logged on. */
    public static TestApp.Browser agent(String number) throws Exception {
        sql("INSERT INTO arch_users (login, password, pversion, real_name, abilitato, masterkey, classe, chiavi_utente)"
                + " VALUES (?, 'pw', 1, ?, 1, 0, 2, 'TASKS')", "agent/" + number, "Agent " + number);
        sql("INSERT INTO agenti_noti (nome_agente, descr_agente, current_terminal, sip_login, sip_pwd) VALUES (?, ?, ?, ?, 'sip-pw')",
                "agent/" + number, "Agent " + number, "SIP/" + number, number);
        TestApp.Browser b = new TestApp.Browser();
        b.post("qm_start2.do", "AUTH_logon", "agent/" + number, "AUTH_password", "pw");
        return b;
    }

    /** The Originates the stand-in got for the dialplan extension, each as "NAME=value" variables. */
    public static List<String> originates(String exten) {
        List<String> l = new ArrayList<>();
        for (AmiServer.Action a : ami.getActions()) {
            if (a.name.equals("Originate") && exten.equals(a.headers.get("exten"))) {
                l.add(String.join(" ", a.variables));
            }
        }
        return l;
    }

    public static void sql(String sql, Object... parms) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parms.length; i++) {
                ps.setObject(i + 1, parms[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The first cell of the query, "" when it gives no row. */
    public static String sqlS(String sql, Object... parms) throws Exception {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < parms.length; i++) {
                ps.setObject(i + 1, parms[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    public static Connection db() throws Exception {
        return DriverManager.getConnection(TestApp.DB_URL, TestApp.DB_USER, TestApp.DB_PASSWORD);
    }
}
