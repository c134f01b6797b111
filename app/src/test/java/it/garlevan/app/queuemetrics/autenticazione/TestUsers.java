package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.app.queuemetrics.TestApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/** Users of the tests' own, with unique logins and a plain-text password. */
class TestUsers {

    /** Class 2 holds only AGENT, class 3 only USER (see Ver120). */
    static final int AGENTS = 2;

    /** A new enabled user of the class; its login. */
    static String create(String prefix, String password, int classe) throws Exception {
        TestApp.base();
        String login = prefix + System.nanoTime();
        try (Connection c = DriverManager.getConnection(TestApp.JDBC_URI);
             PreparedStatement ps = c.prepareStatement("INSERT INTO arch_users (login, password, pversion, real_name,"
                     + " abilitato, classe, sys_dt_creazione) VALUES (?, ?, 1, ?, 1, ?, NOW())")) {
            ps.setString(1, login);
            ps.setString(2, password);
            ps.setString(3, login);
            ps.setInt(4, classe);
            ps.executeUpdate();
        }
        return login;
    }

    /** True if the browser landed on the home page after logging on with the password. */
    static boolean logsOn(TestApp.Browser b, String login, String password) throws Exception {
        return b.post("qm_start2.do", "AUTH_logon", login, "AUTH_password", password).body().contains("class=\"welcome\"");
    }
}
