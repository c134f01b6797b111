/*
 * Writes one configuration change through SysLog and reads back the newest arch_syslog row. It
 * checks that the value of a password property is stored partly hidden with stars, next to the
 * user id 42 and "--" in the session column when the builder gets two nulls.
 */
package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.TestApp;
import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SysLogTest {

    @Test
    void rowWrittenWithSecretMasked() throws Exception {
        TestApp.base();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI)) {
            LUser u = new LUser("42", "jdoe", "", "", "1", "", "", "0");
            SysLog.build(u, null, null).logCfgPropsSet(c, "default.smtpassword", "s3cret");
            // The highest log_id is taken as the row just written.
            LTable lt = SQL.selectLt(c, "SELECT action, text1, text2, sys_user_creazione, session"
                    + " FROM arch_syslog ORDER BY log_id DESC LIMIT 1");
            assertEquals("1202|default.smtpassword|" + FA.partiallyHideWithStars("s3cret") + "|42|--",
                    String.join("|", lt.getS(0, 0), lt.getS(0, 1), lt.getS(0, 2), lt.getS(0, 3), lt.getS(0, 4)));
        }
    }
}
